package app.recipebook.ui

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class TaskCompleteListener(
    private val target: Any?,
    private val kind: Int
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {

        // kind decides how target is cast: an Editor for 0, otherwise Z3.N_2.a_2.
        when (kind) {
            0 -> {
                // Reset only when the task succeeded. commit writes synchronously.
                if (task.isSuccessful) {
                    val editor = target as SharedPreferences.Editor
                    editor.putInt("notification2", 0)
                    editor.commit()
                }
            }

            else -> {
                // This branch runs whether or not the task succeeded.
                val latchSource = target as Z3.N_2.a_2
                latchSource.b.trySetResult(null)
            }
        }
    }
}
