/*
 * Reply text, trimmed and non-empty when built by parseResponse, plus finish reason or null.
 */
package app.gemini

data class GeminiGenerateResult(
    val text: String,
    val finishReason: String?,
)
