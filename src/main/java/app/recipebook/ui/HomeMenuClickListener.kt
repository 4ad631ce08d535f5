/*
 * Handles two home menu actions by code. Code 0 opens a themed full-screen dialog, stores its
 * views in HomeActivity fields and labels the button with the watch-demo text. It gives both arrow
 * views listeners that share one holder of the dialog, fills the dialog through bindKitchenStory
 * and shows it, and the overlay dismisses it. Any other code starts RelaunchActivity with source
 * SOURCE_TOOLBAR.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.zipoapps.premium.relaunch.RelaunchActivity
import kotlin.jvm.internal.Ref

class HomeMenuClickListener(val activity: HomeActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val homeActivity = activity
        when (action) {
            0 -> {
                // themeMode 1 selects the black theme; every other value selects the light one.
                val dialog = if (homeActivity.themeMode == 1) {
                    Dialog(homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                } else {
                    Dialog(homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                }
                // The ObjectRef is one mutable box handed to both arrow listeners, so a change to
                // its element made by one is seen by the other; the overlay lambda below captures
                // the dialog itself, not the box.
                val dialogRef = Ref.ObjectRef<Dialog?>().also { it.element = dialog }
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_layout)
                homeActivity.autherImage = dialog.findViewById(R.id.authorimage) as ImageView
                homeActivity.autherName = dialog.findViewById(R.id.authorname) as TextView
                homeActivity.videoImage = dialog.findViewById(R.id.videoimage) as ImageView
                homeActivity.viewleft = dialog.findViewById(R.id.viewLeft)
                homeActivity.viewright = dialog.findViewById(R.id.viewRight)
                homeActivity.videoTitle = dialog.findViewById(R.id.videotitle) as TextView
                homeActivity.watchVideoButton = dialog.findViewById(R.id.watchvideo) as Button
                homeActivity.videoOverlay = dialog.findViewById(R.id.videoOverlay) as ImageView
                val s = homeActivity.getString(R.string.watchdemo)
                homeActivity.watchVideoButton.setText(s)
                homeActivity.viewleft.setOnClickListener(HomeDecrementListener(homeActivity, dialogRef))
                homeActivity.viewright.setOnClickListener(ActionClickListener3(1, homeActivity, dialogRef))
                // Bound after the views are assigned and before show, starting from the activity's
                // current kitchenStoryPosition.
                homeActivity.bindKitchenStory(homeActivity.kitchenStoryPosition)
                homeActivity.videoOverlay.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
            else -> {
                // Every code other than 0 lands here, so an unexpected code also starts
                // RelaunchActivity.
                val intentStore = Intent(homeActivity, RelaunchActivity::class.java)
                intentStore.putExtra("source", "SOURCE_TOOLBAR")
                homeActivity.startActivity(intentStore)
            }
        }
    }
}
