package app.recipebook.ui

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Lets a plain function receive a task's result as an OnSuccessListener.
 */
class SuccessListenerAdapter<T>(
    private val callback: (T) -> Unit,
    private val kind: Int
) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        callback(result)
    }
}
