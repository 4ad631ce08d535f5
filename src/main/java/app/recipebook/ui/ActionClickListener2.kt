/*
 * Handles two unrelated clicks, chosen by kind. For 0 it toggles one ingredient in or out of the
 * shoppinglist table, updates the row icon and shows a snackbar. For 1 it resets the stored theme
 * choice and reapplies it on the settings screen. The three untyped constructor values are cast
 * inside onClick, so they must match kind or the cast throws ClassCastException. Any other kind
 * does nothing.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import config.PrefsFlags

/**
 * What first, second and third hold depends on kind. For 0 they are the adapter, the ingredient
 * text and its holder. For 1 they are a prefs editor, a dialog and the settings screen.
 */
class ActionClickListener2(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val self = first as ShoppingListAdapter
                val dbHelper = self.dbHelper
                val item = second as String
                // The current state is read from the database on each click, not from the icon, so
                // the toggle stays correct even after the undo action or a rebind changed it.
                val isAdded = dbHelper.countShoppingItem(self.listId, item) > 0
                val vh = third as ShoppingListAdapter.ItemViewHolder
                val dbHelper2 = dbHelper
                val item2 = item

                if (isAdded) {
                    vh.icon.setImageResource(R.drawable.ic_add_circle_outline_grey_24dp)
                    val db = dbHelper2.writableDatabase
                    db.delete(
                        "shoppinglist",
                        "id = ? AND ingrediant = ?",
                        arrayOf(self.listId, item2)
                    )
                    db.close()
                    val snackbar = Snackbar.make(self.activity.findViewById(android.R.id.content), self.activity.getString(R.string.removed_to_my_shopping_list), Snackbar.LENGTH_SHORT)
                    snackbar.show()
                } else {
                    PrefsFlags.markShown("shopping_list_added")
                    vh.icon.setImageResource(R.drawable.ic_check_circle_continuous_solid_green_24dp_24dp)
                    dbHelper2.addShoppingItem(self.listId, self.listName, item2)
                    val snackbar = Snackbar.make(self.activity.findViewById(android.R.id.content), item2 + " " + self.context.getString(R.string.added_to_my_shopping_list), Snackbar.LENGTH_SHORT)
                    // The undo action is this toggle again, which removes the item just added.
                    snackbar.setAction(self.context.getString(R.string.undo), ActionClickListener2(self, item2, vh, 0))
                    snackbar.show()
                }

                // After either branch the rows stored for this list id are counted again. For
                // example, with 5 ingredients shown and the fifth just added, count is 5 and
                // equals items.size, so the rate dialog is requested with the value 750.
                val readableDatabase = dbHelper2.readableDatabase
                val cursor = readableDatabase.rawQuery(
                    "SELECT COUNT(*) FROM shoppinglist WHERE id = ?",
                    arrayOf(self.listId)
                )
                // An empty result leaves count at 0, which matches only an empty ingredient list.
                val count = if (cursor.moveToFirst()) cursor.getInt(0) else 0
                cursor.close()
                readableDatabase.close()
                // Every ingredient of the list is now in the shopping list
                if (self.items.size == count) {
                    PrefsFlags.showRateDialog(self.activity as AppCompatActivity, 750)
                }
            }
            1 -> {
                val viewModeEditor = first as SharedPreferences.Editor
                viewModeEditor.putInt("theme_selection", 0)
                // commit() writes synchronously, so the reset is stored before the dialog closes
                // and applyTheme runs.
                viewModeEditor.commit()

                (second as Dialog).dismiss()

                (third as SettingsActivity).applyTheme()
            }
        }
    }
}
