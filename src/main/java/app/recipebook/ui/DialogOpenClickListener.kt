/*
 * Click handler for the profile screen, chosen by a code: code 0 replaces the first dialog with a
 * fresh sign-up dialog and wires its button to a SignUpClickListener over the four input fields,
 * and any other code starts Google sign-in.
 */
package app.recipebook.ui

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity

class DialogOpenClickListener (private val activity: UserProfileActivity, private val dialogType : Int) :
    View.OnClickListener {
    override fun onClick(arg0: View?) {
        when(dialogType){
            0->{
                activity.dialog1.dismiss()

                // Each click builds a new Dialog and assigns it to dialog2, so the activity holds
                // the most recent one.
                activity.dialog2 = Dialog(activity)
                activity.dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE)
                activity.dialog2.setContentView(R.layout.sign_up)
                activity.dialog2.show()

                // The layout is already set, so the lookups succeed; each id must exist in
                // sign_up, because a missing view makes the cast of null throw.
                val name = activity.dialog2.findViewById<View>(R.id.name) as EditText
                val email = activity.dialog2.findViewById<View>(R.id.email) as EditText
                val password = activity.dialog2.findViewById<View>(R.id.password) as EditText
                val confirmPassword = activity.dialog2.findViewById<View>(R.id.confirm_password) as EditText

                val signUp = activity.dialog2.findViewById<View>(R.id.sign_up) as Button

                signUp.setOnClickListener(SignUpClickListener(name, email, password, confirmPassword, activity))
            }
            else->{
                activity.signInWithGoogle()
            }
        }
    }
}
