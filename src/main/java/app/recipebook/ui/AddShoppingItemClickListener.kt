/*
 * Dialog button handler that stores the text typed into the given field as a shopping item and
 * refreshes the activity's list, or shows a toast when the field is empty.
 */
package app.recipebook.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import com.dalnetra.library.R
import com.dalnetra.library.ShoppinglistActivity

class AddShoppingItemClickListener internal constructor(
    private val input: EditText,
    private val activity: ShoppinglistActivity
) : DialogInterface.OnClickListener {
    override fun onClick(arg0: DialogInterface?, arg1: Int) {
        val userInput = input.text.toString()
        // Only the exact empty string is rejected; input made of spaces is stored as typed.
        if (userInput != "") {
            activity.db.addShoppingItem("1", activity.getString(R.string.items), userInput)
            activity.refreshList()
        } else {
            Toast.makeText(activity, activity.getString(R.string.add_recipe_text), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
