/*
 * After a first task completes successfully, subscribes to a messaging topic built from the main
 * topic string, the activity's language and a time-zone group. The subscription result goes to
 * ActionCompleteListener together with the same activity and editor. A failed first task does
 * nothing.
 */
package app.recipebook.ui

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import java.util.TimeZone

class TopicSubscribeListener2<T>(
    private val activity: SettingsActivity,
    private val editor: SharedPreferences.Editor,
) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        var msg: String
        if (task.isSuccessful) {
            // The offset includes daylight saving, and integer division truncates toward zero. So
            // +5:30 gives 5 and -3:30 gives -3, both zoneB, while +9 or -4 give zoneA.
            val offsetHours = TimeZone.getDefault()
                    .getOffset(System.currentTimeMillis()) /
                        (1000 * 60 * 60)
            // UTC offsets from -3 up to +8 hours belong to zoneB
            val zone = if (-3 <= offsetHours && offsetHours < 9) "zoneB" else "zoneA"
            msg = activity.getString(R.string.firebase_main_topic) + "_" + activity.lang + "_" + zone
            FirebaseMessaging.getInstance()
                .subscribeToTopic(msg)
                .addOnCompleteListener(
                    ActionCompleteListener(activity, editor, 0),
                )
        }
    }
}
