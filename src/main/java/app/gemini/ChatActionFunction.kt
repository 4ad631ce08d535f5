/*
 * With kind 0, passes its argument, cast to String, to the target's sendMessage; other kinds do
 * nothing.
 */
package app.gemini

import com.dalnetra.library.aiassistant.AssistantActivity

class ChatActionFunction(private val target: Any, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> (target as AssistantActivity).sendMessage(p1 as String)
        }
    }
}
