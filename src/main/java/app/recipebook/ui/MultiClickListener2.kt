/*
 * Dispatches a tap by kind to one of three targets. Kind 0 builds a detail URL from HomeActivity's
 * content server and the tapped user recipe, then opens MyRecipeDetailActivity with it. Kind 1
 * only shows a toast for pending or rejected comments. Kind 2 checks the crosstext table for the
 * tapped item: if there is no row it inserts one and redraws, otherwise it asks through a themed
 * dialog whose buttons carry the same text to their handlers.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R

/**
 * Click listener shared by several screens and lists; [kind] selects the target and the action.
 */
class MultiClickListener2(private val position: Int,
                          private val kind: Int,
                          private val target: Any) : View.OnClickListener {
    /**
     * kind 0 opens a user recipe, 1 shows a status toast, 2 toggles a cross-text entry. target must
     * be the matching type or the cast throws ClassCastException.
     */
    override fun onClick(v: View) {
        when(kind) {
            0 -> with(target as HomeActivity) {
                // For a recipe with id 42 the URL ends in /commoncodes/myrecipedetail.php?id=42,
                // after the server address and the server_folder string.
                val netUrl = "$contentServerUrl${getString(R.string.server_folder)}/commoncodes/myrecipedetail.php?id=${userRecipes[position].id}"
                Intent(this, MyRecipeDetailActivity::class.java).also { myRecipeDetailIntent ->
                    myRecipeDetailIntent.putExtra("url", netUrl)
                    myRecipeDetailIntent.putExtra("id", userRecipes[position].id)
                    myRecipeDetailIntent.putExtra("pageTitle", userRecipes[position].name)
                    // The detail screen receives "home" as the page it was opened from.
                    myRecipeDetailIntent.putExtra("frompage", "home")
                    startActivity(myRecipeDetailIntent)
                }
            }
            1 -> with(target as CommentsAdapter) {
                // Status "0" is treated as pending and "2" as rejected. Any other value, such as
                // "1", shows no toast.
                if(comments[position].status == "0") {
                    Toast.makeText(context, context.getString(R.string.pending_recipe_toast),
                        Toast.LENGTH_SHORT).show()
                } else if(comments[position].status == "2") {
                    Toast.makeText(context, context.getString(R.string.reject_recipe_toast),
                        Toast.LENGTH_SHORT).show()
                }
            }
            2 -> with(target as CrossTextAdapter) {
                // The item id becomes a string, and that string is the name stored in and looked
                // up from the crosstext table.
                val currentText = this.items[position].id.toString()
                val countCrossText = database.getCrossTextCount(currentText)
                // A count of 0 means the item has no crosstext row yet, so a tap adds one without
                // asking.
                if(countCrossText == 0) {
                    val db = database.writableDatabase
                    val contentValues = ContentValues()
                    contentValues.put("name", currentText)
                    db.insert("crosstext", null, contentValues)
                    // The writable handle is closed right after the single insert;
                    // notifyDataSetChanged then rebinds the rows so they can reflect the new row.
                    db.close()
                    notifyDataSetChanged()
                }
                else {
                    val prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
                    // If no theme was ever saved, the default theme is assumed, which leads to the
                    // light dialog.
                    val currentTheme = prefs.getInt("theme", R.style.RecipeBookDefaultTheme)
                    // Only the dark app theme maps to the dark dialog style; every other stored
                    // theme gets the light one.
                    val theme = if(currentTheme == R.style.RecipeBookDarkTheme) {
                        R.style.DarkAlertDialogTheme
                    } else {
                        R.style.LightAlertDialogTheme
                    }
                    val builder = AlertDialog.Builder(ContextThemeWrapper(context, theme))
                    builder.setTitle(context.getString(R.string.recipebook_alert_message))
                    // Both handlers receive this adapter and currentText, so the dialog's answer
                    // applies to the same entry that was tapped.
                    builder.setPositiveButton(R.string.recipebook_positive_button_text, DialogClickHandler(
                        0, this, currentText))
                    builder.setNegativeButton(R.string.recipebook_negative_button_text, CancelClickHandler(
                        this, currentText))
                    builder.show()
                }
            }
        }

    }
}
