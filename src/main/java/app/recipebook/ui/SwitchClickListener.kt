/*
 * Handles four click actions chosen by a code: sharing text through the system chooser, asking the
 * content server to delete a recipe, showing a photo in a transparent dialog, and checking an
 * email before requesting a password reset. The delete request runs on the IO dispatcher, and its
 * result is passed to a main-thread coroutine. Only those two coroutines outlive the click, and
 * both are tied to the activity's lifecycle scope.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity
import com.zipoapps.premiumhelper.PremiumHelper
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The action code decides the types. 0 takes a string holder and a DetailActivity. 1 takes a
 * MyRecipeDetailActivity and an email string. 2 takes a PhotoListAdapter and an image string. 3
 * takes an EditText and a UserProfileActivity.
 */
class SwitchClickListener(
    private val action: Int, private val owner: Any?,
    private val extra: Any?
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    (extra as Ref.ObjectRef<*>).element as String?
                )
                shareIntent.type = "text/plain"
                val chooser = Intent.createChooser(shareIntent, null)
                // Called just before the chooser takes the user out of the app.
                PremiumHelper.getInstance().ignoreNextAppStart()
                (owner as DetailActivity).startActivity(chooser)
            }
            1 -> {
                val activity =
                    owner as MyRecipeDetailActivity
                // The progress bar is shown before the request starts; ending it is left to the
                // coroutine that receives the result.
                activity.progressBar.visibility = View.VISIBLE
                val stringBuilder = StringBuilder(activity.contentServer)
                stringBuilder.append(activity.getString(R.string.slash))
                stringBuilder.append("/commoncodes/deleterecipe.php?id=")
                stringBuilder.append(activity.id)
                stringBuilder.append("&email=")
                // The email must not be null, since URLEncoder throws on null; encoding turns "@"
                // into "%40".
                stringBuilder.append(URLEncoder.encode(extra as String?, "UTF-8"))
                val requestUrl = stringBuilder.toString()
                var url: URL? = null
                try {
                    // A malformed URL is swallowed, and url stays null and is still passed to the
                    // loader.
                    url = URL(requestUrl)
                } catch (e: MalformedURLException) {
                }
                // async starts loading at once on IO, and the Deferred is handed to the
                // main-thread coroutine; lifecycleScope cancels both if the activity is destroyed.
                val result = activity.lifecycleScope.async(Dispatchers.IO) { UrlTextLoader(url).load() }
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    DeleteRecipeCoroutine(result, activity).run()
                }
            }
            2 -> {
                val adapter =
                    owner as PhotoListAdapter?
                val photo = extra as String
                // The dialog uses localizedActivity, while image loading is tied to activity.
                val dialog = Dialog(adapter!!.localizedActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.item_image)
                val img = dialog.findViewById<ImageView>(R.id.image_delete_image)
                val requestBuilder = Glide.with(adapter.activity).load(photo)
                // fitCenter keeps the whole photo visible, and the transparent window background
                // leaves only the image showing.
                requestBuilder.fitCenter().into(img)
                val window = dialog.window
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.show()
            }
            3 -> {
                val editText = owner as EditText?
                val value = editText!!.text.toString()
                val context = extra as UserProfileActivity
                val errorId: Int
                // The checks run in order: an empty entry gives
                // enter_email_address_resetting_pasword, and one lacking "@" or "." gives
                // emailaut, so "a@b" is rejected.
                if (value.length == 0) errorId =
                    R.string.enter_email_address_resetting_pasword else if (!value.contains("@") || !value.contains(
                        "."
                    )
                ) errorId =
                    R.string.emailaut else {
                    // On a valid entry the input dialog closes and progress shows, and
                    // TaskResultHandler with code 0 receives the outcome.
                    context.dialog1.dismiss()
                    context.progressBar.visibility = View.VISIBLE
                    val auth = context.firebaseAuth
                    auth.sendPasswordResetEmail(value)
                        .addOnCompleteListener(TaskResultHandler(context, 0))
                    // The return skips the toast, which is reached only when validation fails.
                    return
                }
                Toast.makeText(context, context.getString(errorId), Toast.LENGTH_SHORT).show()
            }
        }
    }

}
