package app.rx.bridge

/**
 * Cancels the wrapped [SingleCallbackObserver] when the Rx side cancels.
 */
internal class CancelBridge(
    private val subscriber: SingleCallbackObserver<*>,
) : Z7.a_2 {
    /**
     * Forwards the cancel as b(null), so no cause is passed along.
     */
    override fun cancel() {
        subscriber.b(null)
    }
}
