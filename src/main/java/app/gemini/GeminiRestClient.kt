/*
 * Holds the HTTP client, endpoint URL, system prompt and safety settings that GenerateContentCall
 * reads, plus helpers it calls: buildContent shapes each turn, httpError wraps failed statuses,
 * and parseResponse turns a reply into a result. Construction throws IllegalStateException unless
 * ProxyUtil was initialized.
 */
package app.gemini

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import proxy.ProxyUtil
import java.util.concurrent.TimeUnit

/** Client for the Gemini generateContent REST endpoint. */
class GeminiRestClient(
    modelId: String,
    val systemPrompt: String,
    val safetySettings: List<GeminiSafetySetting>,
) {
    companion object {
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

        fun parseResponse(client: GeminiRestClient, obj: JSONObject): GeminiGenerateResult {
            if (obj.has("error")) {
                // An error object without a message, or an error that is not an object, falls back
                // to the whole response JSON as the message.
                val msg = (obj.optJSONObject("error")?.optString("message") ?: "").ifEmpty { obj.toString() }

                throw IllegalStateException(msg)
            }

            // Read only for the no-candidates messages; an empty value becomes null so they say
            // none.
            val blockReason =
                    obj.optJSONObject("promptFeedback")?.optString("blockReason")?.takeIf {
                        it.length > 0
                    }
            val candidates =
                    obj.optJSONArray("candidates")
                            ?: throw IllegalStateException(
                                "No candidates in Gemini response (promptFeedback.blockReason=${blockReason ?: "none"}). Often indicates proxy/backend or model id mismatch."
                            )

            // A present but empty array fails the same way as a missing one.
            if (candidates.length() == 0) {
                throw IllegalStateException(
                    "No candidates in Gemini response (promptFeedback.blockReason=${blockReason ?: "none"}). Often indicates proxy/backend or model id mismatch."
                )
            }

            // Only the first candidate is read; any others are ignored.
            val first = candidates.getJSONObject(0)
            val finishReason = first.optString("finishReason").takeIf { it.length > 0 }

            // Joins every part's text in order, skipping non-object parts; a part without text
            // adds nothing. Example: ' Hi' and 'there ' join to ' Hithere ', trimmed to 'Hithere'.
            val text =
                    buildString {
                            first.optJSONObject("content")
                                ?.optJSONArray("parts")
                                .also { parts ->
                                    if (parts != null) {
                                        for (i in 0 until parts.length()) {
                                            parts.optJSONObject(i)?.let { part ->
                                                append(part.optString("text"))
                                            }
                                        }
                                    }
                                }
                        }
                        .trim()

            // Whitespace-only output also fails here, because the text was trimmed first.
            if (text.isEmpty()) {
                throw IllegalStateException(
                    "Empty model text (finishReason=${finishReason ?: "null"})"
                )
            }

            return GeminiGenerateResult(text, finishReason)
        }

        /**
         * Returns, not throws, the exception. Prefers a JSON body's error.message; a JSON body
         * without one is used whole, and a non-JSON body is cut to 500 characters.
         */
        fun httpError(client: GeminiRestClient, code: Int, raw: String): IllegalStateException {
            return try {
                val msg = JSONObject(raw).optJSONObject("error")?.optString("message")

                IllegalStateException(
                    "Gemini HTTP $code: ${msg?.takeIf { it.length > 0 } ?: raw}"
                )
            } catch (_: Exception) {
                IllegalStateException("Gemini HTTP $code: ${raw.take(500)}")
            }
        }

        /**
         * Produces {role, parts:[{text}]}, used for both history turns and the new user message.
         */
        fun buildContent(role: String, text: String): JSONObject {
            return JSONObject().put("role", role).put(
                "parts",
                JSONArray().put(JSONObject().put("text", text))
            )
        }
    }

    /**
     * Built once in init, so every call through this client shares its interceptors and timeouts.
     */
    val httpClient: OkHttpClient
    val endpointUrl: String

    init {
        val holder = ProxyUtil.holder ?: error("ProxyUtil.initialize() must be called from Application.onCreate()")

        val premiumIntegrity =
            holder.lazyTotoManager.value
                ?: error("ProxyUtil.initialize() must be called from Application.onCreate()")

        // Interceptors run in the order added: base, proxy, then the one taken from the holder.
        val builder =
            OkHttpClient.Builder()
                .addInterceptor(ProxyUtil.baseInterceptor)
                .addInterceptor(ProxyUtil.proxyInterceptor)
                .addInterceptor(premiumIntegrity)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .callTimeout(120L, TimeUnit.SECONDS)

        httpClient = builder.build()

        val base = "https://generativelanguage.googleapis.com/v1beta/"
        // Accepts ids with or without the models/ prefix: both abc and models/abc yield
        // .../v1beta/models/abc:generateContent.
        val modelPath = if (modelId.startsWith("models/")) modelId else "models/$modelId"

        endpointUrl = "$base$modelPath:generateContent"
    }

}
