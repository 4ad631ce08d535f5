/*
 * Reads a URL's whole body as UTF-8 text; null URL gives null, IOException Unit.
 */
package app.recipebook.ui

import java.io.IOException
import java.net.URL

class UrlTextFetcher(private val url: URL?) {
    fun fetch(): Any? {
        return try {
            url?.readBytes()?.toString(Charsets.UTF_8)
        } catch (e: IOException) {
            Unit
        }
    }
}
