/*
 * Serializes the history plus one new user message into a generateContent body, posts it through
 * the client's HTTP client on the calling thread, and returns the parsed reply. generate throws
 * IllegalStateException for a failed status, a non-JSON body or anything parseResponse rejects;
 * history is only read, never changed.
 */
package app.gemini

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Builds the generateContent request for [client], runs it and parses the reply. */
class GenerateContentCall(
    private val client: GeminiRestClient,
    private val history: ArrayList<GeminiContent>,
    private val userText: String,
) {
    fun generate(): GeminiGenerateResult {
        val mediaType = GeminiRestClient.JSON_MEDIA_TYPE
        val contentsArr = JSONArray()

        // History keeps its order and the new text goes last; the new text is not added to
        // history.
        history.forEach { m ->
            contentsArr.put(GeminiRestClient.buildContent(m.role, m.text))
        }

        contentsArr.put(GeminiRestClient.buildContent("user", userText))

        val root = JSONObject()
        root.put("contents", contentsArr)

        root.put(
            "systemInstruction",
            JSONObject().put(
                "parts",
                JSONArray().put(JSONObject().put("text", client.systemPrompt))
            )
        )

        // Fixed for every call, independent of the client; output is capped at 256 tokens.
        root.put(
            "generationConfig",
            JSONObject()
                .put("temperature", 0.9f)
                .put("topK", 1)
                .put("topP", 1f)
                .put("maxOutputTokens", 256)
                .put("responseMimeType", "text/plain")
        )

        val safetyArr = JSONArray()

        // An empty settings list still sends an empty safetySettings array.
        client.safetySettings.forEach { s ->
            safetyArr.put(
                JSONObject()
                    .put("category", s.category.apiName)
                    .put("threshold", s.threshold.apiName)
            )
        }

        root.put("safetySettings", safetyArr)

        val body = root.toString().toRequestBody(mediaType)

        val request = Request.Builder().url(client.endpointUrl).header("Content-Type", mediaType.toString()).post(body).build()

        // use closes the response even when parsing or the status check throws.
        return client.httpClient.newCall(request).execute().use { resp ->
            val raw = resp.body?.bytes()?.decodeToString() ?: ""
            val code = resp.code
            // Checked before parsing, so an error body never reaches parseResponse.
            if (!resp.isSuccessful) throw GeminiRestClient.httpError(client, code, raw)

            val json =
                    try {
                        JSONObject(raw)
                    } catch (e: Exception) {
                        throw IllegalStateException("Gemini response is not JSON (HTTP $code)", e)
                    }

            GeminiRestClient.parseResponse(client, json)
        }
    }
}
