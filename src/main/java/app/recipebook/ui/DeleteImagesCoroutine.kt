/*
 * Waits for a deferred delete request and updates the screen. A response whose text contains
 * "success" reloads the images screen. Anything else hides the progress bar and shows a failure
 * toast.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.dalnetra.library.MyRecipeImagesActivity
import com.dalnetra.library.R
import kotlinx.coroutines.Deferred

class DeleteImagesCoroutine(
    private val deferred: Deferred<Any?>,
    private val activity: MyRecipeImagesActivity,
) {
    suspend fun run() {
        // The match is case-sensitive, and a null result becomes the text "null", which does not
        // match.
        if (deferred.await().toString().contains("success", false)) {
            activity.progressBar.visibility = View.GONE
            // Finishing and then starting the same activity class replaces the screen with a fresh
            // instance.
            activity.finish()
            val intent =
                Intent(
                    activity,
                    MyRecipeImagesActivity::class.java,
                )
            activity.startActivity(intent)
        } else {
            activity.progressBar.visibility = View.GONE
            Toast
                .makeText(activity, activity.getString(R.string.upload_fail), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
