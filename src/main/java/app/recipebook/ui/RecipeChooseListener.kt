/*
 * Adds the tapped recipe from the host activity's items to its bottom collection. The collection
 * holds at most five entries and rejects an id already present. The collection views are shown
 * first, even if the add is then refused. On success the recipe is appended and the bottom adapter
 * is refreshed.
 */
package app.recipebook.ui

import android.view.View
import android.widget.Toast
import com.dalnetra.library.R

/** Adds the selected grid recipe into the bottom collection strip. */
class RecipeChooseListener(
    val owner: RecipeStoreAdapter,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val hostActivity = owner.storeActivity
        hostActivity.containerLayout.visibility = View.VISIBLE
        hostActivity.find_recipe.visibility = View.VISIBLE
        val bottomItems = hostActivity.bottomItems
        // With five items the scan is skipped and the max-5 toast is shown. With fewer, the loop
        // always returns from inside, so the toast below is reached only when the collection is
        // full.
        if (bottomItems.size < 5) {
            val size = bottomItems.size
            var i = 0
            while (true) {
                val recipeItems = hostActivity.items
                if (i >= size) {
                    bottomItems.add(
                        RecipeImageItem(
                            id = recipeItems[position].id,
                            title = recipeItems[position].title,
                            imageSource = recipeItems[position].imageSource.toString()
                        )
                    )
                    hostActivity.bottomAdapter.notifyDataSetChanged()
                    return
                }
                // Duplicates are matched by id only; title and image are not compared.
                if (bottomItems[i].id == recipeItems[position].id) {
                    Toast.makeText(
                        hostActivity,
                        hostActivity.getString(R.string.already_added),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                i++
            }
        }
        Toast.makeText(
            hostActivity,
            hostActivity.getString(R.string.max_5_recipe),
            Toast.LENGTH_SHORT
        ).show()
    }
}
