package gemini

import android.content.DialogInterface
import com.dalnetra.library.aiassistant.AssistantActivity

/**
 * Kind 0: the assistant's name sheet. Closed without its button on the first open, the screen
 * closes too, as the chat starts only once the names are set.
 */
class BottomSheetDismissListener(private val target: Any, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> with(target as AssistantActivity) {
                if (!assistantShown) finish()
            }
        }
    }
}
