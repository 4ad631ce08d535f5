/*
 * Re-authenticates the signed-in user with the account's email and the password typed into the
 * dialog, then passes the result to an ActionCompleteListener built with kind 1.
 */
package app.recipebook.ui

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.common.internal.Preconditions
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseUser
import com.dalnetra.library.UserProfileActivity

class ReauthenticateClickListener(
    private val user: FirebaseUser,
    private val passwordField: EditText,
    private val activity: UserProfileActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        val email = user.email!!
        val password = passwordField.text.toString()
        // Either check throws IllegalArgumentException before any credential is built if its value
        // is empty.
        Preconditions.checkNotEmpty(email)
        Preconditions.checkNotEmpty(password)
        val credential = EmailAuthProvider.getCredential(email, password)
        user.reauthenticate(credential).addOnCompleteListener(
            ActionCompleteListener(activity, dialog, 1)
        )
    }
}
