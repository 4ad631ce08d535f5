/*
 * Builds a printable recipe page and shows it in a WebView. load first fetches the image through
 * Glide on the calling thread and stores the result in the shared bitmapHolder. It then switches
 * to the main dispatcher, where the title, image, ingredients and directions become one HTML
 * string that is loaded into the WebView. The activity is given the WebView only after that load
 * has been started.
 */
package app.recipebook.ui

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.dalnetra.library.FavoriteDetailActivity
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.bumptech.glide.load.engine.DiskCacheStrategy

/** Loads the recipe image and fills the WebView with the printable recipe page. */
class PrintPreviewLoader(
    private val bitmapHolder: Ref.ObjectRef<Bitmap?>,
    private val webView: WebView,
    private val imageUrl: String,
    private val ingredients: ArrayList<String>,
    private val directions: ArrayList<String>,
    private val title: String,
    private val activity: FavoriteDetailActivity,
) {
    /**
     * The Glide future is waited on directly, so this must not run on the main thread. It returns
     * once the main-thread block is launched, not when the page has rendered.
     */
    suspend fun load(scope: CoroutineScope) {
        val requestBuilder = Glide.with(webView)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(imageUrl)

        // Blocks until the image has been downloaded and decoded.
        val futureTarget = requestBuilder.submit()
        // If the load fails, the page is built without the image.
        val resourceReady = try { futureTarget.get() } catch (e: Exception) { null }
        // The main-thread block below reads the bitmap back from this shared holder, so a failed
        // load leaves null there for it.
        bitmapHolder.element = resourceReady

        scope.launch(Dispatchers.Main) {
            // The recipe image is only embedded on API 29 and newer.
            val imageHtml =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    try {
                        val stream = ByteArrayOutputStream()
                        // With a null bitmap nothing is written to the stream, so the img tag is
                        // still emitted but carries no image bytes.
                        bitmapHolder.element?.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                        val imageData =
                            "data:image/jpeg;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                        "<style>\nimg {\n  max-width: 100%;\n  height: auto;\n}\n</style><img src=\"" + imageData +
                            "\" width=\"300\"><br><br>"
                    } catch (e: Exception) {
                        ""
                    }
                } else {
                    ""
                }

            val stringBuilder = StringBuilder()
            // Each ingredient is HTML-escaped, so "Salt & pepper" becomes "Salt &amp; pepper", and
            // is followed by two line breaks.
            for (ingredient in ingredients) {
                stringBuilder.append(TextUtils.htmlEncode(ingredient)).append("<br><br>")
            }

            // Directions get the same escaping and spacing as ingredients.
            val directionsString =
                directions.joinToString(separator = "") { direction ->
                    "${TextUtils.htmlEncode(direction)}<br><br>"
                }

            val html =
                "\n            <html><body>\n" +
                    "            <center>\n" +
                    "            <h2><u>\n" +
                    "            " +
                    TextUtils.htmlEncode(title) +
                    "\n" +
                    "            </u>\n" +
                    "            </h2>\n" +
                    "            <br>\n" +
                    "            " +
                    imageHtml +
                    "\n" +
                    "            <h3>\n" +
                    "            INGREDIENTS REQUIRED\n" +
                    "            </h3>\n" +
                    "            </center>\n" +
                    "            " +
                    stringBuilder +
                    "\n" +
                    "            <br>\n" +
                    "            <h3><center>\n" +
                    "            DIRECTIONS TO PREPARE\n" +
                    "            </h3></center>\n" +
                    "            " +
                    directionsString +
                    "\n" +
                    "            </body></html>\n            "

            // trimIndent drops the blank first and last lines and the twelve-space indent shared
            // by the template lines.
            val encodedHtml = html.trimIndent()

            // No base URL is given, so the image comes only from the inline data URI.
            webView.loadDataWithBaseURL(null, encodedHtml, "text/HTML", "UTF-8", null)
            activity.webView = webView
        }
    }
}
