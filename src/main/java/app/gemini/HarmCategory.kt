/*
 * Maps each harm category to the exact string sent as category in safetySettings.
 */
package app.gemini

/** Gemini harm categories. */
enum class HarmCategory(val apiName: String) {
    HARASSMENT("HARM_CATEGORY_HARASSMENT"),
    HATE_SPEECH("HARM_CATEGORY_HATE_SPEECH"),
    SEXUALLY_EXPLICIT("HARM_CATEGORY_SEXUALLY_EXPLICIT"),
    DANGEROUS_CONTENT("HARM_CATEGORY_DANGEROUS_CONTENT"),
}
