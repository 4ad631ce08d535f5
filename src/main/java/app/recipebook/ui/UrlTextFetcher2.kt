package app.recipebook.ui

import java.io.IOException
import java.net.URL

/** Reads the text at [url]: null when there is no URL, Unit when reading fails. */
class UrlTextFetcher2(private val url: URL?) {
    /**
     * Null means no URL to read; Unit means the read failed.
     */
    fun fetch(): Any? = try {
        url?.readText()
    } catch (e: IOException) {
        // Unit rather than null, so callers can tell a failed read from a missing URL.
        Unit
    }
}
