package listener

import android.view.View
import com.dalnetra.library.VideosBookmarkedActivity

/**
 * kind 6: the videos tab of the bookmarked screen, which is the list already shown: it goes back to
 * the top of the list.
 */
class ClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            6 -> (target as VideosBookmarkedActivity).recyclerVideos.smoothScrollToPosition(0)
        }
    }
}
