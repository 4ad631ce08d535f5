/*
 * Reconciles a deferred search response with the database cache for a query. The progress bar is
 * hidden first. If the cache holds the same body, it returns early; if it holds a different one,
 * the new body is stored. If the cache is empty, the results are parsed, a new StoryListAdapter is
 * set on the list, and the body is inserted.
 */
package app.recipebook.ui

import android.view.View
import com.dalnetra.library.VideoSearchActivity
import kotlinx.coroutines.Deferred

class VideoSearchLoader(
    private val activity: VideoSearchActivity,
    private val query: String,
    private val scope: Deferred<Any?>
) {

    suspend fun loadVideos() {
        activity.progressBar.visibility = View.GONE

        // Whatever result the deferred holds, including null, is turned into text with toString
        // and then compared, parsed or stored.
        val count = activity.database.getCount(query)
        when {
            count > 0 -> {
                val oldData = activity.database.getData(query)
                if (scope.await().toString() == oldData) return

                activity.database.updateData(query, scope.await().toString())
            }

            count == 0 -> {
                activity.parseSearchResults(scope.await().toString())
                activity.recyclervideos.adapter = StoryListAdapter(
                    activity,
                    activity,
                    activity.videoItems,
                    activity.extraItems
                )
                activity.database.insertData(query, scope.await().toString())
            }
        }
    }
}
