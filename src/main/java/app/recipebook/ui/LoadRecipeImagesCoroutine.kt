/*
 * Waits for a deferred server reply, parses its data array of image records into the activity's
 * image list, and binds that list to the grid through a new adapter. A reply whose text lacks a
 * quoted data key gets an alert instead, and the list and adapter are left unchanged. The list is
 * appended to and never cleared here, so calling load twice on one activity adds the entries
 * again.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.view.View
import com.dalnetra.library.MyRecipeImagesActivity
import com.dalnetra.library.R
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

class LoadRecipeImagesCoroutine internal constructor(private val reply: Deferred<*>, private val activity: MyRecipeImagesActivity) {
    suspend fun load(){
        val response = reply.await()
        // The reply is tested as text: null becomes "null" and a Unit result becomes
        // "kotlin.Unit", and both fail the check and take the alert path.
        val dataComplete = "$response".contains("\"data\"")
        if (dataComplete){
            activity.progressBar.visibility = View.GONE
            // Awaiting a completed Deferred again returns the same value, so this is the reply
            // that was just checked.
            val responseData = reply.await()
            val subString = "$responseData"
            try {
                val jsonResponse = JSONObject(subString)
                val jsonArray:JSONArray = jsonResponse.get("data") as JSONArray
                val jsonArrayLength = jsonArray.length()-1
                for (y in 0 until jsonArrayLength) {
                    val innerObject = jsonArray.get(y) as JSONObject
                    // Each field is cast to String, so a number or null in the JSON throws
                    // ClassCastException and ends the loop.
                    val imageId = innerObject.get("id") as String
                    val recipeId = innerObject.get("recipeid") as String
                    val imageUrl = innerObject.get("imageurl") as String
                    val status = innerObject.get("imagestatus") as String
                    val recipeObj = MyRecipeImage()
                    recipeObj.imageId = imageId
                    recipeObj.recipeId=recipeId
                    recipeObj.imageUrl = imageUrl
                    recipeObj.status = status
                    activity.images.add(recipeObj)
                }
            }
            catch (e: Exception){
                // Parsing stops at the first malformed entry
            }

            // The empty-state texts show only when the list is still empty, which includes the
            // case where parsing failed on the first entry.
            if (activity.images.size > 0) {
                activity.tv1.visibility = View.GONE
                activity.tv2.visibility = View.GONE
            }
            else{
                activity.tv1.visibility = View.VISIBLE
                activity.tv2.visibility = View.VISIBLE

            }

            val customAdapter = MyRecipeImagesAdapter(activity,activity, activity.images)
            activity.myrecipeimages.adapter = customAdapter
        }
        else{
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(activity.getString(R.string.no_recipes_found))
            builder.setPositiveButton(
                activity.getString(R.string.ok),
                DialogActionListener(activity, 0)
            )

            builder.show()
        }
    }
}
