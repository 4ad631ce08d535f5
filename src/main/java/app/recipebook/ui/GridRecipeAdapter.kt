/*
 * Binds RecipeCard items to card rows for GridActivity. The language, a blocked-recipe list and
 * the content server URL are read once, when the adapter is built, so later preference changes are
 * not seen until a new adapter is created. Each bind hides the card if its id is in the blocked
 * list, fills in title, calories, duration and favourite count, loads the image with Glide, and
 * attaches a RecipeClickListener carrying this adapter and the position.
 */
package app.recipebook.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import config.PrefsFlags
import app.recipebook.text.formatTitle
import com.bumptech.glide.Glide
import com.dalnetra.library.GridActivity
import com.dalnetra.library.R

/** Adapter for the recipe result list in GridActivity. */
class GridRecipeAdapter(
    @JvmField val activity: GridActivity,
    val hostActivity: GridActivity,
    @JvmField val items: ArrayList<RecipeCard>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField val languageId: String?
    val blockedRecipes: String?
    @JvmField val serverUrl: String

    /**
     * Both SharedPreferences reads fall back to an empty string when the key is missing.
     */
    init {
        val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        languageId = prefs.getString("lang", "")
        blockedRecipes = prefs.getString("blockedListRecipe", "")
        serverUrl = PrefsFlags.getString("content_server_new", "https://content.example/")
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.grid_list_result_layout, parent, false)
        return GridViewHolder(inflateView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val rvViewHolder = viewHolder as GridViewHolder

        // The id is wrapped in commas so that only whole entries match. With the list ",12,45,",
        // id 12 matches but ids 1 and 4 do not. The stored list must begin and end with a comma
        // for its first and last ids to match.
        val blocked = blockedRecipes!!.contains("," + items.get(position).id + ",", false)

        if (blocked) {
            // GONE is used so blocked rows take no space. The else branch resets recycled holders
            // that were hidden for an earlier item.
            rvViewHolder.cardView.visibility = View.GONE
        } else {
            rvViewHolder.cardView.visibility = View.VISIBLE
        }

        // toString turns a null title into the text null before formatting.
        val title = items.get(position).title.toString()
        rvViewHolder.titleText.text = title.formatTitle()
        val calories = items.get(position).calories
        // The calories are shown with the recipe_time string appended.
        rvViewHolder.detailText.text = calories + " " + hostActivity.getString(R.string.recipe_time)
        val duration = items.get(position).duration
        if (duration != null) {
            rvViewHolder.extraText.text = duration.trim()
        } else {
            // The duration is cleared explicitly so a recycled row does not keep the previous
            // item's duration.
            rvViewHolder.extraText.text = null
        }

        val favCount = items.get(position).favCount
        rvViewHolder.footerText.text = favCount

        val titleImage = items.get(position).imageUrl
        val requestManager = Glide.with(activity)
        requestManager.load(titleImage)
            .centerCrop()
            .into(rvViewHolder.imageView)

        // A new listener is created on every bind, carrying the current position and kind 0.
        val clickListener = RecipeClickListener(rvViewHolder, this, position, 0)
        rvViewHolder.cardView.setOnClickListener(clickListener)
    }

    /** Holds one recipe row. */
    class GridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val cardView: CardView = itemView.findViewById(R.id.card_view)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val titleText: TextView = itemView.findViewById(R.id.tv_event_title)
        val detailText: TextView = itemView.findViewById(R.id.tv_event_url)
        val extraText: TextView = itemView.findViewById(R.id.tv_event_time)
        val footerText: TextView = itemView.findViewById(R.id.tv_event_category)
    }
}
