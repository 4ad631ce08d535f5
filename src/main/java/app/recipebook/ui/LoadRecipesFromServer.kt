/*
 * Waits for a server response, fills the activity's recipe list from its "data" array and shows
 * the list in the grid. The Deferred is awaited twice. Once it completes, it yields the same value
 * each time, so the second await does not fetch again. If the response text lacks "data", or
 * parsing fails, a dialog appears whose button goes to ActivityRestartListener.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.view.View
import com.dalnetra.library.MyRecipesGridActivity
import com.dalnetra.library.R
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

class LoadRecipesFromServer(private val scope: Deferred<Any?>, private val activity: MyRecipesGridActivity) {

    suspend fun run() {
        val firstResult = scope.await()
        var response = firstResult.toString()
        // This is a plain, case-sensitive substring match on the quoted key, so "data" appearing
        // anywhere in the text also passes.
        if (response.contains("\"data\"", false)) {

            activity.progressBar.setVisibility(View.GONE)
            val secondResult = scope.await()
            response = secondResult.toString()
            var dataarray: JSONArray
            try {
                // If "data" is absent or is not an array, the cast throws. The catch below then
                // offers the retry dialog and the list is left unchanged.
                dataarray = JSONObject(response).get("data") as JSONArray
                val len = dataarray.length()
                // Every entry except the last one is read
                for (i in 0 until len - 1) {
                    // Each entry needs the string fields id, source and qsource. A missing key or
                    // a non-string value ends the loop, and items added before that stay in the
                    // list.
                    val recipeObject = dataarray.get(i) as JSONObject
                    val recipeId = recipeObject.get("id") as String
                    val imageUrl = recipeObject.get("source") as String
                    val title = recipeObject.get("qsource") as String
                    ListItemData().also { recipeobject -> recipeobject.id = recipeId; recipeobject.url = imageUrl; recipeobject.name = title; activity.recipeList.add(recipeobject) }
                }
            } catch (e: Exception) {
                val builder2 = AlertDialog.Builder(activity)
                builder2.setMessage(activity.getString(R.string.offurl))
                builder2.setPositiveButton(activity.getString(R.string.thanks), ActivityRestartListener(activity, 1))
                builder2.show()
            }
            // The empty-state texts show only when the list is still empty, including after a
            // parse failure that added nothing.
            if (activity.recipeList.size > 0) { activity.tv1.setVisibility(View.GONE); activity.tv2.setVisibility(View.GONE) }
            else { activity.tv1.setVisibility(View.VISIBLE); activity.tv2.setVisibility(View.VISIBLE) }
            // A new adapter is set on each run over the shared recipeList, which this method
            // appends to and never clears.
            activity.myrecipeslist.setAdapter(RecipeAdapter2(activity, activity, activity.recipeList))
        } else {
            val builder1 = AlertDialog.Builder(activity)
            builder1.setMessage(activity.getString(R.string.offurl))
            builder1.setPositiveButton(activity.getString(R.string.thanks), ActivityRestartListener(activity, 1))
            builder1.show()
        }
    }
}
