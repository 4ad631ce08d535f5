/*
 * Routes clicks from many screens through one listener: the view-click handler picks a branch by
 * actionId and casts target to the activity, adapter or dialog that branch expects, so each
 * pairing of id and target type must match or the cast throws ClassCastException. Branches open
 * settings, profile, video and search screens, show a video dialog, dismiss a dialog, give tap
 * feedback or go back. The separate four-argument onClick sends a video report and tells the user
 * the server's answer in a snackbar.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.SearchActivity
import com.dalnetra.library.FetchResultCoroutine
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.UserProfileActivity
import com.dalnetra.library.VideoGridActivity
import com.dalnetra.library.VideoPreviewActivity
import com.dalnetra.library.VideoSearchActivity
import com.dalnetra.library.aiassistant.AssistantActivity
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import util.HapticHandler

class DialogClickListener2 (val target: Any, val actionId: Int) : View.OnClickListener {

    /** For the report call alone; its click does nothing. */
    constructor(target: Any) : this(target, -1)

    /**
     * VideoPreviewActivity's report: the video (type, title, id) goes to the content server, and
     * a snackbar on parent thanks the user once the server has taken it.
     */
    fun onClick(type: String, title: String, id: String, parent: View) {
        val activity = target as VideoPreviewActivity
        // Only the title is URL-encoded; type and id go into the query as given. For example, the
        // title "Pasta & Beans" becomes "Pasta+%26+Beans", so its ampersand cannot split the
        // query.
        val reportUrl = "${activity.contentServer}${activity.getString(R.string.main)}/commoncodes/videoreport.php?type=$type&title=" +
                URLEncoder.encode(title, "UTF-8") + "&id=" + id
        // The fetch starts at once on the IO dispatcher, and because it runs in the activity's
        // lifecycleScope it is cancelled if the activity is destroyed.
        val report = activity.lifecycleScope.async(Dispatchers.IO) { FetchResultCoroutine(URL(reportUrl)).fetch() }
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Awaiting on Main lets the snackbar be shown from the UI thread; any reply whose text
            // lacks "success" counts as not taken and shows the fetch-failure label.
            val taken = report.await().toString().contains("success")
            Snackbar.make(parent, activity.getString(if (taken) R.string.thanks else R.string.internet_fetch_failed_label), Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                val activity = target as DetailActivity
                HapticHandler.tapFeedback(activity)
            }
            1 -> {
                val activity = target as android.app.Activity
                val alert = AlertDialog.Builder(activity)
                val factory = LayoutInflater.from(activity)
                // Inflating with a null root leaves the layout's own root layout params unused;
                // the dialog has no buttons, so it closes only by back or an outside tap.
                val textInput = factory.inflate(
                    R.layout.video_dialog,
                    null
                )
                alert.setView(textInput)
                alert.show()
            }
            2 -> {
                (target as Dialog).dismiss()
            }
            3 -> {
                val activity = target as HomeActivity
                activity.startActivity(
                    Intent(
                        activity,
                        SettingsActivity::class.java
                    )
                )
            }
            4 -> {
                val activity = target as MyRecipeDetailActivity
                val alert = AlertDialog.Builder(activity)
                val factory = LayoutInflater.from(activity)
                val textInput = factory.inflate(
                    R.layout.video_dialog,
                    null
                )
                alert.setView(textInput)
                alert.show()
            }
            5 -> {
                val adapter = target as SearchResultsAdapter
                val intent = Intent(adapter.activity, VideoSearchActivity::class.java)
                // The adapter's current query travels under the "search" extra key.
                intent.putExtra("search", adapter.query);
                adapter.activity.startActivity(intent)
            }
            6 -> {
                val adapter = target as StoryListAdapter
                val intent = Intent(adapter.activity, VideoGridActivity::class.java)
                adapter.activity.startActivity(intent)
            }
            7 -> {
                val activity = target as SettingsActivity
                activity.startActivity(
                    Intent(activity, UserProfileActivity::class.java)
                )
            }
            8 -> {
                (target as UserProfileActivity).onProfileButtonClick()
            }
            9 -> {
                val activity = target as VideoPreviewActivity
                       HapticHandler.tapFeedback(activity);
            }
            10 -> {
                val activity = target as AssistantActivity
                // Going through the dispatcher lets any registered back callbacks run before the
                // default back handling.
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
