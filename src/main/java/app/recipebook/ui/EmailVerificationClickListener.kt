package app.recipebook.ui

import android.view.View
import android.widget.EditText
import com.google.android.gms.common.internal.Preconditions
import com.dalnetra.library.UserProfileActivity

class EmailVerificationClickListener(
    private val auth: r3.p,
    private val emailField: EditText,
    private val activity: UserProfileActivity,
    private val dialog: androidx.appcompat.app.d
) : View.OnClickListener {

    /**
     * Builds a credential from the account email and the entered text. checkNotEmpty throws
     * IllegalArgumentException if either is empty, and a null account email throws before that.
     * The result goes to ActionCompleteListener kind 1 along with the dialog.
     */
    override fun onClick(view: View) {
        val user = auth.getEmail()!!
        val email = emailField.text.toString()
        Preconditions.checkNotEmpty(user)
        Preconditions.checkNotEmpty(email)
        val credential = r3.d(false, user, email, null, null)
        auth.q0(credential).addOnCompleteListener(
            ActionCompleteListener(activity, dialog, 1)
        )
    }
}
