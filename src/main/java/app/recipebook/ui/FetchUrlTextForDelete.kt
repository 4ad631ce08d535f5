package app.recipebook.ui

import java.io.IOException
import java.net.URL

class FetchUrlTextForDelete(
    private val url: URL?,
) {
    suspend fun invoke(): Any? {
                return try {
                    url?.let { String(it.readBytes(), Charsets.UTF_8) }
                } catch (e: IOException) {
                    // a failed request yields Unit instead of text
                }
            }
}
