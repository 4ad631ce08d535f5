/*
 * Builds a printable HTML page for a recipe and loads it into a WebView. The recipe image is first
 * fetched as a bitmap, which blocks the calling thread. A main-thread block then embeds the image
 * as base64 JPEG, adds the title, ingredients and directions, and hands the WebView to the
 * activity for printing.
 */
package app.recipebook.ui

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.dalnetra.library.DetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

class WebViewPrintJob(
    private val bitmapRef: Ref.ObjectRef<Bitmap?>,
    private val webView: WebView,
    private val url: String,
    private val ingredients: java.util.ArrayList<String>,
    private val directions: java.util.ArrayList<String>,
    private val title: String,
    private val activity: DetailActivity,
    private val scope: CoroutineScope,
) {
    suspend fun run() {
        // submit().get() blocks until the bitmap has been loaded; a failed load prints without it
        val bitmap = try { Glide.with(webView)
            .asBitmap()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .load(url)
            .submit()
            .get() } catch (e: Exception) { null }
        // The bitmap is published through the shared reference before the main-thread block reads
        // it.
        bitmapRef.element = bitmap
        scope.launch(Dispatchers.Main) {
                var encoded = ""
                // The image is embedded only on Android 10 (API 29) and later; earlier versions
                // get a text-only page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        val stream = ByteArrayOutputStream()
                        bitmapRef.element
                            ?.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, stream)
                        val byteArray: ByteArray = stream.toByteArray()
                        // Base64.DEFAULT wraps the encoded text with line breaks every 76
                        // characters.
                        encoded = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT)
                        // The style caps the image at the page width while keeping its aspect
                        // ratio. Any compression or encoding error falls back to a page without
                        // the image.
                        encoded =
                            "<style>\nimg {\n  max-width: 100%;\n  height: auto;\n}\n</style>" +
                                    "<img src=\"$encoded\" width=\"300\"><br><br>"
                    } catch (ignored: Exception) {
                        encoded = ""
                    }
                }
                var ingredientsHtml = ""
                // Each ingredient and each direction is followed by two breaks, so items print as
                // separate paragraphs.
                for (one in ingredients) {
                    ingredientsHtml += one + "<br><br>"
                }
                var directionsHtml = ""
                for (one in directions) {
                    directionsHtml += one + "<br><br>"
                }
                // trimIndent removes the common leading spaces from the template lines and drops
                // the blank first and last lines.
                val html: String =
                    ("\n            <html><body>\n            <center>\n            <h2><u>\n            " +
                        title +
                        "\n            </u>\n            </h2>\n            <br>\n            " +
                        encoded +
                        "\n            <h3>\n            INGREDIENTS REQUIRED\n            </h3>\n            </center>\n            " +
                        ingredientsHtml +
                        "\n            <br>\n            <h3><center>\n            DIRECTIONS TO PREPARE\n            </h3></center>\n            " +
                        directionsHtml +
                        "\n            </body></html>\n            ").trimIndent()
                // With a null base URL the page resolves no relative links; the embedded data-URI
                // image needs none.
                webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null)
                // printWebView is set only after the page load has been requested, so the activity
                // gets a view already holding the recipe HTML.
                activity.printWebView = webView

        }
    }
}
