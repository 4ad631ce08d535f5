/*
 * Shows each ListItemData in a grid cell, with its name passed through TextFormatter as the title
 * and its url loaded by Glide. The list is held by reference, so getItemCount reports its current
 * size. Each bind gives the card a RecipeClickListener that carries the holder, this adapter and
 * the bound position.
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
import app.recipebook.text.TextFormatter
import com.bumptech.glide.Glide
import com.dalnetra.library.R
import config.PrefsFlags

class RecipeAdapter2(
    @JvmField val activity: Activity,
    @JvmField val context: Context,
    @JvmField val items: ArrayList<ListItemData>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        activity.getSharedPreferences("pref", 0)
    }

    /**
     * The content server is read from PrefsFlags once, when the adapter is built, and falls back
     * to the given default when no value is stored.
     */
    @JvmField val contentServerUrl: String = PrefsFlags.getString(
        "content_server_new",
        "https://content.example/"
    )

    class RecipeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val card: CardView = view.findViewById(R.id.card)
        val image: ImageView = view.findViewById(R.id.image)
        val titleView: TextView = view.findViewById(R.id.title)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast works because onCreateViewHolder is the only source of holders and it returns
        // a RecipeViewHolder for every view type.
        val thisHolder = holder as RecipeViewHolder
        val title= TextFormatter.format(items[position].name)
        thisHolder.titleView.text = title
        Glide.with(activity)
            .load(items[position].url)
            .centerCrop()
            .into(thisHolder.image)
        // A new listener is set on every bind, replacing the one left on a recycled card by its
        // previous item.
        thisHolder.card.setOnClickListener(
            RecipeClickListener(
                thisHolder,
                this,
                position,
                1
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.grid_cell_layout, parent, false)
        return RecipeViewHolder(itemView)
    }
}
