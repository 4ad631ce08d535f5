/*
 * Runs HomeActivity under Robolectric with native graphics against the servers that Servers
 * starts, prints the visible texts, and writes a PNG of the screen. Before building the activity
 * it stores welcome_done and the language. It then waits up to 15 seconds for the category list to
 * get its first child, lays the window out at 1080x2160, and draws it into a bitmap saved under
 * target/.
 */
package start

import android.content.Context
import android.graphics.Bitmap
import android.provider.Settings
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import testsupport.Servers
import testsupport.waitUntil
import java.io.File

/**
 * The start command (README): the stand-in servers on this machine, then HomeActivity under
 * Robolectric, the texts it shows printed and a picture of it saved. Not a test (no *Test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHome {
    @Test
    fun start() {
        // Reading Servers.content first starts both servers and sets the system properties the app
        // reads for its URLs.
        println("content server: " + Servers.content.baseUrl() + "  gemini: " + Servers.gemini.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "start0001")
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("welcome_done", 1).putString("lang", "en").commit()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The category RecyclerView gets children only once the home data has arrived, so this
        // waits for the network load with a 15-second limit.
        waitUntil(15000) { activity.findViewById<View>(R.id.home_category_recycler).let { it is ViewGroup && it.childCount > 0 } }
        val root = activity.window.decorView
        // EXACTLY specs force a 1080x2160 layout whatever the views ask for, matching the bitmap
        // drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2160)
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path, so the picture lands under target/ in the working directory of the test
        // run.
        val file = File("target/home-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: " + file.absolutePath)
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE, together with its
     * children. Buttons are TextViews and are included; blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
