/*
 * Handles toolbar menu clicks for an AssistantActivity. One item shows an import-chat dialog with
 * a single OK button, and another asks the activity to show its name dialog.
 */
package app.recipebook.ui

import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.dalnetra.library.R
import com.dalnetra.library.aiassistant.AssistantActivity

/**
 * Shared callback; [kind] selects which of the implemented callbacks [target] serves.
 */
class MultiCallback(
    val target: Any,
    val kind: Int
) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        var handled = true
        val itemId = item.itemId
        // target must be an AssistantActivity. The cast runs before the item id is checked, so any
        // other type throws even for unhandled items.
        val activity = target as AssistantActivity
        if (itemId == R.id.import_chat) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.import_chat_title)
            val listener = DismissDialogListener(1)
            builder.setMessage(R.string.import_chat_message)
            builder.setPositiveButton(android.R.string.ok, listener)
            builder.create().show()
        } else if (itemId == R.id.chat_backup) {
            activity.showNameDialog()
        } else {
            // Returning false reports the click as unhandled, so the toolbar's other menu handling
            // can still run.
            handled = false
        }
        return handled
    }
}
