/*
 * Binds recipe cards into a RecyclerView: each row shows a title, a byline, two text fields and an
 * image, and opens the recipe on click. Rows whose recipe id appears in a stored block list are
 * hidden rather than removed, so positions still match the recipes list. Preferences are read
 * once, when the adapter is created.
 */
package app.recipebook.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnetra.library.R
import config.PrefsFlags
import app.recipebook.text.TextFormatter

class RecipeListAdapter(val activity : Activity, private val context: Context, val recipes: ArrayList<RecipeCard>) : RecyclerView.Adapter<RecipeListAdapter.RecipeViewHolder?>() {

    /**
     * These values are read only at construction; later preference changes are not seen until a
     * new adapter is built.
     */
    private val sharedPref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    val locale: String? = sharedPref.getString("lang", "")
    /**
     * Expected to be a comma-wrapped list of recipe ids; the default is an empty string, so
     * nothing is blocked when the key is missing.
     */
    private val blockedList: String? = sharedPref.getString("blockedListRecipe", "")
    val contentServer = PrefsFlags.getString("content_server_new", "https://content.example/")

    override fun getItemCount(): Int {
        return recipes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_recipe_book, parent, false)
        return RecipeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {
        val recipeId = this.recipes[position].id.toString()
        // Wrapping the id in commas matches whole ids only: for ",12,7," id 2 gives ",2," and is
        // not found, while id 12 is found.
        val blockedId = ",$recipeId,"
        if (blockedList!!.contains(blockedId)) {
            // Both visibility states are set explicitly because recycled holders keep the state of
            // their previous row.
            holder.cardView.setVisibility(View.GONE)
        } else {
            holder.cardView.setVisibility(View.VISIBLE)
        }
        var title = this.recipes[position].title.toString()
        title = TextFormatter.format(title)
        holder.titleWidget.setText(title)
        // The calories value is shown followed by the "by" string, in that order.
        val author = this.recipes[position].calories
        val subText = context.getString(R.string.by)
        holder.categoryWidget.setText("$author $subText")
        val club = this.recipes[position].duration
        // A null duration passes null through, which clears any text left by a recycled holder.
        val customText: String? = if (club != null) club.trim().toString() else null
        holder.ratingWidget.setText(customText)
        // favCount goes into the time field as-is; a null value clears the text.
        var timingText = this.recipes[position].favCount
        holder.timeWidget.setText(timingText)
        val url = this.recipes[position].imageUrl
        // Glide crops the image to fill the view and ties the load to the activity's lifecycle.
        val requestBuilder = Glide.with(activity).load(url).centerCrop()
        requestBuilder.into(holder.imageWidget)
        // A new listener is made on each bind, so it always carries the current position; 1 is
        // passed as its action code.
        holder.cardView.setOnClickListener(RecipeClickListener2(this, position,1))
    }

    /**
     * Looks up the row's views once per inflated layout so that binds avoid repeated findViewById
     * calls.
     */
    class RecipeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = itemView.findViewById(R.id.recipe_card_view)
        val imageWidget: ImageView = itemView.findViewById(R.id.recipe_image_view)
        val titleWidget: TextView = itemView.findViewById(R.id.recipe_title_view)
        val categoryWidget: TextView = itemView.findViewById(R.id.recipe_category_view)
        val ratingWidget: TextView = itemView.findViewById(R.id.recipe_rating_view)
        val timeWidget: TextView = itemView.findViewById(R.id.recipe_time_view)
    }
}
