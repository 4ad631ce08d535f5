/*
 * Builds search results from recipes, where a RecipeCard whose id is exactly "top" becomes a
 * header row and every other card becomes a recipe row. getItemViewType gives 1 for the header and
 * 0 otherwise. onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * holder by that same type. The header holds a horizontal list of videos. The count comes only
 * from recipes, so the videos appear only when recipes contains a "top" entry. Preferences are
 * read once, at construction.
 */
package app.recipebook.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnetra.library.R
import com.dalnetra.library.SearchActivity
import app.recipebook.text.TextFormatter
import config.PrefsFlags

class SearchResultsAdapter(
    val activity: SearchActivity,
    val host: SearchActivity,
    val query: String,
    val videos: ArrayList<StoryItem>,
    val recipes: ArrayList<RecipeCard>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val language: String?
    val blockedRecipes: String?
    val contentServer: String

    init {
        val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        language = prefs.getString("lang", "")
        blockedRecipes = prefs.getString("blockedListRecipe", "")
        contentServer = PrefsFlags.getString("content_server_new", "https://content.recipes.example/")
    }

    override fun getItemCount(): Int = recipes.size

    override fun getItemViewType(position: Int): Int {
        // The false argument makes this a case-sensitive match, so "Top" is treated as a recipe
        // row.
        if (recipes[position].id.equals("top", false)) {
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        when (viewType) {
            0 -> {
                val recipeHolder = holder as RecipeResultViewHolder

                val blockedIds = blockedRecipes!!
                // Ids are matched wrapped in commas, as in ",4,12,". A hidden card still occupies
                // its position, and visibility is reset on each bind because holders are recycled.
                val isBlocked = blockedIds.contains(",${recipes[position].id},")
                if (isBlocked) {
                    recipeHolder.card.visibility = View.GONE
                } else {
                    recipeHolder.card.visibility = View.VISIBLE
                }

                val title = TextFormatter.format(recipes[position].title.toString())
                recipeHolder.titleView.text = title

                // The calories value is followed by a space and the months6 string. duration fills
                // the description and favCount fills the tag, and a null duration leaves that view
                // empty.
                val dateText = recipes[position].calories + " " + host.getString(R.string.months6)
                recipeHolder.timeView.text = dateText

                val description = recipes[position].duration?.trim()
                recipeHolder.descriptionView.text = description

                val category = recipes[position].favCount
                recipeHolder.tagView.text = category

                Glide.with(activity).load(recipes[position].imageUrl).centerCrop().into(recipeHolder.thumbnail)

                // The listener receives the holder, this adapter and the bound position.
                recipeHolder.card.setOnClickListener(
                    SearchResultClickListener(recipeHolder, this, position)
                )
            }
            1 -> {
                val storiesHolder = holder as VideosHeaderViewHolder

                // The header card is hidden when there are no videos.
                if (videos.size == 0) {
                    storiesHolder.card.visibility = View.GONE
                } else {
                    storiesHolder.card.visibility = View.VISIBLE
                }

                // This branch runs only for the header, so a size of 1 means no recipe rows follow
                // and the more link is hidden.
                if (recipes.size == 1) {
                    storiesHolder.moreView.visibility = View.GONE
                } else {
                    storiesHolder.moreView.visibility = View.VISIBLE
                }

                val typedValue = TypedValue()
                // typedValue.data is an Int, so it is written into the font tag in decimal form.
                // For example, a value of -16777216 appears exactly like that.
                host.theme.resolveAttribute(R.attr.mayText, typedValue, true)

                val headerText = host.getString(R.string.searchheader) +
                        "<br>" +
                        "<font color='" + typedValue.data + "'><small>" +
                        host.getString(R.string.searchheader2) +
                        "</small></font>"

                // The header is two lines joined by <br>, the second one small and colored. The
                // flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY.
                storiesHolder.titleView.text = HtmlCompat.fromHtml(headerText, 0)
                storiesHolder.moreView.text = HtmlCompat.fromHtml(
                    "<u>" + host.getString(R.string.more) + "</u>", 0
                )

                // A new layout manager and a new CompactStoryAdapter over videos are set on every
                // bind of the header.
                val layoutManager = LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false)
                storiesHolder.videoList.setLayoutManager(layoutManager)
                storiesHolder.videoList.setAdapter(
                    CompactStoryAdapter(activity, host, 1, videos)
                )

                // Only the subtitle view gets a listener here, DialogClickListener2 with 5, while
                // moreView gets none in this bind.
                storiesHolder.subtitleView.setOnClickListener(DialogClickListener2(this, 5))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than 0 gets the story_container header layout.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_recipe_thumb, parent, false)
                RecipeResultViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.story_container, parent, false)
                VideosHeaderViewHolder(view)
            }
        }
    }

    class VideosHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val headerContainer: LinearLayout = view.findViewById(R.id.searchcontainer)
        val videoList: RecyclerView = view.findViewById(R.id.rv)
        val titleView: TextView = view.findViewById(R.id.ob1)
        val subtitleView: TextView = view.findViewById(R.id.ob2)
        val moreView: TextView = view.findViewById(R.id.star2)
        val card: CardView = view.findViewById(R.id.card)
    }

    class RecipeResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: CardView = view.findViewById(R.id.recipe_card)
        val thumbnail: ImageView = view.findViewById(R.id.search_image)
        val titleView: TextView = view.findViewById(R.id.search_title_text)
        val timeView: TextView = view.findViewById(R.id.search_time)
        val descriptionView: TextView = view.findViewById(R.id.search_descr)
        val tagView: TextView = view.findViewById(R.id.search_category)
    }
}
