/*
 * Once an earlier task succeeds, unsubscribes from a messaging topic built from the app's topic
 * name, the settings language and the device's current UTC offset. It then passes the result to
 * ResultCompleteListener with the same editor.
 */
package app.recipebook.ui

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import java.util.TimeZone

/**
 * A failed task unsubscribes from nothing; on success the topic is named base_language_zone.
 */
internal class TopicUnsubscribeListener<T>(private val settingsActivity: SettingsActivity, private val editor: SharedPreferences.Editor)
: OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        if (task.isSuccessful) {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(settingsActivity.run {
                    val topicBase = getString(R.string.topic_name)
                    val language = this.lang
                    // Integer division truncates toward zero, and the offset includes any daylight
                    // saving in effect now: +5:30 gives 5 and -3:30 gives -3.
                    val hourOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000
                    // UTC offsets from -3 up to +8 hours use zoneB, all others zoneA
                    "${topicBase}_${language}_${if (-3 <= hourOffset && hourOffset < 9) "zoneB" else "zoneA"}"
                }).addOnCompleteListener(
                    ResultCompleteListener(settingsActivity, editor, 1)
                )
        }
    }

}
