package app.gemini

/** Gemini safety setting thresholds. */
enum class SafetyThreshold(val apiName: String) {
    /**
     * apiName is sent verbatim as the threshold in safetySettings.
     */
    BLOCK_ONLY_HIGH("BLOCK_ONLY_HIGH"),
}
