package app.recipebook.ui

import com.google.firebase.storage.FirebaseStorage
import com.dalnetra.library.UserProfileActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

// Coroutine body in UserProfileActivity: waits for the given task, then lists the
// files stored under img/<uid> in Firebase Storage.
class UserPhotoDeleter(
    val deferred: Deferred<*>,
    val activity: UserProfileActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // await suspends until the deferred completes. If it failed, await rethrows and no listing
        // is started.
        deferred.await()
        val storage = FirebaseStorage.getInstance().reference
        val basePath = activity.uid
        // Files are listed under "img/" followed by the activity's uid.
        val reference = storage.child("img/" + basePath)
        val onSuccessListener = SuccessHandler(activity, 1)
        reference.listAll()
            .addOnSuccessListener(SuccessListenerAdapter(onSuccessListener, 0))
            .addOnFailureListener(UserProfileFailureListener())
    }
}
