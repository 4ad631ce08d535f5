/*
 * Builds a printable HTML page for a recipe and loads it into an offscreen WebView. run first
 * loads the recipe image through Glide into the shared bitmap holder. It then launches a
 * main-thread block on the given scope that turns the bitmap into an inline base64 JPEG, escapes
 * the title, ingredients and directions, and hands the page to the WebView. The WebView is finally
 * stored on the activity.
 */
package app.recipebook.ui

import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalnetra.library.MyRecipeDetailActivity
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PrintRecipeCoroutine(
    val scope: CoroutineScope,
    val bitmapHolder: Ref.ObjectRef<Bitmap?>,
    val webView: WebView,
    val imageUrl: String,
    val ingredients: ArrayList<String>,
    val directions: ArrayList<String>,
    val title: String,
    val activity: MyRecipeDetailActivity
) {
    suspend fun run() {
        // fetch bitmap
        run {
            val requestManager = Glide.with(webView)
            // submit().get() blocks until Glide finishes loading, so run() must be called off the
            // main thread. A failed load leaves no bitmap, and the page is printed without it.
            bitmapHolder.element = try { requestManager.asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(imageUrl).submit().get() } catch (e: Exception) { null }
        } // get base64 image string
        // The WebView and the activity are touched only inside this block, which is dispatched to
        // the main thread at the end of run.
        val block: suspend CoroutineScope.() -> Unit = {
            val base64: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only Android Q and above embed the image; older versions get an empty string and
                // print text only.
                try {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // With a null bitmap nothing is compressed, so the empty byte array still
                    // yields an img tag whose source is just the bare data prefix.
                    bitmapHolder.element?.compress(Bitmap.CompressFormat.JPEG,90,byteArrayOutputStream)
                    val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
                    val imageData = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT)
                    "<style>\nimg {\n  max-width: 100%;\n  height: auto;\n}\n</style><img src=\"" + imageData + "\" width=\"300\"><br><br>"
                } catch (e: Exception) {
                    ""
                }
            } else {
                ""
            }// add recipe details to the pageString to load in the print view
            var recipeIngredients = ""
            for (i in 0 until ingredients.size) {
                // Each entry is HTML-escaped so characters such as < or & print literally, and
                // entries are separated by blank lines.
                recipeIngredients += "" + TextUtils.htmlEncode(ingredients[i]) + "<br><br>"
            }

            var recipeDirections = ""
            for (i in 0 until directions.size) {
                recipeDirections += "" + TextUtils.htmlEncode(directions[i]) + "<br><br>"
            }
            val pageString = """
            <html><body>
            <center>
            <h2><u>
            ${TextUtils.htmlEncode(title)}
            </u>
            </h2>
            <br>
            $base64
            <h3>
            INGREDIENTS REQUIRED
            </h3>
            </center>
            $recipeIngredients
            <br>
            <h3><center>
            DIRECTIONS TO PREPARE
            </h3></center>
            $recipeDirections
            </body></html>
            """.trimIndent()

            // load html data to webview
            webView.loadDataWithBaseURL(null,pageString,"text/HTML","UTF-8",null)// set global webview var in activity
            activity.webView = webView
        }
        // launch returns at once, so run finishes before the page is loaded into the WebView.
        scope.launch(Dispatchers.Main, block = block)
    }
}
