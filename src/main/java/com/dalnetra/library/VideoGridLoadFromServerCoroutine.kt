/*
 * Handles an awaited stories response for VideoGridActivity. A text containing a "data" key
 * updates the stored copy under key when it differs from the cached one; when nothing is stored,
 * the text is parsed into stories and inserted. Page 0 builds a new StoryListAdapter over the
 * activity's stories and savedStories and attaches it to the recycler, while later pages notify
 * the existing adapter and clear isLoading. A failure with nothing cached shows an alert dialog.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.view.View
import kotlinx.coroutines.Deferred
import app.recipebook.ui.DialogActionListener
import app.recipebook.ui.StoryListAdapter

class VideoGridLoadFromServerCoroutine(
    private val coroutineScope: Deferred<Any?>,
    private val activity: VideoGridActivity,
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
                // Await on the finished Deferred hands back the same result, not a new download.
                val networkContent = coroutineScope.await()
                if (networkContent.toString() == cachedContent){

                }else{
                    activity.database.updateData(key, coroutineScope.await().toString())
                }
            }else if (cachedContentCount == 0){

                activity.parseStories(coroutineScope.await().toString())
                if (page == 0){
                    // For page 0 a fresh adapter replaces any previous one, so later pages reach
                    // it through activity.adapter.
                    activity.adapter = StoryListAdapter(activity, activity, activity.stories, activity.savedStories)
                    activity.recyclerVideos.adapter = activity.adapter
                }else{
                    activity.adapter.notifyDataSetChanged()
                    activity.isLoading = false
                }
                activity.database.insertData(key, coroutineScope.await().toString())
            }

        }else{
            if (activity.database.getCount(key) == 0){
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setMessage(activity.getString(R.string.internet_fetch_failed_label))
                alertDialog.setPositiveButton(
                    activity.getString(R.string.ok_label),
                    DialogActionListener(activity, 2)
                )
                alertDialog.show()
            }
        }
    }
}
