/*
 * Runs one of five click actions chosen by the integer kind, casting target to the activity that
 * action needs. A target of the wrong type for its kind makes the cast throw ClassCastException,
 * and any kind outside 0 to 4 does nothing. Kind 0 opens the image-only media picker, 1 builds and
 * shows a full-screen video dialog on HomeActivity, 2 and 4 start other activities, and 3 shows
 * the rate dialog.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.VideoPreviewActivity
import com.dalnetra.library.VideosBookmarkedActivity
import com.zipoapps.premiumhelper.PremiumHelper
import kotlin.jvm.internal.Ref
import com.dalnetra.library.R

/** Click listener dispatched by an `int` selector. */
class ActionClickListener4(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val activity = target as AddMyRecipeActivity
                // Hiding the "or" label and URL field leaves the picked image as the only image
                // source offered while the picker is open.
                activity.orText.visibility = View.GONE
                activity.editUrl.visibility = View.GONE
                val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                activity.pickMediaLauncher.launch(request)
            }

            1 -> {
                // The dialog is held in a shared reference so the navigation listeners can reach it
                val dialog = Ref.ObjectRef<Dialog>()
                val activity = target as HomeActivity
                // Only a themeMode of exactly 1 gets the black theme; every other value, 0
                // included, falls through to the light theme.
                if (activity.themeMode == 1) {
                    dialog.element = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                } else {
                    dialog.element = Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                }
                // requestWindowFeature has to run before setContentView, since Android rejects
                // feature requests once content has been added.
                dialog.element.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.element.setContentView(R.layout.dialog_layout)
                // The views are stored on the activity itself, so the activity's own code reaches
                // this dialog's views through these fields.
                activity.autherImage = dialog.element.findViewById<ImageView>(R.id.authorimage)
                activity.autherName = dialog.element.findViewById<TextView>(R.id.authorname)
                activity.videoImage = dialog.element.findViewById<ImageView>(R.id.videoimage)
                activity.viewleft = dialog.element.findViewById(R.id.viewLeft)
                activity.viewright = dialog.element.findViewById(R.id.viewRight)
                activity.videoTitle = dialog.element.findViewById<TextView>(R.id.videotitle)
                activity.watchVideoButton = dialog.element.findViewById<Button>(R.id.watchvideo)
                activity.videoOverlay = dialog.element.findViewById<ImageView>(R.id.videoOverlay)
                activity.watchVideoButton.text = activity.getString(R.string.video_feed_title)
                // The left and right views get listeners of different classes but the same kind 2,
                // the same activity and the same dialog reference.
                activity.viewleft.setOnClickListener(DispatchClickListener(2, activity, dialog))
                activity.viewright.setOnClickListener(DispatchingClickListener(2, activity, dialog))
                // bindVideoFeed runs only after every view field above points into this dialog,
                // and it is given the activity's current feed position.
                activity.bindVideoFeed(activity.videoFeedPosition)
                activity.videoOverlay.setOnClickListener(RecipeClickListener3(dialog, 1))
                // show comes last, so the layout, fields and listeners are all in place before the
                // dialog appears.
                dialog.element.show()
            }

            2 -> {
                val context: Context = target as MyRecipeDetailActivity
                context.startActivity(Intent(context, FavoritesActivity::class.java))
            }

            3 -> {
                val supportFragmentManager = (target as SettingsActivity).supportFragmentManager
                PremiumHelper.getInstance().showRateDialog(supportFragmentManager)
            }

            4 -> {
                val context: Context = target as VideoPreviewActivity
                context.startActivity(Intent(context, VideosBookmarkedActivity::class.java))
            }

        }
    }
}
