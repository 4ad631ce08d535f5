package listener

import android.content.Intent
import android.view.View
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.VideosBookmarkedActivity

/**
 * kind 6: the videos tab of the bookmarked screen, which is the list already shown: it goes back to
 * the top of the list. kind 7: its recipes tab, which opens the bookmarked recipes.
 */
class ClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            6 -> (target as VideosBookmarkedActivity).recyclerVideos.smoothScrollToPosition(0)
            7 -> (target as VideosBookmarkedActivity).startActivity(Intent(target, FavoritesActivity::class.java))
        }
    }
}
