package app.recipebook.ui

import java.io.IOException
import java.net.URL

class SearchTextLoader(
    private val url: URL?
) {

    // A failed read yields Unit rather than null
    suspend fun load(): Any? {
        return try {
            // A null URL returns null and no read is attempted.
            url?.readText()
        } catch (error: IOException) {
            Unit
        }
    }
}
