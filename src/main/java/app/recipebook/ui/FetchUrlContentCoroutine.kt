/*
 * Reads the whole URL body as text, giving null for a null URL and Unit when an IOException
 * occurs.
 */
package app.recipebook.ui

import java.io.IOException
import java.net.URL

class FetchUrlContentCoroutine internal constructor(private val coroutineUrl: URL?) {
    fun fetch():Any?{
        return try {
            coroutineUrl?.readText()
        } catch (e: IOException) {
            Unit
        }
    }
}
