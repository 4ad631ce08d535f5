package app.recipebook.ui

import android.net.Uri
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.UserProfileChangeRequest
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity

/**
 * Result of the email sign-up. On success the new user gets the entered name and the initial's
 * icon as profile, and ResultCompleteListener finishes the sign-in; on failure the progress is
 * hidden and an error toast is shown.
 */
class SignUpCompleteListener(
    private val activity: UserProfileActivity,
    private val name: String,
    private val photoUrl: String
) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val user = task.result.user
            val request = UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .setPhotoUri(Uri.parse(photoUrl))
                .build()
            user.updateProfile(request).addOnCompleteListener(activity, ResultCompleteListener(activity, user, 2))
        } else {
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show()
        }
    }
}
