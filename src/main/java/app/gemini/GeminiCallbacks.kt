package app.gemini

/** A list that reports a tapped item's text (the suggestion chips). */
interface GeminiCallbacks {
    val onItemClick: (String) -> Unit
}
