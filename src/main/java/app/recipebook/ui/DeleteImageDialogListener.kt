/*
 * Handles the confirming click of a delete dialog for the image at a given adapter position. It
 * builds the delete request URL from the activity's server, the user's email and the image id, and
 * starts the request on the IO dispatcher. It then hands the pending result to
 * DeleteImagesCoroutine on the main thread. The progress bar is shown before the request starts,
 * and the URL is null if it cannot be formed.
 */
package app.recipebook.ui

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

class DeleteImageDialogListener(
    private val adapter: MyRecipeImagesAdapter,
    private val position: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity = adapter.imagesActivity
        val imageId = adapter.items[position].imageId
        activity.progressBar.visibility = View.VISIBLE

        // The email and image id are URL-encoded as UTF-8, so characters such as & or spaces
        // cannot split the query string.
        val url = try {
            URL(
                activity.contentServer +
                        "hbrecipesvideos/recipeimagedelete.php?usermail=" +
                        URLEncoder.encode(activity.email, "UTF-8") +
                        "&id=" + URLEncoder.encode(imageId, "UTF-8")
            )
        } catch (e: MalformedURLException) {
            null
        }

        val deletion = activity.lifecycleScope.async(Dispatchers.IO) {
            FetchUrlTextForDelete(url).invoke()
        }

        // async starts the request at once, so by the time this Main coroutine runs, the request
        // is already under way.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            DeleteImagesCoroutine(deletion, activity).run()
        }
    }
}
