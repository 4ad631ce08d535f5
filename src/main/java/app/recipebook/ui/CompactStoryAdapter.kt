/*
 * Binds a list of StoryItem rows. Each row shows the story thumbnail, the formatted title and
 * channel name, and the channel image when layoutType allows it. The blocked video and channel
 * lists are read from preferences once, at construction, and checked on every bind. A matching row
 * is collapsed but not removed from the count. StoryListAdapter builds one of these for its
 * recommended section and passes layoutType 0.
 */
package app.recipebook.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.text.TextFormatter
import com.bumptech.glide.Glide

/**
 * Adapter used to show a compact list of stories.
 */
class CompactStoryAdapter(
    val activity: AppCompatActivity, context: AppCompatActivity,
    val layoutType: Int, val stories: ArrayList<StoryItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both lists are read once in init, so preference changes made later are seen only by a new
     * adapter. A match needs the value wrapped in pipes, e.g. "|abc|" inside the stored string.
     */
    val blockedVideos: String?
    val blockedChannels: String?

    init {
        val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        blockedVideos = prefs.getString("blockedListVideo", "")
        blockedChannels = prefs.getString("blockedListChannel", "")
    }

    override fun getItemCount(): Int {
        return stories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558534, parent, false)
        return CompactStoryViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates CompactStoryViewHolder.
        val recipeHolder = holder as CompactStoryViewHolder
        
        // Filter check using pre-calculated blocked lists
        val isBlocked = blockedVideos!!.contains("|" + stories[position].storyUrl + "|", false) ||
                       blockedChannels!!.contains("|" + stories[position].channelName + "|", false)
        
        // Blocked rows keep their position and are still bound below; GONE only collapses them.
        // The match is case-sensitive: "|a|b|" hides storyUrl b but not B. A null channel name is
        // searched as "|null|".
        recipeHolder.container.setVisibility(if (isBlocked) View.GONE else View.VISIBLE)

        val title = TextFormatter.format(stories[position].title)
        val name = TextFormatter.format(stories[position].channelName)

        recipeHolder.title.text = title
        recipeHolder.channelName.text = name

        Glide.with(activity)
            .load(stories[position].storyImageUrl)
            .centerCrop().into(recipeHolder.thumbnail)

        // layoutType is fixed for the adapter's lifetime, so a reused holder never needs its
        // channel card reset to VISIBLE.
        if (layoutType == 1) {
            recipeHolder.channelImageCard.setVisibility(View.GONE)
        } else {
            Glide.with(activity)
                .load(stories[position].channelImageUrl)
                .centerCrop().into(recipeHolder.channelImage)
        }

        // Each bind makes a new listener that carries the position being bound.
        recipeHolder.container.setOnClickListener(AdapterClickListener(this, position, 1))
    }

    /**
     * Looks up the row views once per holder so later binds reuse them. The container is read as a
     * RelativeLayout here, while StoryListAdapter reads the same id as a CardView.
     */
    class CompactStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: RelativeLayout = view.findViewById(2131362913)
        val thumbnail: ImageView = view.findViewById(2131362918)
        val channelImage: ImageView = view.findViewById(2131362007)
        val channelName: TextView = view.findViewById(2131362011)
        val title: TextView = view.findViewById(2131362753)
        val channelImageCard: CardView = view.findViewById(2131362008)
    }
}
