/*
 * Reads a URL's whole body as UTF-8 text, returning null for a null URL and Unit on I/O failure.
 */
package app.recipebook.ui

import java.io.IOException
import java.net.URL

internal class FetchUrlTextCoroutine(val url: URL?) {

    suspend fun run(): Any? {
        return try {
            url?.let { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: IOException) {
            Unit
        }
    }
}
