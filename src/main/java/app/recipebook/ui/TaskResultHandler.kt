/*
 * Listens for a Play Services task to finish and reports the outcome to the user. When mode is 0,
 * it shows a toast chosen by success or failure and then hides the activity's progress bar. Any
 * other mode does nothing.
 */
package app.recipebook.ui

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity
import android.view.View

/**
 * Mode 0 needs a UserProfileActivity target; the wrong type throws ClassCastException.
 */
class TaskResultHandler(
    private val target: Any,
    private val mode: Int,
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        when (mode) {
            0 -> {
                val activity = this.target as UserProfileActivity
                UtilityFunctions.showToast(
                    activity,
                    if (task.isSuccessful) {
                        R.string.label_pile_color_label
                    } else {
                        R.string.text_and_records_new_user_request_failed
                    },
                    activity,
                    1,
                )
                // The progress bar is hidden whether the task succeeded or failed.
                activity.progressBar.setVisibility(View.GONE)
            }
        }
    }
}
