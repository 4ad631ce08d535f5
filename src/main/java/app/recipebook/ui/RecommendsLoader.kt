/*
 * Awaits a deferred response body for a video query and reconciles it with the cached copy in the
 * activity's database. A body without a "data" key counts as a failure: a retry dialog appears
 * only if nothing is cached, and the progress bar is left as it is. A valid body hides the
 * progress bar. It then replaces a changed cache entry or, when the cache is empty, parses the
 * body and inserts it.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.view.View
import com.dalnetra.library.R
import com.dalnetra.library.VideosActivity
import kotlinx.coroutines.Deferred

class RecommendsLoader(
    private val scope: Deferred<Any?>,
    private val activity: VideosActivity,
    private val query: String
) {

    suspend fun loadRecommends() {
        // toString turns a null result into "null" and Unit into "kotlin.Unit"; neither contains
        // "data", so both take the failure branch.
        val body = scope.await().toString()

        if (!body.contains("\"data\"")) {
            if (activity.database.getCount(query) == 0) {
                val dialog = AlertDialog.Builder(activity)
                dialog.setMessage(activity.getString(R.string.videos_not_available))
                dialog.setPositiveButton(
                    activity.getString(R.string.retry),
                    DialogClickListener(activity, 1)
                )
                dialog.show()
            }
            return
        }

        activity.progressBar.visibility = View.GONE

        val count = activity.database.getCount(query)
        when {
            count > 0 -> {
                val oldData = activity.database.getData(query)
                // Each await returns the same completed value. An unchanged body returns early,
                // and a changed body is only stored, not parsed here.
                if (scope.await().toString() == oldData) return

                activity.database.updateData(query, scope.await().toString())
            }

            count == 0 -> {
                activity.parseVideos(1, scope.await().toString())
                activity.database.insertData(query, scope.await().toString())
            }
        }
    }
}
