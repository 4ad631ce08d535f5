/*
 * Prints a WebView page as a PDF job through the system print service once the page finishes
 * loading, for variants 0 and 1. Any other variant keeps default link handling and prints nothing.
 */
package app.recipebook.ui

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.R

/**
 * Variants 0 and 1 print the loaded page from DetailActivity or FavoriteDetailActivity. A
 * mismatched activity throws ClassCastException when the page finishes.
 */
internal class WebPrintClient(private val activity: AppCompatActivity, private val variant: Int) : WebViewClient() {
    /**
     * Returning false lets the WebView load each link itself.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        if (variant == 0 || variant == 1) false else super.shouldOverrideUrlLoading(view, url)

    override fun onPageFinished(view: WebView?, url: String?) {
        when (variant) {
            0 -> {
                val srv = (activity as DetailActivity).getSystemService(Context.PRINT_SERVICE) as PrintManager
                // The job name is the app name, an underscore, the current epoch milliseconds and
                // ".pdf", so prints made at different moments get different names.
                val pjn = activity.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf"
                // Empty PrintAttributes leave page size and margins to the system print dialog.
                srv.print(pjn, view!!.createPrintDocumentAdapter(pjn), PrintAttributes.Builder().build())
            }
            // This repeats the steps of variant 0; only the activity cast differs.
            1 -> {
                val srv = (activity as FavoriteDetailActivity).getSystemService(Context.PRINT_SERVICE) as PrintManager
                val pjn = activity.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf"
                srv.print(pjn, view!!.createPrintDocumentAdapter(pjn), PrintAttributes.Builder().build())
            }
        }
    }
}
