package app.recipebook.ui

import android.content.Intent
import android.view.View
import app.recipebook.text.TextFormatter
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R

/**
 * A related recipe under a video (RecipeListAdapter) opens the recipe detail, with the same URL and
 * extras as the grid's cards.
 */
class RecipeClickListener2(
    private val adapter: RecipeListAdapter,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = adapter.activity
        val recipe = adapter.recipes[position]
        val url = adapter.contentServer + activity.getString(R.string.content_server_protocol) +
                "/commoncodes/recipedetails.php?id=" + recipe.id + "&lang=" + adapter.locale
        val intent = Intent(activity, DetailActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("id", recipe.id)
        intent.putExtra("lang", adapter.locale)
        intent.putExtra("pageTitle", TextFormatter.format(recipe.title))
        activity.startActivity(intent)
    }
}
