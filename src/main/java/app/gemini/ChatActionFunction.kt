package app.gemini

import android.widget.TextView
import com.dalnetra.library.aiassistant.AssistantActivity
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import X8.F0_2
import X6.c_2
import Y8.j_2
import Z8.e_2

/**
 * One Function1 whose behaviour depends on kind. Each branch casts target and argument to its own
 * types, so a mismatched pairing throws ClassCastException.
 */
class ChatActionFunction(private val target: Any, private val kind: Int) : Function1<Any?, Unit> {
    @OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> (target as AssistantActivity).sendMessage(p1 as String)
            1 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.element("type", F0_2.b)
                val serializer = target as T8.e_2<*>
                // The serial name of the contextual element embeds the result of serializer.a.b().
                builder.element(
                    "value",
                    buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + serializer.a.b() + ">", SerialKind.CONTEXTUAL)
                )
                builder.annotations = serializer.b
            }
            2 -> {
                // A null text or a null view leaves the view unchanged.
                val text = p1 as String?

                if (text != null) ((target as c_2).c_5.value as TextView?)?.text = text
            }
            else -> {
                val encoder = target as e_2
                encoder.X(p1 as j_2, i8.r_2.H(encoder.a))
            }
        }
    }
}
