/*
 * Reacts to finished Play services tasks, with kind choosing what the result and target mean. Kind
 * 0 ends a credential sign-in by refreshing the profile screen with the signed-in user, or with
 * null on failure. Kind 1 ends account deletion. On success it wipes preferences and the local
 * tables and closes the task's activities. On failure it asks for re-authentication or shows an
 * error. Any other kind treats target as a ScheduledFuture and cancels it with false, so a run
 * already in progress is not interrupted.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity
import java.util.concurrent.ScheduledFuture

class DispatchingCompleteListener<T>(private val target: Any, private val kind: Int) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        val success = task.isSuccessful
        val host = target
        when (kind) {
            0 -> {
                // The user is read from the activity's auth object at completion time, not from
                // the task result.
                if (success) { Log.d("GoogleActivity", "signInWithCredential:success"); (host as UserProfileActivity).updateUi((host as UserProfileActivity).firebaseAuth.currentUser) }
                else { Log.w("GoogleActivity", "signInWithCredential:failure", task.exception); (host as UserProfileActivity).updateUi(null) }
                (host as UserProfileActivity).progressBar.setVisibility(View.GONE)
            }
            1 -> {
                // After either outcome, the code past this branch hides the progress bar and calls
                // updateUi(null). On success those calls run again after finishAffinity.
                if (success) {
                    val pref = (host as UserProfileActivity).getSharedPreferences("pref", Context.MODE_PRIVATE)
                    val editor = pref.edit()
                    // clear followed by commit removes every key in the "pref" file synchronously,
                    // before the UI is reset.
                    editor.clear(); editor.commit()
                    (host as UserProfileActivity).updateUi(null)
                    val dbHelper = (host as UserProfileActivity).db
                    val db = dbHelper.writableDatabase
                    // Rows are deleted but the tables are kept. The database is closed after the
                    // last delete.
                    db.execSQL("DELETE FROM recipe"); db.execSQL("DELETE FROM shoppinglist")
                    db.execSQL("DELETE FROM offlinestore"); db.execSQL("DELETE FROM kitchenstories")
                    db.execSQL("DELETE FROM searches"); db.execSQL("DELETE FROM crosstext"); db.close()
                    (host as UserProfileActivity).progressBar.setVisibility(View.GONE)
                    Toast.makeText(host, (host as UserProfileActivity).getString(R.string.adeleted), Toast.LENGTH_SHORT).show()
                    (host as UserProfileActivity).finishAffinity()
                } else {
                    // Rethrown to tell a required re-login apart from other failures
                    try { throw task.exception!! }
                    catch (e: FirebaseAuthRecentLoginRequiredException) {
                        AlertDialog.Builder(host as UserProfileActivity).also { builder ->
                            builder.setMessage((host as UserProfileActivity).getString(R.string.reauthreq))
                            // The positive button hands the activity to ProfileRefreshListener2,
                            // and the negative one goes to ProfileDialogListener.
                            builder.setPositiveButton((host as UserProfileActivity).getString(R.string.rebut), ProfileRefreshListener2(host as UserProfileActivity))
                            builder.setNegativeButton((host as UserProfileActivity).getString(R.string.cancel), ProfileDialogListener())
                            builder.show()
                        }
                    } catch (e2: Exception) { UtilityFunctions.showToast(host as UserProfileActivity, R.string.errordeleting, (host as UserProfileActivity), Toast.LENGTH_SHORT) }
                }
                (host as UserProfileActivity).progressBar.setVisibility(View.GONE)
                (host as UserProfileActivity).updateUi(null)
            }
            else -> (host as ScheduledFuture<*>).cancel(false)
        }
    }
}
