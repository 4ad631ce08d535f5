package app.recipebook.ui

import android.view.View
import com.dalnetra.library.SettingsActivity
import com.zipoapps.premiumhelper.PremiumHelper

public final class PremiumSettingsClickListener (val activity: SettingsActivity, val actionId: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
           // Each actionId opens a different page of the premium SDK, and every id above 1 takes
           // the last branch.
           when (actionId) {
                0 -> {
                    PremiumHelper.getInstance().showPrivacyPolicy(activity)
                }
                1 -> {
                   PremiumHelper.getInstance().contactSupport(activity)
                }
               else -> {
                   PremiumHelper.getInstance().showTermsAndConditions(activity)
               }
            }

    }
}
