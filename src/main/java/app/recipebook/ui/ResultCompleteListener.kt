/*
 * Handles a Task result in one of three ways, chosen by kind, and casts activity and payload to
 * the types that branch needs. Kind 0 subscribes to a messaging topic after a successful task and
 * passes the preferences editor on to TaskCompleteListener. Kind 1 marks notifications off in
 * settings on success, and re-enables the settings row whether or not the task succeeded. Any
 * other kind completes a profile sign-in for the FirebaseUser given as payload.
 */
package app.recipebook.ui

import android.content.SharedPreferences
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.FirebaseMessaging
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.UserProfileActivity
import java.util.TimeZone

/** Shared Task complete handlers used by profile, settings, and notification setup. */
class ResultCompleteListener<T>(
    val activity: AppCompatActivity,
    val payload: Any,
    val kind: Int,
) : OnCompleteListener<T> {
    override fun onComplete(result: Task<T>) {
        when (kind) {
            0 -> {
                // A failed task returns here, so no topic is subscribed and TaskCompleteListener
                // is not called.
                if (!result.isSuccessful) return

                val instance = FirebaseMessaging.getInstance()

                val homeActivity = activity as HomeActivity
                val appName = homeActivity.getString(R.string.app_name)

                val language = homeActivity.language
                val tz = TimeZone.getDefault()
                val offsetInMillis = tz.getOffset(System.currentTimeMillis())
                // Integer division truncates toward zero. +5:30 is 19,800,000 ms, which gives 5
                // and zoneB. -5:00 gives -5 and zoneA. -3:30 truncates to -3 and so counts as
                // zoneB.
                val tzHours = offsetInMillis / 3600000
                val timezone = if (tzHours !in -3..8) "zoneA" else "zoneB"

                // The topic name is the app name, the language and the zone, joined by
                // underscores.
                val topicName = appName + "_" + language + "_" + timezone

                instance.subscribeToTopic(topicName)
                    .addOnCompleteListener(TaskCompleteListener(payload as SharedPreferences.Editor, 0))
            }
            1 -> {
                val settingsActivity = activity as SettingsActivity
                if (result.isSuccessful) {
                    val levelText = settingsActivity.notificationstatusTextview
                    levelText.setText("OFF")
                    val editor = payload as SharedPreferences.Editor
                    // notification2 is set to 1 only in the success branch, together with the OFF
                    // label.
                    editor.putInt("notification2", 1)
                    editor.commit()
                }
                // These two lines run on success and failure alike, so the row becomes usable
                // again once the request ends.
                settingsActivity.progressBar.setVisibility(View.GONE)
                settingsActivity.notificationLinearlayout.setClickable(true)
            }
            else -> {
                if (result.isSuccessful) {
                    val profileActivity = activity as UserProfileActivity
                    profileActivity.signInLayout.setVisibility(View.GONE)
                    profileActivity.dialog2.dismiss()
                    profileActivity.refreshProfile()
                    val user = payload as FirebaseUser
                    profileActivity.showUser(user)

                    // A null display name is shown as the text null in the toast.
                    val displayName: String = user.displayName.toString()

                    Toast.makeText(
                        profileActivity,
                        profileActivity.getString(R.string.logged_in_message) + " " + displayName,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
