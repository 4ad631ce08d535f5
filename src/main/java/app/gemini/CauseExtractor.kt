package app.gemini

/**
 * Kind 0 returns the [Throwable.cause] of its argument; any other kind returns the argument unchanged.
 */
class CauseExtractor(private val kind: Int) : Function1<Any?, Any?> {
    /**
     * A null cause yields null. With kind 0, a non-Throwable argument throws.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> (p1 as Throwable).cause
            else -> p1
        }
    }
}
