package app.recipebook.ui

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import app.recipebook.util.SettingsHelper
import com.dalnetra.library.SettingsActivity
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.support.ContactSupportActivity

class DialogClickListener3(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                SettingsHelper.onOptionSelected()
                val editor = first as SharedPreferences.Editor
                editor.putInt("theme_selection", 2)
                editor.commit()
                (second as Dialog).dismiss()
                (third as SettingsActivity).applyTheme()
                return
            }
            else -> {
                val activity = first as ContactSupportActivity
                PremiumHelper.getInstance().z.d(
                    activity,
                    second as String,
                    third as String,
                    activity.e.value.text.toString(),
                )
                activity.finish()
                return
            }
        }
    }
}
