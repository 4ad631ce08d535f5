/*
 * Handles clicks on recipe, home, settings, shopping list, profile and video screens, choosing a
 * branch by actionId and casting target to the type that branch needs. The largest branch toggles
 * a favourite: it checks the local database, updates the heart icon and the database, tells the
 * content server, and shows a snackbar. Other branches dismiss a held dialog, restart or switch
 * screens, build a theme chooser with one listener per option, open a themed dialog for adding a
 * shopping item, or start Google sign-in.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipesGridActivity
import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.ShoppinglistActivity
import com.dalnetra.library.UserProfileActivity
import com.dalnetra.library.VideoPreviewActivity
import kotlin.jvm.internal.Ref
import util.HapticHandler

public final class RecipeClickListener3
(
    val target: Any,
    val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                val activity = target as DetailActivity
                // A count above zero means the recipe is already a favourite, so this tap removes
                // it; a count of zero adds it. The id is a string turned into an Int here and
                // below, so a non-numeric id throws NumberFormatException.
                val count =
                    activity.database.favoriteCount(activity.id.toInt())
                if (count >0) {
                    activity.likeButton.setImageResource(R.drawable.favorite)
                    activity.database.removeFavorite(activity.id.toInt())
                    // The removal request carries only the recipe id, while the add request below
                    // also sends the device's ANDROID_ID as userid.
                    val url = activity.contentServer + activity.getString(R.string.appnamewithoutspace) + "/commoncodes/favoriteminus.php?recipeid=" + activity.id

                    activity.requestUrl(url)

                    val snack = Snackbar.make(
                    activity.parentLayout,
                    activity.getString(R.string.Unfavourited),
                    Snackbar.LENGTH_SHORT
                    )
                    snack.show()
                } else {
                    HapticHandler.vibrate(activity, 750)
                    activity.likeButton.setImageResource(R.drawable.favoritefilled)
                    // The full recipe is copied into the favourite row, not just its id.
                    activity.database.addFavorite(
                    activity.id.toInt(),
                    activity.recipename,
                    activity.imageurl,
                    activity.duration,
                    activity.ingredients,
                    activity.directions,
                    activity.servings,
                    activity.calories,
                    activity.nutritionalfacts
                    )
                    val identity = Settings.Secure.getString(
                    activity.contentResolver,
                    Settings.Secure.ANDROID_ID
                    )
                    val urlString = (activity.contentServer +
                            activity.getString(R.string.appnamewithoutspace) +
                            "/commoncodes/favoriteadd.php?userid=" +
                            identity +
                            "&recipeid=" +
                            activity.id)


                    activity.requestUrl(urlString)
                    val snack2 = Snackbar.make(
                    activity.parentLayout,
                    activity.getString(R.string.Favourited),
                    Snackbar.LENGTH_SHORT
                    )
                    // Only the add snackbar gets an undo action, which is handled by
                    // NavClickListener with id 0.
                    snack2.setAction(activity.getString(R.string.undo), NavClickListener(activity, 0))
                    snack2.show()
                }
            }
            // The dialog is held in a Ref.ObjectRef and read at click time, so a dialog assigned
            // to the ref after this listener was built is still the one dismissed.
            1 -> {
                (target as Ref.ObjectRef<Dialog>).element.dismiss()
            }
            2 -> {
                val activity = target as HomeActivity
                // finish() only marks this screen to close, so starting a fresh HomeActivity from
                // it afterwards still works and replaces the old instance.
                activity.finish()
                activity.startActivity(
                    Intent(
                    activity,
                    HomeActivity::class.java
                    )
                )
            }
            3 -> {
                val activity = target as MyRecipesGridActivity
                activity.finish()
                activity.startActivity(
                    Intent(
                    activity,
                    AddMyRecipeActivity::class.java
                    )
                )
            }
            4 -> {
                val activity = target as SettingsActivity
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.theme_chooser_dialog)
                dialog.show()
                val preferences = activity.getSharedPreferences(
                    "pref",
                    Context.MODE_PRIVATE
                )
                val editor = preferences.edit()
                // The theme_chooser_dialog layout must hold these three ids as TextViews, or the
                // casts throw.
                val systemdefault = dialog.findViewById<View>(R
                        .id.themeChooserSystemDefault) as TextView
                val light = dialog.findViewById<View>(R.id.themeChooserLight) as TextView
                val dark = dialog.findViewById<View>(R.id.themeChooserDark) as TextView
                // The three options share one editor on the "pref" file, and each gets its own
                // listener class: system stores 0, light 1, dark 2.
                systemdefault.setOnClickListener(
                    ActionClickListener2(editor, dialog, activity, 1)
                )
                light.setOnClickListener(ClickActionListener(editor, dialog, activity, 0))
                dark.setOnClickListener(DialogClickListener3(editor, dialog, activity, 0))
            }
            5 -> {
                val activity = target as ShoppinglistActivity
                val factory = LayoutInflater.from(activity)
                val textInput = factory.inflate(
                    R.layout.search_layout,
                    null
                )
                val searchAlert =
                    textInput.findViewById<EditText>(R.id.searchEdit)
                var edittextstyle: Int
                val preferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                // A missing "theme" value falls back to AppTheme; only HCITheme selects the HCI
                // dialog style, and every other stored value gets the plain edit-text style.
                val theme = preferences.getInt("theme", R.style.AppTheme)
                if (theme == R.style.HCITheme) {
                    edittextstyle = R.style.AlertHCIDialogStyle;
                } else {
                    edittextstyle = R.style.AlertEdittextstyle;
                }
                // Wrapping the activity in a ContextThemeWrapper applies the chosen style to the
                // dialog built from it.
                val builder = AlertDialog.Builder(ContextThemeWrapper(activity, edittextstyle))


                builder.setView(textInput)
                builder.setTitle(activity.getString(R.string.addshoppinglist))
                // The add listener gets the EditText itself, so it can read whatever text is typed
                // when the button is pressed.
                builder.setPositiveButton(R.string.add, AddShoppingItemClickListener(searchAlert, activity))

                builder.show()
            }
            6 -> {
                val userProfileActivity = target as UserProfileActivity
                // Request code 9001 tags the sign-in result that returns to UserProfileActivity's
                // activity-result callback.
                userProfileActivity.startActivityForResult(
                    userProfileActivity.googleSignInClient.signInIntent,
                    9001
                )
            }
            7 -> {
                val videoPreviewActivity = target as VideoPreviewActivity
                videoPreviewActivity.finish()
            }
        }
    }
}
