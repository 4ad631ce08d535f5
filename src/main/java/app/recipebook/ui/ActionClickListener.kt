/*
 * Handles clicks in one of two ways, chosen by kind. Kind 0 builds an off-screen WebView for
 * printing a favorite recipe. Any other kind saves the assistant setup names, then either starts
 * the chat or shows a setup snackbar. The three Any fields hold different things for each kind and
 * are cast on every click, so the caller must match them to kind, or a ClassCastException follows.
 */
package app.recipebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.listeners.SnackbarActionListener
import com.google.android.material.snackbar.Snackbar
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.aiassistant.AssistantActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActionClickListener(private val activity: AppCompatActivity, private val firstField: Any, private val secondField: Any, private val thirdField: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                (activity as FavoriteDetailActivity).also { detailActivity ->
                    val recipeSource = detailActivity.imageUrl
                    val webView = WebView(detailActivity).also { webViewInstance ->
                        webViewInstance.webViewClient = WebPrintClient(detailActivity, 1)
                        val imageRef = Ref.ObjectRef<Bitmap?>()
                        // The loader gets an empty bitmap holder, the WebView and the image url.
                        // secondField and thirdField must be string lists and firstField a String.
                        val previewLoader = PrintPreviewLoader(imageRef, webViewInstance, recipeSource, secondField as ArrayList<String>, thirdField as ArrayList<String>, firstField as String, detailActivity)
                        // The load runs on the IO dispatcher, outside any activity lifecycle
                        // scope.
                        GlobalScope.launch(Dispatchers.IO) { previewLoader.load(this) }
                    }
                }
            }
            else -> {
                // This branch needs an AssistantActivity host, two EditText fields and a
                // BottomSheetDialog as the third field.
                val preferences = (activity as AssistantActivity).getSharedPreferences("pref", Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putString("theAssistantName", (firstField as EditText).getText().toString())
                editor.putString("theUserName", (secondField as EditText).getText().toString())
                editor.apply()
                (thirdField as com.google.android.material.bottomsheet.BottomSheetDialog).dismiss()
                // On the first setup, the same editor also stores theAssistantShown and the chat
                // opens. Once the assistant has been shown, a snackbar anchored to the recycler
                // view offers the setup action instead.
                if (!activity.assistantShown) { editor.putBoolean("theAssistantShown", true).apply(); activity.startChat() }
                else Snackbar.make(activity.recyclerView, activity.getString(R.string.setup), Snackbar.LENGTH_LONG).setAction(activity.getString(R.string.grant), SnackbarActionListener(activity, 8)).setAnchorView(activity.recyclerView).show()
            }
        }
    }
}
