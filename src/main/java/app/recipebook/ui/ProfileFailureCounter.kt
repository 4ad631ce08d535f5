package app.recipebook.ui

import com.google.android.gms.tasks.OnFailureListener
import com.dalnetra.library.UserProfileActivity
import kotlin.jvm.internal.Ref

// Failure listener in UserProfileActivity that increments a counter and notifies the activity
// when the last callback completes.
class ProfileFailureCounter(
    val completed: Ref.IntRef,
    val expectedCount: Int,
    val profileActivity: UserProfileActivity
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        // Failures raise the count too, so when the same ref is shared with the success callback,
        // the activity is still notified if some tasks fail.
        completed.element++
        if (completed.element == expectedCount) {
            profileActivity.onAllTasksFinished()
        }
    }
}
