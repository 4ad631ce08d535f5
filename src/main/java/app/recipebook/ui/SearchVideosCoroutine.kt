/*
 * Compares a video search result with the cached copy for the query in the activity's database. A
 * new query is parsed and inserted, a changed result replaces the stored one without parsing, and
 * an unchanged one is left alone.
 */
package app.recipebook.ui

import com.dalnetra.library.SearchActivity
import kotlinx.coroutines.Deferred

internal class SearchVideosCoroutine(
    val activity: SearchActivity,
    val query: String,
    val task: Deferred<*>
) {
    suspend fun run() {
        val resultSize = activity.database.getCount(query)
        when {
            resultSize > 0 -> {
                val response = activity.database.getData(query)
                if (task.await().toString() == response) {
                    return
                } else {
                    activity.database.updateData(query, task.await().toString())
                }
            }
            resultSize == 0 -> {
                activity.parseVideos(task.await().toString())
                activity.database.insertData(query, task.await().toString())
            }
            else -> {}
        }
    }
}
