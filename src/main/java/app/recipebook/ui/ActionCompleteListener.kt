/*
 * Routes a Google Play services task completion to one of three handlers, chosen by an integer
 * code given at construction, and casts the stored context and argument to the types that handler
 * needs. Code 0 finishes a settings change: on success it turns the notification label on and
 * stores a preference, and in either case it re-enables the row. Code 1 finishes reauthentication
 * and shows a toast chosen by the failure type. Code 2 reports a sent password reset email in a
 * dialog. Each code must be paired with the matching activity and argument type, or the casts
 * throw ClassCastException.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.UserProfileActivity

class ActionCompleteListener<T> internal constructor(private val context: ContextWrapper,
                            private val argument: Any?,
                            private val instructionType : Int ):
    OnCompleteListener<T> {
    override fun onComplete(arg0: Task<T>) {
        // Any code other than 0, 1 or 2 matches no branch, so the task result is dropped without
        // any UI change.
        when(instructionType){
            0->{settingsComplete(arg0, context as SettingsActivity, argument as SharedPreferences.Editor?)}
            1->{reauthenticateComplete(arg0, context as UserProfileActivity)}
            2->{passwordResetComplete(arg0, context as UserProfileActivity, argument as FirebaseUser?)}
        }
    }

    private fun settingsComplete(arg0:Task<T>, settings:SettingsActivity, editor:SharedPreferences.Editor?){
        if (arg0.isSuccessful) {
            settings.notificationstatusTextview.text = "ON"

            // On success the editor argument must be non-null, or this line throws; commit writes
            // synchronously on the calling thread.
            editor!!.putInt("notification2", 0)
            editor.commit()
        }

        // Reached on both outcomes, so the spinner is hidden and the row becomes tappable again
        // for a retry after a failure.
        settings.progressBar.visibility = View.GONE
        settings.notificationLinearlayout.isClickable = true
    }

    private fun reauthenticateComplete(arg0:Task<T>, userActivity:UserProfileActivity){
        if (arg0.isSuccessful){
            // The activity is told first, and then the argument, which must be an AppCompat
            // AlertDialog, is dismissed.
            userActivity.onReauthenticated()
            (argument as androidx.appcompat.app.AlertDialog).dismiss()
        }
        else{
            // The task's exception is rethrown only to branch on its type. Invalid credentials
            // show the reauthentication toast, and any other exception the error toast.
            try{
                throw arg0.exception as Exception

            }
            catch (exception: FirebaseAuthInvalidCredentialsException){
                Toast.makeText(userActivity, userActivity.getString(R.string.reauth_required), Toast.LENGTH_SHORT).show()
            }
            catch (e:Exception){
                Toast.makeText(userActivity, userActivity.getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun passwordResetComplete(arg0:Task<T>, userActivity:UserProfileActivity, userData:FirebaseUser?){
        if (arg0.isSuccessful) {

            userActivity.progressBar.visibility = View.GONE
            userActivity.changePasswordRow.visibility = View.GONE

            val builder = AlertDialog.Builder(userActivity)
            // The user must be non-null here; the message is the sent-email text, a space, the
            // address, a blank line and then the change-password hint.
            builder.setMessage(userActivity.getString(R.string.emaiL_sent) + " " + userData!!.email+"\n\n"+userActivity.getString(R.string.please_change_password))
            builder.setPositiveButton(
                userActivity.getString(R.string.accept),
                ProfileDialogListener()
            )

            builder.show()

            // The dialog's show call does not block, so this follow-up runs while the dialog is
            // still on screen.
            userActivity.onResetEmailSent()


        }
        else{
            // On failure the change-password row stays visible, so the user can try again.
            userActivity.progressBar.visibility = View.GONE
            Toast.makeText(userActivity, userActivity.getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show()
        }
    }
}
