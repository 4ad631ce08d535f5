package app.recipebook.ui

import java.io.IOException
import java.net.URL

public final class UrlTextLoader  constructor(val url: URL?) {
    // Yields the text at the URL, null without a URL, or Unit when reading fails
    public fun load(): Any? {
        // A null URL skips reading; only IOException is caught, so other errors still propagate.
        return try {
            url?.let { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: IOException) {
            Unit
        }
    }
}
