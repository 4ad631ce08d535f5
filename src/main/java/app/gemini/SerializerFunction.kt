/*
 * Switches on kind: 0 returns a Throwable's cause, 1 converts a map entry, 2 resolves a value for
 * a class, and any other kind adds five Json element descriptors to a
 * ClassSerialDescriptorBuilder, whose call order fixes their indices.
 */
package app.gemini

import B7.W_2
import I6.x_2
import X8.s0_2
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

class SerializerFunction(private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> (p1 as Throwable).cause
            1 -> {
                val entry = p1 as Map.Entry<*, *>
                S7.d_2((entry.key as S7.b_2).a, entry.value)
            }
            2 -> {
                val kClass = p1 as B8.c_2<Any>
                // The second lookup runs only when the first yields null and s0_2.c accepts the
                // class.
                X2.d_2.A(kClass) ?: if (s0_2.c(kClass)) T8.e_2(kClass) else null
            }
            else -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.element("JsonPrimitive", Y8.m_2(B7.o_2(4)))
                builder.element("JsonNull", Y8.m_2(D7.d_2(2)))
                builder.element("JsonLiteral", Y8.m_2(I8.s_2(1)))
                builder.element("JsonObject", Y8.m_2(W_2(1)))
                builder.element("JsonArray", Y8.m_2(x_2(1)))
            }
        }
    }
}
