package app.gemini

/** One safety category entry for `safetySettings`. */
data class GeminiSafetySetting(val category: HarmCategory, val threshold: SafetyThreshold)
