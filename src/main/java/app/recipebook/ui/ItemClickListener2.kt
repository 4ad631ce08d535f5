/*
 * Routes a click on a list item by kind. Kind 0 treats source as a HomeActivity and opens the
 * recipe detail screen for userPhotos[position]. Any other kind treats source as a
 * StoryListAdapter and opens the video preview for stories[position]. The source is cast with as,
 * so a kind that does not match the source throws ClassCastException when clicked. The position is
 * fixed when the listener is constructed.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.VideoPreviewActivity

class ItemClickListener2(
    private val position: Int,
    private val kind: Int,
    private val source: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {

        when (kind) {

            0 -> {
                val homeActivity = source as HomeActivity

                // The item's title is used as the recipe id, both in the query string and in the
                // "id" extra; the language is also sent both ways.
                val url = homeActivity.contentServerUrl +
                        homeActivity.getString(R.string.recipephp_path) +
                        "/commoncodes/recipedetails.php?id=" +
                        homeActivity.userPhotos[position].title +
                        "&lang=" +
                        homeActivity.language

                val intent = Intent(homeActivity, DetailActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("id", homeActivity.userPhotos[position].title)
                intent.putExtra("lang", homeActivity.language)
                intent.putExtra("pageTitle", "")
                homeActivity.startActivity(intent)
            }

            else -> {
                val storyAdapter = source as StoryListAdapter

                val intent = Intent(
                    storyAdapter.activity,
                    VideoPreviewActivity::class.java
                )
                // Intent extras are looked up by key, so these five names, spelled exactly as
                // here, are what the receiving screen can read.
                intent.putExtra(
                    "storyurl",
                    storyAdapter.stories[position].storyUrl
                )
                intent.putExtra(
                    "storyimgurl",
                    storyAdapter.stories[position].storyImageUrl
                )
                intent.putExtra(
                    "auther",
                    storyAdapter.stories[position].channelName
                )
                intent.putExtra(
                    "autherimg",
                    storyAdapter.stories[position].channelImageUrl
                )
                intent.putExtra(
                    "storytitle",
                    storyAdapter.stories[position].title
                )

                storyAdapter.activity.startActivity(intent)
            }
        }
    }
}
