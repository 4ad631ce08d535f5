/*
 * Reacts to a finished task that yields a Uri by reporting that image to the content server, along
 * with the user's details from preferences. On success it builds the request URL, starts the fetch
 * on the IO dispatcher and passes the pending result to a Main-thread coroutine. On failure it
 * hides the activity's progress bar and shows a toast.
 */
package app.recipebook.ui

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import androidx.lifecycle.lifecycleScope
import com.dalnetra.library.DetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.net.MalformedURLException
import java.net.URL
import com.dalnetra.library.R

class RecipePhotoUploadListener(
    val activity: DetailActivity
) : OnCompleteListener<Uri> {

    override fun onComplete(uriTask: Task<Uri>) {
        if (uriTask.isSuccessful) {
            val uri = uriTask.result
            val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
            val email = prefs.getString("email", "")
            val displayName = prefs.getString("displayname", "")

            // Each pattern is a single literal character, so for example "Ann & Bo\nK@T" becomes
            // "Ann and Bo<br>KatT".
            val userName = displayName!!.replace("&".toRegex(), "and")
                .replace("\"".toRegex(), "'")
                .replace("@".toRegex(), "at")
                .replace("\n".toRegex(), "<br>")
            
            val photoUrl = prefs.getString("photourl", "")

            // appendQueryParameter percent-encodes each value, so the rewritten name and the image
            // Uri each travel as a single parameter.
            val urlString = Uri.parse(activity.contentServer + "hbrecipesvideos/userrecipeimage.php")
                .buildUpon()
                .appendQueryParameter("id", activity.id)
                .appendQueryParameter("imageurl", uri.toString())
                .appendQueryParameter("username", userName)
                .appendQueryParameter("usermail", email)
                .appendQueryParameter("userphoto", photoUrl)
                .appendQueryParameter("lang", activity.lang)
                .build().toString()

            // A malformed URL leaves url null, and that null is still passed to the fetch.
            var url: URL? = null
            try {
                url = URL(urlString)
            } catch (e: MalformedURLException) {
            }

            // The async job is created first so that the Main coroutine below receives it as a
            // Deferred. Both are tied to the activity's lifecycle and are cancelled when it is
            // destroyed.
            val deferred = activity.lifecycleScope.async(Dispatchers.IO) { UploadResultFetchCoroutine(url).fetch() }

            activity.lifecycleScope.launch(Dispatchers.Main) { UploadImageInfoCoroutine(deferred, activity).upload() }
        } else {
            // The progress bar is hidden only on this failure path; on success that is left to
            // later steps.
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.photo_upload_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
