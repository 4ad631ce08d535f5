/*
 * Reacts to a sign-in task for the profile screen. On success it closes dialog1 and reloads the
 * profile of the now signed-in user. On failure it shows a toast chosen by the exception type. The
 * progress bar is hidden in both cases.
 */
package app.recipebook.ui

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity

class ProfileUpdateListener(private val activity: UserProfileActivity) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            activity.progressBar.visibility = View.GONE
            activity.dialog1.dismiss()
            activity.loadProfile(activity.firebaseAuth.currentUser!!.uid)
        } else {
            activity.progressBar.visibility = View.GONE
            var msgId = R.string.error
            try {
                // Rethrowing the task's exception lets the catch clauses pick the message by type.
                // The general Exception clause must stay last, because the clauses are matched in
                // order.
                throw task.exception!!
            } catch (e: FirebaseAuthInvalidCredentialsException) {
                msgId = R.string.user_password_wrong
            } catch (e: FirebaseAuthInvalidUserException) {
                msgId = R.string.opps_try_again
            } catch (e: Exception) {
                msgId = R.string.error
            }
            Toast.makeText(activity, activity.getString(msgId), Toast.LENGTH_SHORT).show()
        }
    }
}
