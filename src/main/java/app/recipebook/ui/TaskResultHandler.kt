package app.recipebook.ui

import android.content.Intent
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity
import intents.IntentLauncher
import messages.MessageHelper

/**
 * Mode 0 needs a UserProfileActivity target and any other mode an Intent; the wrong type throws
 * ClassCastException.
 */
class TaskResultHandler(
    private val target: Any,
    private val mode: Int,
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (mode) {
            0 -> {
                val activity = this.target as UserProfileActivity
                MessageHelper.show(
                    activity,
                    if (task.isSuccessful) {
                        R.string.label_pile_color_label
                    } else {
                        R.string.text_and_records_new_user_request_failed
                    },
                    activity,
                    1,
                )
                // 8 is View.GONE, so the loading view hides on success and on failure.
                activity.getLoadingView().setVisibility(8)
            }
            else -> {
                val intent = this.target as Intent
                // The intent launches whether or not the task succeeded.
                IntentLauncher.launch(intent)
            }
        }
    }
}
