/*
 * Handles a click from the given dialog: with finishOnClick set it finishes the activity;
 * otherwise it starts RelaunchActivity with source SOURCE_ASSISTANT, then dismisses the dialog.
 */
package app.gemini

import android.content.Intent
import android.view.View
import com.dalnetra.library.aiassistant.AssistantActivity
import com.zipoapps.premium.relaunch.RelaunchActivity
import com.zipoapps.premiumhelper.PremiumHelper

class DismissOrRelaunchClickListener(private val finishOnClick: Boolean, private val activity: AssistantActivity, private val dialog: androidx.appcompat.app.AlertDialog) : android.view.View.OnClickListener {

    override fun onClick(p0: android.view.View?) {
        // In this branch the dialog is not dismissed explicitly.
        if (finishOnClick) activity.finish()
        else {
            PremiumHelper.getInstance()

            activity.startActivity(Intent(activity, RelaunchActivity::class.java).apply {
                putExtra("source", "SOURCE_ASSISTANT")
            })

            dialog.dismiss()
        }
    }
}
