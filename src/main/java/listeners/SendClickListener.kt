package listeners

import android.view.View
import com.dalnetra.library.aiassistant.AssistantActivity

/** Kind 3: the assistant's send button sends the typed text. */
class SendClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            3 -> with(target as AssistantActivity) {
                sendMessage(composeMessageEdittext.text.toString())
            }
        }
    }
}
