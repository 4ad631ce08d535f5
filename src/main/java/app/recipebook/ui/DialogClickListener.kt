/*
 * Restarts a screen from a dialog button by finishing the current activity and starting a fresh
 * instance of the same class. Which button was pressed is ignored, and kinds other than 0 and 1 do
 * nothing.
 */
package app.recipebook.ui

import android.content.DialogInterface
import android.content.Intent
import com.dalnetra.library.GridActivity
import com.dalnetra.library.VideosActivity

class DialogClickListener(
    private val target: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as GridActivity
                activity.finish()
                val intent = Intent(activity, GridActivity::class.java)
                // The grid's url, title, sortable and paging values are copied over, so the new
                // instance loads the same page.
                intent.putExtra("url", activity.baseUrl)
                intent.putExtra("pageTitle", activity.pageTitle)
                intent.putExtra("sortable", activity.sortable)
                intent.putExtra("paging", activity.paging)
                activity.startActivity(intent)
            }
            1 -> {
                val activity = target as VideosActivity
                activity.finish()
                activity.startActivity(Intent(activity, VideosActivity::class.java))
            }
        }
    }
}
