package app.recipebook.ui

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.dalnetra.library.DetailActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class PrintClickListener(val activity: DetailActivity, val title: String, val ingredients: ArrayList<String>, val directions: ArrayList<String>) : View.OnClickListener {
    override fun onClick(v: View) {
        // setup print view

        val imageUrl = activity.imageurl// get image url from detail activity
        // Created here because a WebView has to be constructed on the main thread.
        val webView = WebView(activity)// offscreen webview holding the page to print
        webView.webViewClient = WebPrintClient(activity, 0)// set client for webview
        // Shared by reference so the coroutine that builds the page can see the fetched bitmap.
        val bitmapHolder = Ref.ObjectRef<Bitmap?>()// holds the loaded image bitmap
        // Runs on IO because the image fetch blocks. GlobalScope means the job is not cancelled
        // when the activity is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            WebViewPrintJob(
                bitmapHolder,
                webView,
                imageUrl,//image
                ingredients,//ingredients
                directions,//directions
                title,//title
                activity,//activity for reference
                this
            ).run()
        }
    }
}
