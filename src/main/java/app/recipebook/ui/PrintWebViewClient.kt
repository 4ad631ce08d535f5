/*
 * Turns a loaded WebView page into a system print job. onPageFinished hands the view to
 * PrintManager, which names the job from the app name, the current time in milliseconds and
 * ".pdf", with default print attributes.
 */
package app.recipebook.ui

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R

class PrintWebViewClient(private val myRecipeDetailActivity: MyRecipeDetailActivity) :
    WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        createWebPrintJob(view, myRecipeDetailActivity)
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Returning false lets the WebView load every URL itself rather than handing it to another
        // app.
        return false
    }

    private fun createWebPrintJob(webView: WebView, context: Context) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf"
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
    }

}
