package app.gemini

/** A conversation turn: role and plain text. */
data class GeminiContent(
    val role: String,
    val text: String,
) {
    /**
     * Any other role, including capitalised forms, throws IllegalArgumentException at
     * construction.
     */
    init {
        require(role == "user" || role == "model") { "role must be user or model, was $role" }
    }
}
