/*
 * Toggles the per-language notification topic from the settings screen. On Android 13 and later it
 * first asks for the notification permission if it is missing. It then disables the row, shows the
 * progress bar and, by the stored "notification2" value, unsubscribes or subscribes with Firebase
 * Messaging, passing the preference editor to the completion listener.
 */
package app.recipebook.ui

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.dalnetra.library.SettingsActivity

public final class NotificationToggleListener(val activity: SettingsActivity, val prefs: SharedPreferences, val editor: SharedPreferences.Editor) : View.OnClickListener  {

    override fun onClick(view: View?) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf<String>(Manifest.permission.POST_NOTIFICATIONS)

                val missingPermissions = ArrayList<String>()

                val permissionsGranted =
                    permissions.all { perm -> ContextCompat.checkSelfPermission(activity,perm) == PackageManager.PERMISSION_GRANTED }


                if (!permissionsGranted) {
                 missingPermissions.addAll(permissions)
                }
            if (!permissionsGranted) {
                // Request code 1 returns the answer to the activity's permission callback; the
                // topic change below runs without waiting for it.
                ActivityCompat.requestPermissions(activity,missingPermissions.toTypedArray(),1)
            }
        }
        val layout = activity.notificationLinearlayout
        // Making the row unclickable keeps repeated taps from sending a second topic request while
        // this one is in flight.
        layout.isClickable = false
        val progressBar = activity.progressBar
        progressBar.visibility = View.VISIBLE
        val notificationSetting = prefs.getInt("notification2", 0)
            // A value of 0 (on), also the default when unset, leads to an unsubscribe; any other
            // value subscribes. The topic is per language, e.g. "recipe_en" for lang "en".
            if (notificationSetting == 0) {
                 FirebaseMessaging.getInstance().unsubscribeFromTopic(
                        "recipe_"+activity.lang
                )
                    .addOnCompleteListener(TopicUnsubscribeListener(activity, editor))

        } else {
                     FirebaseMessaging.getInstance().subscribeToTopic(
                            "recipe_" + activity.lang
                    ).addOnCompleteListener(TopicSubscribeListener2(activity, editor))

            }
        }
    }
