/*
 * Shows ThumbnailInfo items as category cards on the home screen, each with a formatted title and
 * an image loaded by Glide. Language, region and the content server URL are read once, when the
 * adapter is built, and kept in public fields. CategoryClickListener reads those fields from this
 * adapter when a card is tapped, to build its grid URL. Each bind creates a listener holding the
 * holder, this adapter and the bound position.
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
import app.recipebook.text.formatTitle
import com.bumptech.glide.Glide
import config.PrefsFlags
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R

/** Recipe category cards on the home screen. */
class HomeCategoryAdapter(
    val activity: HomeActivity, hostActivity: HomeActivity,
    val items: ArrayList<ThumbnailInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * CategoryClickListener reads this as the first part of the grid URL.
     */
    val serverUrl: String
    /**
     * lang and region both default to an empty string when unset, and then appear empty in the
     * category query.
     */
    val lang: String?
    val region: String?

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = itemView.findViewById(R.id.card_category)
        val imageView: ImageView = itemView.findViewById(R.id.li_cat_imageView)
        val titleText: TextView = itemView.findViewById(R.id.li_category_title)
    }

    init {
        val prefRecipeCategoryWindow = activity.getSharedPreferences("pref",
            Context.MODE_PRIVATE)
        lang = prefRecipeCategoryWindow.getString("lang", "")
        region = prefRecipeCategoryWindow.getString("region", "")

        val serverKey = "content_server_new"
        val elementName = PrefsFlags.getString(serverKey, "https://content.example/")
        serverUrl = elementName
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.home_page_recipe_category_card, parent, false)
        return CategoryViewHolder(inflateView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val rvViewHolder = viewHolder as CategoryViewHolder
        val items1 = items;

        // The card title comes from the description, not from the name; the name is what goes into
        // the URL. A null description is shown as the text null.
        val categoryTitle = items[position].description.toString()
        val formattedCategoryTitle = categoryTitle.formatTitle()
        rvViewHolder.titleText.text = formattedCategoryTitle

        val titleImage = items1[position].imageUrl
        val requestManager = Glide.with(activity)
        requestManager.load(titleImage)
            .centerCrop()
            .into(rvViewHolder.imageView)

        // The position is captured at bind time, and the listener reads items at that index when
        // the card is tapped.
        val sCategoryClickListener = CategoryClickListener(
            holder = rvViewHolder,
            adapter = this,
            position = position
        )
        rvViewHolder.cardView.setOnClickListener(sCategoryClickListener)
    }

}
