package app.recipebook.ui

import android.view.View
import com.dalnetra.library.SettingsActivity
import com.zipoapps.premiumhelper.d_2

public final class PremiumSettingsClickListener (val activity: SettingsActivity, val actionId: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
           // Each actionId calls a different method on the object from d_2.a_2.a(), and every id
           // above 1 takes the last branch.
           when (actionId) {
                0 -> {
                    d_2.a_2.a().m(activity)
                }
                1 -> {
                   d_2.a_2.a().C
                   com.zipoapps.premiumhelper.ui.settings.c_2.a(activity)
                }
               else -> {
                   d_2.a_2.a().k(activity)
               }
            }

    }
}
