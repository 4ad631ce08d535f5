/*
 * Runs when sign-out completes, whether or not it succeeded. It blanks the stored email, uid,
 * photo url and display name, commits them, then resets the profile UI.
 */
package app.recipebook.ui

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dalnetra.library.UserProfileActivity

class SignOutCompleteListener(private val activity: UserProfileActivity) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        activity.prefs.edit().also { editor -> editor.putString("email", ""); editor.putString("uid", ""); editor.putString("photourl", ""); editor.putString("displayname", ""); editor.commit() }
        activity.updateUi(null)
    }
}
