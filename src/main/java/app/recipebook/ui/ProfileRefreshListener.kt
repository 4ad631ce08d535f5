package app.recipebook.ui

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dalnetra.library.UserProfileActivity

class ProfileRefreshListener(private val activity: UserProfileActivity) : OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        // Failures are ignored, and the profile is refreshed only after a successful task.
        if (task.isSuccessful) {
            activity.refresh()
        }
    }
}
