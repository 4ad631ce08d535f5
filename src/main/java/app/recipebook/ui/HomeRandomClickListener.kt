/*
 * Handles the random-recipe card's two actions by code. Code 0 opens a themed full-screen dialog
 * from dialog_layout, stores its views in HomeActivity fields and sets the button to the
 * choose-photo text. It wires the arrows to a dispatching listener and a share-and-navigate
 * listener, then fills the dialog with bindUserRecipe at recipePosition and shows it. Any other
 * code opens GridActivity on a random-recipes feed across all categories, with sorting and paging
 * turned off.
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

class HomeRandomClickListener(private val activity: HomeActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val homeActivity = activity
                // themeMode 1 gives the black theme, any other value the light one.
                val dialog = if (homeActivity.themeMode == 1){
                    Dialog(homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                } else {
                    Dialog(homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                }
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_layout)
                // Writing into the activity's fields replaces views left there by any earlier home
                // dialog; the listeners and bindUserRecipe below receive the activity, not these
                // views directly.
                homeActivity.autherImage = dialog.findViewById(R.id.authorimage) as ImageView
                homeActivity.autherName = dialog.findViewById(R.id.authorname) as TextView
                homeActivity.videoImage = dialog.findViewById(R.id.videoimage) as ImageView
                homeActivity.viewleft = dialog.findViewById(R.id.viewLeft)
                homeActivity.viewright = dialog.findViewById(R.id.viewRight)
                homeActivity.videoTitle = dialog.findViewById(R.id.videotitle) as TextView
                homeActivity.watchVideoButton = dialog.findViewById(R.id.watchvideo) as Button
                homeActivity.videoOverlay = dialog.findViewById(R.id.videoOverlay) as ImageView
                val s = homeActivity.getString(R.string.chooseuserphoto)
                homeActivity.watchVideoButton.setText(s)
                // Both arrow listeners are built with code 1 here, whereas the banner dialog
                // passes 0 and 1.
                homeActivity.viewleft.setOnClickListener(DispatchingClickListener(1, homeActivity, dialog))
                homeActivity.viewright.setOnClickListener(ShareAndNavClickListener(1, homeActivity, dialog))
                homeActivity.bindUserRecipe(homeActivity.recipePosition)
                homeActivity.videoOverlay.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
            else -> {
                val homeActivity = activity
                val card = homeActivity.card1
                // card1 refuses clicks while the intent is sent and is re-enabled straight after;
                // startActivity does not wait for GridActivity to open.
                card.setClickable(false)
                // For example, with "en" and "US":
                // ".../commoncodes/randomrecipes.php?lang=en&catname=" + allcat + "&region=US".
                // The allcat text goes in unencoded, so it must stay URL-safe.
                val path = homeActivity.contentServerUrl + homeActivity.getString(R.string.app_name_url) + "/commoncodes/randomrecipes.php" + "?lang=" + homeActivity.language + "&catname=" + homeActivity.getString(R.string.allcat) +
                        "&region=" + homeActivity.region
                val intent = Intent(homeActivity, GridActivity::class.java)
                intent.putExtra("url", path)
                intent.putExtra("pageTitle", homeActivity.getString(R.string.title_randomrecipes))
                intent.putExtra("sortable", "no")
                // paging "no" is sent here but not by the banner action, which passes only
                // sortable.
                intent.putExtra("paging", "no")
                homeActivity.startActivity(intent)
                card.setClickable(true)
            }
        }
    }
}
