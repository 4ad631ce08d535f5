/*
 * Retry button handler that closes the current detail screen and starts a new one with the same
 * url, id, page title and language extras.
 */
package app.recipebook.ui

import android.content.DialogInterface
import android.content.Intent
import com.dalnetra.library.DetailActivity
import java.net.URL

class RetryClickListener(
    private val activity: DetailActivity,
    private val url: URL?,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
                activity.finish()
                val intent =
                    Intent(activity, DetailActivity::class.java)
                // A null url is passed as the text "null", because Kotlin's toString on a null
                // reference returns that.
                intent.putExtra("url", url.toString())
                intent.putExtra("id", activity.id)
                intent.putExtra("pageTitle", activity.pageTitle)
                intent.putExtra("lang", activity.lang)
                activity.startActivity(intent)
            }
}
