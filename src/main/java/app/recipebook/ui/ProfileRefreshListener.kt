/*
 * Refreshes the profile screen once a task with no result value completes successfully; a failed
 * task is ignored without any message.
 */
package app.recipebook.ui

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dalnetra.library.UserProfileActivity

class ProfileRefreshListener(private val activity: UserProfileActivity) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            activity.refreshProfile()
        }
    }
}
