/*
 * Awaits a fetch result and, when its text contains a "data" key, caches it in the activity's
 * database under key. When rows are already stored, it overwrites the stored copy only if the text
 * differs. When none are stored, it parses the recipes, shows them for page 0 or refreshes the
 * adapter for later pages, and then inserts the text. Otherwise it hides the progress bar and, if
 * nothing is cached, shows a failure dialog.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.view.View
import kotlinx.coroutines.Deferred
import app.recipebook.ui.DialogClickListener

class GridLoadFromServerCoroutine(
    private val coroutineScope: Deferred<Any?>,
    private val activity: GridActivity,
    private val key: String,
    private val page: Int
) {
    suspend fun load() {
        val deferreds = coroutineScope.await()
        // A failed fetch yields Unit, whose text "kotlin.Unit" has no "data" key, so it lands in
        // the else branch, as does a null URL whose text is "null".
        if (deferreds.toString().contains("\"data\"")) {
            activity.progressBar.visibility = View.GONE
            val cachedContentCount = activity.db.getCount(key)
            if (cachedContentCount > 0){
                // Refresh the cached copy only when the server content differs
                val cachedContent = activity.db.getData(key)
                // Awaiting a completed Deferred again returns the same value, and no new request
                // is made.
                val networkContent = coroutineScope.await()
                if (networkContent.toString() == cachedContent){

                }else{
                    activity.db.updateData(key, coroutineScope.await().toString())
                }
            }else if (cachedContentCount == 0){
                activity.parseRecipes(coroutineScope.await().toString())
                // If page is 0, the recipes are shown. Otherwise new items are announced to
                // the adapter and the loading flag is cleared.
                if (page == 0){
                    activity.showRecipes()
                }else{
                    activity.adapter.notifyDataSetChanged()
                    activity.loading = false
                }
                activity.db.insertData(key, coroutineScope.await().toString())
            }
        }else{
            activity.progressBar.visibility = View.GONE
            if (activity.db.getCount(key) == 0){
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setMessage(activity.getString(R.string.internet_fetch_failed_label))
                alertDialog.setPositiveButton(
                    activity.getString(R.string.ok_label),
                    DialogClickListener(activity, 0)
                )
                alertDialog.show()
            }
        }
    }
}
