package app.recipebook.ui

import java.io.IOException
import java.net.URL

class PreviewTextLoader(
    private val url: URL?
) {

    // A failed read yields Unit rather than null
    suspend fun load(): Any? {
        // A null URL returns null and no read is attempted.
        return try {
            url?.readText()
        } catch (e: IOException) {
            Unit
        }
    }
}
