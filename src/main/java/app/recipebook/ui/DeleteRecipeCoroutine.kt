/*
 * Waits for a deferred delete result and updates the recipe detail screen by hiding its progress
 * bar and showing a toast; on success it also closes the screen and opens the recipe grid.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.MyRecipesGridActivity
import com.dalnetra.library.R
import kotlinx.coroutines.Deferred

internal class DeleteRecipeCoroutine(
    val task: Deferred<*>,
    val activity: MyRecipeDetailActivity
) {
    suspend fun run() {
        val result = task.await().toString()
        // Success is judged only by the result's text starting with "deleted"; any other value,
        // including a null result rendered as "null", shows the error toast.
        if (result.startsWith("deleted")) {
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.recipe_succesfully_deleted), Toast.LENGTH_SHORT).show()
            activity.finish()
            activity.startActivity(Intent(activity, MyRecipesGridActivity::class.java))// go to my recipes
        } else {
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.error_please_try_again_in_a_few_moments_ellipses), Toast.LENGTH_SHORT).show()
        }
    }
}
