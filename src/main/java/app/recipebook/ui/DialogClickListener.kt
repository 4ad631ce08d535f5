package app.recipebook.ui

import android.content.DialogInterface
import android.content.Intent
import com.applovin.impl.c2
import com.applovin.impl.f3
import com.dalnetra.library.GridActivity
import com.dalnetra.library.VideosActivity

/**
 * One dialog click handler for several dialogs. kind decides what target is cast to, so a target
 * that doesn't match its kind throws ClassCastException.
 */
class DialogClickListener(
    private val target: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as GridActivity
                // Restarts the grid as a fresh instance with the same url, pageTitle, sortable and
                // paging extras. finish() only schedules the close, so startActivity still runs
                // from this activity.
                activity.finish()
                val intent = Intent(activity, GridActivity::class.java)
                intent.putExtra("url", activity.urlRealString)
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
            // Kinds 2, 3 and everything else pass the click on unchanged to the target's own
            // handler.
            2 -> c2.d(target as c2, dialog, which)
            3 -> f3.e(target as f3, dialog, which)
            else -> com.vungle.ads.internal.presenter.e.a(
                target as com.vungle.ads.internal.presenter.e, dialog, which
            )
        }
    }
}
