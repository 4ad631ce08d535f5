/*
 * Handles one awaited search response for SearchActivity. A text containing a "data" key is stored
 * in the activity's database under key. An existing entry is overwritten only when the text
 * differs. A new one is first parsed into recipes, the recycler is made visible and the adapter
 * notified, and for pages after 0 the loading flag is cleared. A failure with no cached entry
 * shows a short toast.
 */
package com.dalnetra.library

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.Deferred

internal class SearchLoadRecipesCoroutine(
    private val coroutineScope: Deferred<Any?>,
    private val activity: SearchActivity,
    private val key: String,
    private val page: Int
) {
    suspend fun load() {
        val deferreds = coroutineScope.await()
        if (deferreds.toString().contains("\"data\"")) {
            activity.progressBar.visibility = View.GONE
            val cachedContentCount = activity.database.getCount(key)
            if (cachedContentCount > 0){
                // Refresh the cached copy only when the server content differs
                val cachedContent = activity.database.getData(key)
                // Repeated await calls on the same completed Deferred all return the one stored
                // result.
                val networkContent = coroutineScope.await()
                if (networkContent.toString() == cachedContent){

                }else{
                    activity.database.updateData(key, coroutineScope.await().toString())
                }
            }else if (cachedContentCount == 0){
                activity.parseRecipes(coroutineScope.await().toString())
                if (page == 0){
                    activity.searchRecycler.visibility = View.VISIBLE
                    activity.adapter.notifyDataSetChanged()
                }else{
                    activity.searchRecycler.visibility = View.VISIBLE
                    activity.adapter.notifyDataSetChanged()
                    activity.loading = false
                }
                activity.database.insertData(key, coroutineScope.await().toString())
            }
        }else{
            if (activity.database.getCount(key) == 0){
                Toast.makeText(activity, activity.getString(R.string.internet_fetch_failed_label), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
