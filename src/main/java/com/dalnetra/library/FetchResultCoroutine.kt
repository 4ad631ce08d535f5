/*
 * Returns the URL's full text, null for no URL, or Unit when reading throws IOException.
 */
package com.dalnetra.library

import java.io.IOException
import java.net.URL

internal class FetchResultCoroutine(private val url: URL?) {
    suspend fun fetch(): Any? {
        try {
            return url?.readText()
        } catch (e: IOException) {
            
        }
        return Unit
    }
}
