package app.recipebook.ui

import android.content.DialogInterface

/**
 * The other button of the shopping list's delete dialog: the item stays on the list and is no
 * longer crossed out.
 */
class CancelClickHandler(
    private val adapter: CrossTextAdapter,
    private val name: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val db = adapter.database.writableDatabase
        db.delete("crosstext", "name = ?", arrayOf(name))
        db.close()
        adapter.notifyDataSetChanged()
    }
}
