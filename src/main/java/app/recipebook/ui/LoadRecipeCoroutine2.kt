/*
 * Handles a finished recipe download for the detail screen, using the local database keyed by
 * pageId as a cache. New text replaces a stored copy that differs. A first download is parsed,
 * shown and stored. A failed download with nothing cached offers a retry dialog.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.view.View
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R
import kotlinx.coroutines.Deferred
import java.net.URL

class LoadRecipeCoroutine2(
    private val service: Deferred<Any?>,
    private val activity: DetailActivity,
    private val pageId: String,
    private val url: URL?,
) {
    suspend fun run() {
        // A response is accepted only if its text contains the quoted key "data"; later awaits
        // return the same completed result.
        if (service.await().toString().contains("\"data\"", false)) {
            activity.progressBar.visibility = View.GONE
            val count = activity.database.getCount(pageId)
            if (count > 0) {
                // When a copy is already cached, only the stored text changes here; the views are
                // not parsed again.
                if (activity.database.getData(pageId) != service.await().toString()) {
                    activity.database.updateData(
                        pageId,
                        service.await().toString(),
                    )
                }
            } else if (count == 0) {
                activity.parseRecipe(service.await().toString())
                activity.refreshViews()
                activity.database.insertData(pageId, service.await().toString())
            }
        } else {
            // When a copy is cached, a failed download shows nothing and the cached content stays
            // on screen.
            if (activity.database.getCount(pageId) == 0) {
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setMessage(activity.getString(R.string.alert_unavailable))
                alertDialog.setPositiveButton(
                    activity.getString(R.string.retry),
                    RetryClickListener(activity, url),
                )
                alertDialog.show()
            }
        }
    }
}
