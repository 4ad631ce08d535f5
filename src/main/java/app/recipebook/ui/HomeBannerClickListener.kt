/*
 * Handles the home banner's two click actions, chosen by the action code given at construction.
 * Code 0 builds a full-screen dialog from dialog_layout and stores its views in HomeActivity
 * fields. It hooks the left and right views to step listeners that receive the dialog, fills it
 * with bindUserPhoto at the current photoPosition and shows it, and tapping the overlay closes it.
 * Any other code opens GridActivity on the top-banner feed.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dalnetra.library.GridActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R

class HomeBannerClickListener(private val activity: HomeActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val homeActivity = activity
                // themeMode 1 picks the black full-screen theme; any other value, including 0,
                // gives the light one.
                val dialog = if (homeActivity.themeMode == 1) {
                    Dialog(homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                } else {
                    Dialog(homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                }
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_layout)
                // These assignments overwrite the same activity fields that the menu and random
                // dialogs set, so the activity holds the views of whichever of these dialogs was
                // opened last.
                homeActivity.autherImage = dialog.findViewById(R.id.authorimage) as ImageView
                homeActivity.autherName = dialog.findViewById(R.id.authorname) as TextView
                homeActivity.videoImage = dialog.findViewById(R.id.videoimage) as ImageView
                homeActivity.viewleft = dialog.findViewById(R.id.viewLeft)
                homeActivity.viewright = dialog.findViewById(R.id.viewRight)
                homeActivity.videoTitle = dialog.findViewById(R.id.videotitle) as TextView
                homeActivity.watchVideoButton = dialog.findViewById(R.id.watchvideo) as Button
                homeActivity.videoOverlay = dialog.findViewById(R.id.videoOverlay) as ImageView
                // Unlike the menu and random dialogs, this one hides the video title.
                homeActivity.videoTitle.setVisibility(View.GONE)
                val s = homeActivity.getString(R.string.chooseuserphoto)
                homeActivity.watchVideoButton.setText(s)
                homeActivity.viewleft.setOnClickListener(ActionClickListener3(0, homeActivity, dialog))
                homeActivity.viewright.setOnClickListener(MultiActionClickListener(1, homeActivity, dialog))
                homeActivity.bindUserPhoto(homeActivity.photoPosition)
                homeActivity.videoOverlay.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
            else -> {
                val homeActivity = activity
                val card = homeActivity.card0
                // card0 stops taking clicks while the launch is requested and is re-enabled right
                // after, since startActivity returns without waiting for GridActivity to appear.
                card.setClickable(false)
                // For example, with language "en" and region "US": contentServer + app_name_url +
                // "/commoncodes/topbanner.php?lang=en&region=US". Values are appended without URL
                // encoding, so they must already be URL-safe.
                val path = homeActivity.contentServerUrl + homeActivity.getString(R.string.app_name_url) + "/commoncodes/topbanner.php" + "?lang=" + homeActivity.language + "&region=" + homeActivity.region
                val intent = Intent(homeActivity, GridActivity::class.java)
                intent.putExtra("url", path)
                intent.putExtra("pageTitle", homeActivity.bannerTitle)
                intent.putExtra("sortable", "no")
                homeActivity.startActivity(intent)
                card.setClickable(true)
            }
        }
    }
}
