/*
 * Binds one flat list in which header rows and recipe cards share positions. The four section
 * sizes decide where the five headers fall. getItemViewType marks those positions,
 * onCreateViewHolder inflates a card or a header layout by that type, and onBindViewHolder fills
 * cards from list and headers from fixed strings. The language, region and content server values
 * are read once, when the adapter is built.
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
import app.recipebook.text.TextFormatter
import com.bumptech.glide.Glide
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity
import config.PrefsFlags

/**
 * Lists the store recipes as cards, with a header row before each section.
 */
class RecipeStoreAdapter(val activity: RecipeStoreActivity, val context: RecipeStoreActivity, val list: ArrayList<RecipeImageItem>, val section1Size: Int, val section2Size: Int, val section3Size: Int, val section4Size: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once in init from the "pref" file; an empty string if never saved.
     */
    val currentLang: String?
    val currentRegion: String?

    init {
        val sharedPref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        currentLang = sharedPref.getString("lang", "")
        currentRegion = sharedPref.getString("region", "")
    }

    /**
     * Read from PrefsFlags when the adapter is built, with the given address as the fallback.
     */
    val contentServer = PrefsFlags.getString("content_server_new", "https://content-server.example/")
    val storeActivity: RecipeStoreActivity = activity

    class RecipeItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.img_item_photo)
        val title: TextView = view.findViewById(R.id.tv_item_name)
        val card: CardView = view.findViewById(R.id.card_view)
    }

    class SectionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.item_label)
    }

    /**
     * Headers are counted too, so list must hold an entry at each header position; header binding
     * never reads those entries.
     */
    override fun getItemCount() = list.size

    /**
     * Header k sits after the earlier sections plus the k headers before it. With sizes 3, 2, 4
     * and 5 the headers fall at 0, 4, 7, 12 and 18, and the last section runs from 19 to the end
     * of list. No size is passed for that last section.
     */
    override fun getItemViewType(position: Int) =
        if (position == 0 || position == section1Size + 1 || position == section1Size + section2Size + 2 ||
            position == section1Size + section2Size + section3Size + 3 || position == section1Size + section2Size + section3Size + section4Size + 4
        ) {
            1 // Header items
        } else {
            0 // Recipe items
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            0 -> with(holder as RecipeItemViewHolder) {
                // The title passes through TextFormatter before display; the image is scaled by
                // Glide to fit inside the view.
                val name = TextFormatter.format(list[position].title)
                title.text = name
                Glide.with(activity).load(list[position].imageSource)
                    .fitCenter()
                    .into(image)

                with(card) {
                    // Both listeners get this adapter and the bound position, so they act on
                    // list[position].
                    setOnLongClickListener(RecipeLongClickListener(this@RecipeStoreAdapter, position))
                    setOnClickListener(RecipeChooseListener(this@RecipeStoreAdapter, position))
                }
            }
            1 -> with(holder as SectionHeaderViewHolder) {
                // These cases repeat the offsets in getItemViewType; changing a section layout
                // means changing both places.
                label.text = when (position){
                    0 -> {
                        context.getString(R.string.uibook)
                    }
                    section1Size + 1 -> {
                        context.getString(R.string.recipestore_Kitchento_section)
                    }
                    section1Size + section2Size + 2 -> {
                        context.getString(R.string.recipestore_Soto_section)
                    }
                    section1Size + section2Size + section3Size + 3 -> {
                        context.getString(R.string.recipestore_essencia_section)
                    }
                    section1Size + section2Size + section3Size + section4Size + 4 -> {
                        context.getString(R.string.recipestore_in1_section)
                    }
                    else -> {
                        ""
                    }
                }
            }
        }

    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Type 0 gets a card; every other type gets a header.
        return when(viewType) {
            0 -> with(parent) {
                // attachToRoot is false because RecyclerView attaches the row itself.
                val view = LayoutInflater.from(context).inflate(R.layout.item_catalog_card, this, false)
                RecipeItemViewHolder(view)
            }
            else -> with(parent) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_catalog_section_header, this, false)
                SectionHeaderViewHolder(view)
            }
        }
    }
}
