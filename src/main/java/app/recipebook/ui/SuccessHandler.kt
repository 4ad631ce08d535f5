package app.recipebook.ui

import com.google.firebase.storage.ListResult
import com.dalnetra.library.UserProfileActivity
import kotlin.jvm.internal.Ref

/**
 * Receives the listing of the user's stored photos (img/<uid>) when the account is deleted: each
 * file is deleted, and the activity hears once every deletion has succeeded or failed. With no
 * files it hears at once.
 */
class SuccessHandler(
    private val activity: UserProfileActivity,
    private val kind: Int
) : (ListResult) -> Unit {
    override fun invoke(result: ListResult) {
        val items = result.items
        if (items.isEmpty()) {
            activity.onAllTasksFinished()
            return
        }
        // One counter is shared by the success and failure callbacks of every deletion.
        val completed = Ref.IntRef()
        for (item in items) {
            item.delete()
                .addOnSuccessListener(SuccessListenerAdapter(ProfileCountCallback(completed, items.size, activity), 0))
                .addOnFailureListener(ProfileFailureCounter(completed, items.size, activity))
        }
    }
}
