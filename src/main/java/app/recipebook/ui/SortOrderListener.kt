package app.recipebook.ui

import android.app.Dialog
import android.content.SharedPreferences
import android.widget.RadioGroup
import com.dalnetra.library.GridActivity
import com.dalnetra.library.R

/**
 * The grid's sort dialog: stores the chosen order under "sortorder" (radio0 = 0, radio1 = 1,
 * radio2 = 2) and reloads the grid, which appends it to the URL as "&sort=".
 */
class SortOrderListener(
    private val editor: SharedPreferences.Editor,
    private val activity: GridActivity,
    private val dialog: Dialog
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val order = when (checkedId) {
            R.id.radio1 -> 1
            R.id.radio2 -> 2
            else -> 0
        }
        editor.putInt("sortorder", order).commit()
        dialog.dismiss()
        // The restart of the grid with its own extras (DialogClickListener kind 0)
        DialogClickListener(activity, 0).onClick(dialog, 0)
    }
}
