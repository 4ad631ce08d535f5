/*
 * Starts printing a user recipe on click. A new WebView gets a client that prints once a page
 * finishes loading. The page is not built here: the WebView, image link, title, ingredients and
 * steps go to a coroutine on the IO dispatcher.
 */
package app.recipebook.ui

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.dalnetra.library.MyRecipeDetailActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrintRecipeClickListener(
    private val activity: MyRecipeDetailActivity,
    private val title: String,
    private val ingredientList: ArrayList<String>,
    private val stepList: ArrayList<String>) : View.OnClickListener {
    override fun onClick(v: View) {
        val myRecipeDetailActivity = activity
        val imageLink = myRecipeDetailActivity.imageurl
        val webView = WebView(myRecipeDetailActivity)
        webView.setWebViewClient(PrintWebViewClient(myRecipeDetailActivity))
        // Starts empty and is shared with the coroutine so it can hold a bitmap across steps.
        val bitmapHolder = Ref.ObjectRef<Bitmap?>()
        GlobalScope.launch(Dispatchers.IO) { PrintRecipeCoroutine(this, bitmapHolder, webView, imageLink, ingredientList, stepList, title, myRecipeDetailActivity).run() }}}
