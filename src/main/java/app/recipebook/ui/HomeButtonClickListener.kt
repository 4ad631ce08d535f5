/*
 * Opens one of two screens from a home button. Kind 0 starts the assistant screen. Any other kind
 * opens a grid screen with a recommendation URL built from the activity's server, device id,
 * language and region.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import com.dalnetra.library.GridActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.aiassistant.AssistantActivity

class HomeButtonClickListener(
    private val activity: HomeActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                activity.startActivity(
                    Intent(activity, AssistantActivity::class.java)
                )
            }

            else -> {
                // Kinds 1 and 5 both take this branch; the values are appended to the query as
                // they are stored on the activity.
                val url = activity.contentServerUrl + "hbrecipesvideos/recommendgrid.php?userid=" +
                        activity.androidId + "&lang=" + activity.language + "&region=" + activity.region

                val intent = Intent(activity, GridActivity::class.java)
                // The grid screen gets the URL, a localized title and "sortable" set to "no" as
                // string extras.
                intent.putExtra("url", url)
                intent.putExtra("pageTitle", activity.getString(R.string.web_recommend))
                intent.putExtra("sortable", "no")
                activity.startActivity(intent)
            }
        }
    }
}
