package content

import config.PrefsFlags

/** The content server's base address (remote config), under which the story images live. */
object ContentUrls {
    @JvmStatic
    fun getBaseUrl(): String = PrefsFlags.getString("content_server_new", "https://content.example/")
}
