/*
 * Click listener whose three untyped arguments are cast according to kind. Only kind 0 acts: it
 * stores theme selection 2, closes the dialog and reapplies the theme on the settings screen.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import com.dalnetra.library.SettingsActivity

class DialogClickListener3(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val editor = first as SharedPreferences.Editor
                editor.putInt("theme_selection", 2)
                // commit writes synchronously, so the value is already stored before applyTheme
                // runs.
                editor.commit()
                (second as Dialog).dismiss()
                (third as SettingsActivity).applyTheme()
                return
            }
        }
    }
}
