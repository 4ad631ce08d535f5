/*
 * Opens detail or story dialogs on click, with kind choosing the host activity and what payload
 * holds. Kinds 0 and 3 show the same ingredient overlay, filled from an eight-entry string list,
 * for a favorite recipe or a user's own recipe. Kinds 1 and 2 step the home screen's recipe story
 * back or its video feed story forward. They use position counters kept on HomeActivity and close
 * the story dialog passed in payload when a step goes past either end.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R
import kotlin.jvm.internal.Ref

class DispatchingClickListener(private val kind: Int, private val target: Any, private val payload: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // These casts only check types. A payload list with fewer than eight entries
                // throws at the first missing index below.
                target as FavoriteDetailActivity; payload as ArrayList<String>
                // A new dialog is built on every click, so repeated taps open separate overlays.
                val dialog2 = Dialog(target)
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog2.setContentView(R.layout.dialog_ingredient_overlay)
                val quantityView = dialog2.findViewById<TextView>(R.id.quantityview)
                val fractionView = dialog2.findViewById<TextView>(R.id.fractionview)
                val unitView = dialog2.findViewById<TextView>(R.id.unitview)
                val ingredientView = dialog2.findViewById<TextView>(R.id.ingredientview)
                val primaryView = dialog2.findViewById<TextView>(R.id.primaryview)
                val secondaryView = dialog2.findViewById<TextView>(R.id.secondaryview)
                val subsView = dialog2.findViewById<TextView>(R.id.subsview)
                val userView = dialog2.findViewById<TextView>(R.id.userview)
                // Entries map by position: 0 quantity, 1 fraction, 2 unit, 3 ingredient, then 4 to
                // 7 go to the primary, secondary, subs and user views.
                quantityView.setText(payload[0]); fractionView.setText(payload[1]); unitView.setText(payload[2])
                ingredientView.setText(payload[3]); primaryView.setText(payload[4]); secondaryView.setText(payload[5])
                subsView.setText(payload[6]); userView.setText(payload[7])
                dialog2.show()
            }
            1 -> {
                // Going back from the first story clamps the position. From 0 it becomes -1, is
                // reset to 0, the dialog closes and nothing is rebound. Any other position binds
                // the previous recipe story.
                target as HomeActivity; target.recipePosition--
                if (target.recipePosition < 0) { target.recipePosition = 0; (payload as Dialog).dismiss() }
                else target.bindUserRecipe(target.recipePosition)
            }
            2 -> {
                // Stepping past the last story wraps to 0, closes the dialog and records the first
                // story's url as seen. With an empty story list every click takes this path, and
                // reading index 0 throws.
                target as HomeActivity; target.videoFeedPosition++
                if (target.videoFeedPosition > target.videoFeedStories.size - 1) {
                    // Here payload is a Ref that holds the dialog, while kind 1 receives the
                    // Dialog itself.
                    target.videoFeedPosition = 0; (payload as Ref.ObjectRef<Dialog>).element!!.dismiss()
                    // commit writes synchronously, so the seen marker is stored before the story
                    // icon changes.
                    target.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().also { editor -> editor.putString("videofeedseen", target.videoFeedStories[0].storyUrl) }.commit()
                    target.storyImage3.setBackgroundResource(R.drawable.redirclip)
                } else target.bindVideoFeed(target.videoFeedPosition)
            }
            3 -> {
                // This is the same overlay as kind 0, but the host must be a
                // MyRecipeDetailActivity.
                target as MyRecipeDetailActivity; payload as ArrayList<String>
                val dialog2 = Dialog(target)
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog2.setContentView(R.layout.dialog_ingredient_overlay)
                val quantityView = dialog2.findViewById<TextView>(R.id.quantityview)
                val fractionView = dialog2.findViewById<TextView>(R.id.fractionview)
                val unitView = dialog2.findViewById<TextView>(R.id.unitview)
                val ingredientView = dialog2.findViewById<TextView>(R.id.ingredientview)
                val primaryView = dialog2.findViewById<TextView>(R.id.primaryview)
                val secondaryView = dialog2.findViewById<TextView>(R.id.secondaryview)
                val subsView = dialog2.findViewById<TextView>(R.id.subsview)
                val userView = dialog2.findViewById<TextView>(R.id.userview)
                quantityView.setText(payload[0]); fractionView.setText(payload[1]); unitView.setText(payload[2])
                ingredientView.setText(payload[3]); primaryView.setText(payload[4]); secondaryView.setText(payload[5])
                subsView.setText(payload[6]); userView.setText(payload[7])
                dialog2.show()
            }
        }
    }
}
