package app.recipebook.ui

import java.io.IOException
import java.net.URL

class ReadUrlCoroutine(private val url: URL?) {

    // Reads the URL's content as a string; null without a URL, Unit if reading fails
    fun readUrl(): Any? {
        // Only IOException is caught. Other exceptions from reading reach the caller.
        return try {
            url?.let { getUrl ->
                // Read bytes from the URL and convert it into a string
                val bytes = getUrl.readBytes()
                // Kotlin's String(ByteArray) decodes as UTF-8.
                String(bytes)
            }
        } catch (exception: IOException) {
            Unit  // Return Unit if an IOException occurs
        }
    }
}
