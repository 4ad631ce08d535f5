/*
 * Binds a story list in which any item whose storyUrl is "-" becomes a section row instead of a
 * story card. Story rows get the same block filtering and binding as CompactStoryAdapter, with
 * both block lists read from preferences once, at construction. The section row nests a horizontal
 * RecyclerView backed by a fresh CompactStoryAdapter over recommendedStories. That section is
 * collapsed when the recommended list is empty.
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
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.text.TextFormatter
import com.bumptech.glide.Glide

class StoryListAdapter(
    val activity: AppCompatActivity,
    val context: AppCompatActivity,
    val stories: ArrayList<StoryItem>,
    val recommendedStories: ArrayList<StoryItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These lists are read once in init, and matching works as in CompactStoryAdapter: the value
     * must appear wrapped in pipes.
     */
    val blockedVideos: String?
    val blockedChannels: String?

    init {
        val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        blockedVideos = prefs.getString("blockedListVideo", "")
        blockedChannels = prefs.getString("blockedListChannel", "")
    }

    /**
     * Section marker items are counted too, so every position maps directly onto stories.
     */
    override fun getItemCount(): Int {
        return stories.size
    }

    override fun getItemViewType(position: Int): Int {
        // Uses an exact, case-sensitive match on "-": type 1 marks the section row and 0 marks any
        // other story.
        return if (stories[position].storyUrl.equals("-", false)) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // Type 0 inflates the story card layout and any other type the section layout. The casts
        // in onBindViewHolder rely on this pairing.
        if (type == 0) {
            val view = LayoutInflater.from(parent.context).inflate(2131558533, parent, false)
            return StoryViewHolder(view!!)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(2131558535, parent, false)
            return SectionViewHolder(view!!)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == 0) {
            val recipeHolder = holder as StoryViewHolder
            
            // Filter check using pre-calculated blocked lists
            val isBlocked = blockedVideos!!.contains("|" + stories[position].storyUrl + "|", false) ||
                           blockedChannels!!.contains("|" + stories[position].channelName + "|", false)
            
            // A blocked row still holds its position and is still bound; only its card collapses.
            recipeHolder.container.setVisibility(if (isBlocked) View.GONE else View.VISIBLE)

            val title = TextFormatter.format(stories[position].title)
            val name = TextFormatter.format(stories[position].channelName)

            recipeHolder.title.text = title
            recipeHolder.channelName.text = name
            
            Glide.with(activity)
                .load(stories[position].storyImageUrl)
                .centerCrop().into(recipeHolder.thumbnail)

            // Visibility is set in both branches because holders are reused, so a card hidden for
            // one row would otherwise stay hidden for the next. Only an empty string hides the
            // card; a null URL takes the else branch.
            if (stories[position].channelImageUrl == "") {
                recipeHolder.channelImageCard.visibility = View.GONE
            } else {
                recipeHolder.channelImageCard.visibility = View.VISIBLE
                Glide.with(activity)
                    .load(stories[position].channelImageUrl)
                    .centerCrop().into(recipeHolder.channelImage)
            }

            // Each bind creates a new listener carrying the position being bound.
            recipeHolder.container.setOnClickListener(ItemClickListener2(position, 1, this))
        } else if (viewType == 1) {
            val recipeHolder = holder as SectionViewHolder
            val typedValue = TypedValue()
            // The resolved attribute's raw data integer is placed as-is into the font color of the
            // subtitle built below.
            context.theme.resolveAttribute(2130969691, typedValue, true)
            val colorSecondaryVariantInt = typedValue.data

            // The card is collapsed when there are no recommended stories, though the nested list
            // below is still set up.
            recipeHolder.sectionCard.setVisibility(if (recommendedStories.isEmpty() == false) View.VISIBLE else View.GONE)

            val trendingNow = context.getString(2131952238)
            val popularRecipes = context.getString(2131952236)
            val htmlCode = "$trendingNow<br><font color='$colorSecondaryVariantInt'><small>$popularRecipes</small></font>"
            // Flag 0 selects legacy mode; the <br> puts the smaller subtitle on its own line.
            val sectionTitle = HtmlCompat.fromHtml(htmlCode, 0)
            recipeHolder.sectionTitle.text = sectionTitle

            // Each bind of the section row builds a new layout manager and a new
            // CompactStoryAdapter, which rereads the block lists. Passing layoutType 0 keeps
            // channel images visible in the nested list.
            val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recipeHolder.recyclerView.setLayoutManager(manager)
            recipeHolder.recyclerView.setAdapter(
                CompactStoryAdapter(activity, context, 0, recommendedStories)
            )

            // The more button gets a listener that holds this adapter and the code 6.
            recipeHolder.moreButton.setOnClickListener(DialogClickListener2(this, 6))
        }
    }

    /**
     * Holds the section row's card, title, more button and nested list, each looked up once per
     * holder.
     */
    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sectionCard: CardView = view.findViewById(2131362914)

        init {
            val layout: LinearLayout = view.findViewById(2131362207)
        }

        val recyclerView: RecyclerView = view.findViewById(2131362915)
        val sectionTitle: TextView = view.findViewById(2131362599)
        val moreButton: TextView = view.findViewById(2131362600)
    }

    /**
     * Uses the same view ids as CompactStoryAdapter's holder, but reads the container here as a
     * CardView.
     */
    class StoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: CardView = view.findViewById(2131362913)
        val thumbnail: ImageView = view.findViewById(2131362918)
        val channelImage: ImageView = view.findViewById(2131362007)
        val channelName: TextView = view.findViewById(2131362011)
        val title: TextView = view.findViewById(2131362753)
        val channelImageCard: CardView = view.findViewById(2131362008)
    }
}
