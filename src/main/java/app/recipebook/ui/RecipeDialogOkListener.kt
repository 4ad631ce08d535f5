/*
 * Reacts to a dialog's button: id 0 reloads the recipe detail screen, and any other id hides the
 * profile screen's progress bar, with the activity cast to the matching type.
 */
package app.recipebook.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.UserProfileActivity

public final class RecipeDialogOkListener(val activity: AppCompatActivity, val actionId: Int) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {

        when (actionId) {
            0 -> {
                val myrecipeDetailActivity = activity as MyRecipeDetailActivity
                // The screen finishes and starts a new copy of itself with the same url, id and
                // pageTitle extras, so the detail is shown afresh.
                myrecipeDetailActivity.finish()
                val intent = Intent(
                    myrecipeDetailActivity,
                    MyRecipeDetailActivity::class.java
                )
                intent.putExtra("url", myrecipeDetailActivity.urlString)
                intent.putExtra("id", myrecipeDetailActivity.id)
                intent.putExtra("pageTitle", myrecipeDetailActivity.pageTitle)
                myrecipeDetailActivity.startActivity(intent)
            }
            else -> {
                (activity as UserProfileActivity).progressBar.visibility = View.GONE

            }
        }
    }
}
