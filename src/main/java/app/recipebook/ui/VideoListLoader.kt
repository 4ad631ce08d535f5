/*
 * Waits for a deferred response. If its text contains a quoted "data" key, it parses that JSON
 * array into RecipeCard entries, appends them to the activity's recipes list, installs a new
 * RecipeListAdapter and hides the progress bar. Without that key nothing changes and the progress
 * bar stays as it was.
 */
package app.recipebook.ui

import android.view.View
import com.dalnetra.library.VideoPreviewActivity
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

class VideoListLoader(private val scope: Deferred<*>, private val activity: VideoPreviewActivity) {
    suspend fun load() =
        with(activity) {
            // Goes on only when the response contains a "data" key
            val result = scope.await().toString()
            if (result.contains("\"data\"")) {
                // Awaiting an already finished Deferred returns the same result again.
                val resultStr = scope.await().toString()
                // This is the activity's own list, not a new one, so cards are appended to
                // whatever recipes already holds.
                val arrayResult = recipes
                try {
                    arrayResult.size
                    val jsonO = JSONObject(resultStr)
                    val recipeObj = jsonO["data"] as JSONArray
                    // The loop runs to length minus one, so with 5 entries it reads indices 0 to
                    // 3.
                    val size = recipeObj.length() - 1
                    for (i in 0 until size) {
                        // Each field must be a JSON string. Any other type, a missing key or bad
                        // JSON throws, the empty catch ignores it, and the cards added before the
                        // failure are kept.
                        val obj = recipeObj[i] as JSONObject
                        val id = obj["id"] as String
                        val source = obj["source"] as String
                        val qsource = obj["qsource"] as String
                        val duration = obj["duration"] as String
                        val calories = obj["calories"] as String
                        val favcount = obj["favcount"] as String

                        arrayResult.add(RecipeCard(id, source, qsource, duration, calories, favcount))
                    }
                } catch (e: Exception) {
                }
                // The adapter is replaced even when parsing failed, showing whatever recipes
                // holds.
                recipesRecycler.adapter = RecipeListAdapter(this, this, arrayResult)
                progressBar.visibility = View.GONE
            }
        }
}
