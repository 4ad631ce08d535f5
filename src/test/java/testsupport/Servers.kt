package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.server.ContentServer
import stubs.server.GeminiServer

/**
 * The two stand-in servers, started once per JVM on free ports, with the settings that point the
 * app at them. Touch [content] (or call [reset]) before starting a screen.
 */
object Servers {
    val content: ContentServer = ContentServer.start(0)
    val gemini: GeminiServer = GeminiServer.start(0)

    init {
        System.setProperty("remote.content_server_new", content.baseUrl())
        System.setProperty("remote.storage_base_url", content.baseUrl().removeSuffix("/"))
        System.setProperty("gemini.base_url", gemini.baseUrl().removeSuffix("/"))
    }

    /** A fresh copy of the content data (drops what earlier tests posted or deleted). */
    fun reset() = content.reset()
}

/**
 * Idles the main looper until [condition] holds (the app loads on Dispatchers.IO, then updates
 * the screen on Main); throws AssertionError after [timeoutMs].
 */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(20)
    }
}
