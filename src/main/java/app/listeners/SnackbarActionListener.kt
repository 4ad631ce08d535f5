package app.listeners

import android.view.View
import com.dalnetra.library.aiassistant.AssistantActivity

/**
 * Kind 8: the assistant's "setup" snackbar. New names reach the model's system instruction only
 * when the screen is created again, so the action recreates it.
 */
class SnackbarActionListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            8 -> (target as AssistantActivity).recreate()
        }
    }
}
