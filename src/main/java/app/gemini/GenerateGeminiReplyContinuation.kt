/*
 * Resumes AssistantActivity.generateGeminiReply: invokeSuspend records the resumed value in
 * result, sets the sign bit of label, and calls that function again with a null argument and this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.gemini

import com.dalnetra.library.aiassistant.AssistantActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class GenerateGeminiReplyContinuation(private val activity: AssistantActivity, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var owner: AssistantActivity? = null
    var prompt: String? = null
    var history: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(p0: Any?): Any? {
        result = p0
        label = label or Int.MIN_VALUE
        return AssistantActivity.generateGeminiReply(activity, null, this)
    }
}
