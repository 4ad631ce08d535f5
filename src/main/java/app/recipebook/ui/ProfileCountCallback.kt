package app.recipebook.ui

import com.dalnetra.library.UserProfileActivity
import kotlin.jvm.internal.Ref

// Callback in UserProfileActivity that increments a counter and notifies the activity
// when the last callback completes.
class ProfileCountCallback(
    val completed: Ref.IntRef,
    val expectedCount: Int,
    val profileActivity: UserProfileActivity
) : (Void?) -> Unit {
    override fun invoke(void: Void?) {
        // onAllTasksFinished runs only when the count equals expectedCount exactly, so calls past
        // that total do not repeat it.
        completed.element++
        if (completed.element == expectedCount) {
            profileActivity.onAllTasksFinished()
        }
    }
}
