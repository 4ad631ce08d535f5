/*
 * Reacts to a finished Play services task according to its kind. For kind 0, a successful task
 * resets the "notification2" preference to 0; failed tasks and other kinds do nothing.
 */
package app.recipebook.ui

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class TaskCompleteListener<T>(
    private val target: Any?,
    private val kind: Int
) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {

        // kind 0 takes an Editor as target.
        when (kind) {
            0 -> {
                if (task.isSuccessful) {
                    val editor = target as SharedPreferences.Editor
                    editor.putInt("notification2", 0)
                    // commit writes synchronously and blocks the calling thread until the value is
                    // stored.
                    editor.commit()
                }
            }
        }
    }
}
