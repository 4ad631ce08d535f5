/*
 * Handles taps on rows of two adapters, chosen by kind. Kind 0 removes the tapped entry from the
 * owning activity's bottom list and hides the container and the find button once that list is
 * empty. Any other kind opens VideoPreviewActivity for the tapped story. The adapter has to match
 * kind, or the cast throws ClassCastException.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalnetra.library.VideoPreviewActivity

class AdapterClickListener(private val adapter: RecyclerView.Adapter<*>, private val position: Int,
                           private val kind: Int,
): View.OnClickListener {
    override fun onClick(v: View) {
        when(kind) {
            0 -> with(adapter as RecipeAdapter) {
                // position is the index captured when the listener was made; removeAt throws if
                // the list has since become shorter than that.
                activity.bottomItems.removeAt(position)
                // The whole list is redrawn because every row after the removed one shifts down by
                // one.
                activity.bottomAdapter.notifyDataSetChanged()
                if(activity.bottomItems.isEmpty()) {
                    activity.containerLayout.visibility = View.GONE
                    activity.find_recipe.visibility = View.GONE
                }
            }
            else -> with(adapter as CompactStoryAdapter) {
                // The extra keys, including the spelling "auther", must be the ones the preview
                // screen reads.
                Intent(activity, VideoPreviewActivity::class.java).also { storyIntent ->
                    storyIntent.putExtra("storyurl", stories[position].storyUrl)
                    storyIntent.putExtra("storyimgurl", stories[position].storyImageUrl)
                    storyIntent.putExtra("auther", stories[position].channelName)
                    storyIntent.putExtra("autherimg", stories[position].channelImageUrl)
                    storyIntent.putExtra("storytitle", stories[position].title)
                    activity.startActivity(storyIntent)
                }
            }
        }

    }
}
