/*
 * Binds a list of RecipeItem to home_recipe_item rows, each showing a formatted title, a trimmed
 * description and a Glide-loaded image, and opening through RecipeOpenListener on tap. Preferences
 * are read once, when the adapter is built, so later changes to the blocked list apply only to a
 * new adapter. A blocked recipe keeps its slot and its place in getItemCount, but its row is
 * hidden.
 */
package app.recipebook.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import app.recipebook.text.TextFormatter
import config.PrefsFlags

class HomeRecipeAdapter(
    val activity: HomeActivity,
    val host: HomeActivity,
    val items: ArrayList<RecipeItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val language: String?
    val blockedRecipes: String?
    val contentServer: String

    /**
     * lang and blockedListRecipe come from the private "pref" file and default to the empty
     * string. content_server_new comes from PrefsFlags.
     */
    init {
        val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        language = prefs.getString("lang", "")
        blockedRecipes = prefs.getString("blockedListRecipe", "")
        contentServer = PrefsFlags.getString("content_server_new", "https://content.recipes.example/")
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recipeHolder = holder as HomeRecipeViewHolder

        val blockedIds = blockedRecipes!!
        // Ids are matched wrapped in commas: id 12 is found in ",4,12," but 1 is not. An id at
        // either end of the list without a surrounding comma is not matched.
        val isBlocked = blockedIds.contains(",${items[position].id},")
        if (isBlocked) {
            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before.
            recipeHolder.container.visibility = View.GONE
        } else {
            recipeHolder.container.visibility = View.VISIBLE
        }

        val title = TextFormatter.format(items[position].title.toString())
        val description = TextFormatter.format(items[position].description.toString().trim())

        recipeHolder.titleView.text = title
        recipeHolder.subtitleView.text = description

        Glide.with(activity).load(items[position].imageUrl).centerCrop().into(recipeHolder.thumbnail)

        recipeHolder.container.setOnClickListener(RecipeOpenListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_recipe_item, parent, false)
        return HomeRecipeViewHolder(view)
    }

    class HomeRecipeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayout = view.findViewById(R.id.main_container)
        val thumbnail: ImageView = view.findViewById(R.id.home_image)
        val titleView: TextView = view.findViewById(R.id.main_title)
        val subtitleView: TextView = view.findViewById(R.id.subtitle)
    }
}
