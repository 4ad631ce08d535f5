/*
 * Decodes a JSON object into a RolloutParameter by filling a builder field by field, with the
 * nested rolloutVariant object decoded inline into a RolloutVariant. Only the nested object gets
 * an explicit missing-field check here; top-level fields go straight to the builder, which
 * produces the result. kind selects validation thresholds, including one rule for non-empty
 * strings. The companion holds helpers for XML attribute lookup, string joining and showing a
 * toast.
 */
package app.codec

import B3.RolloutParameter
import B3.RolloutVariant
import N1.AttributeMapper
import android.util.JsonReader
import android.widget.Toast
import c5.Strings
import com.dalnetra.library.UserProfileActivity
import e6.Decoder
import e6.Marker
import java.io.IOException
import org.xml.sax.Attributes

class RolloutAssignmentAdapter(@JvmField val kind: Int) : JsonHelpers.Validator, Marker, Decoder {
    @Throws(IOException::class)
    override fun readCrashlyticsReport(reader: JsonReader): Any? {
        // A fresh builder per call collects whatever top-level fields appear, in any order, and a
        // repeated name overwrites the earlier value.
        val builder = RolloutParameter.RolloutParameterBuilder()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "rolloutVariant" -> {
                    var rolloutId: String? = null
                    var variantId: String? = null
                    // rolloutVariant must be a JSON object, and its unknown fields are skipped
                    // just as at the top level.
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "rolloutId" -> {
                                rolloutId = reader.nextString()
                                if (rolloutId == null) {
                                    throw NullPointerException("Null rolloutId")
                                }
                            }
                            "variantId" -> {
                                variantId = reader.nextString()
                                if (variantId == null) {
                                    throw NullPointerException("Null variantId")
                                }
                            }
                            else -> {
                                reader.skipValue()
                            }
                        }
                    }
                    reader.endObject()
                    // Both ids are required inside rolloutVariant, and a missing one aborts the
                    // whole decode, not just this field.
                    if (rolloutId == null || variantId == null) {
                        val sb = StringBuilder()
                        if (rolloutId == null) {
                            sb.append(" rolloutId")
                        }
                        if (variantId == null) {
                            sb.append(" variantId")
                        }
                        throw IllegalStateException(Strings.concat("Missing required properties:", sb))
                    }
                    builder.rolloutVariant = RolloutVariant(rolloutId, variantId)
                }
                "templateVersion" -> {
                    builder.templateVersion = reader.nextLong()
                    // templateVersion is a primitive long, so bit 1 of setMask is the only record
                    // that it was read; a value of 0 cannot show presence on its own.
                    builder.setMask = (builder.setMask.toInt() or 1).toByte()
                }
                "parameterValue" -> {
                    val parameterValue = reader.nextString()
                    if (parameterValue == null) {
                        throw NullPointerException("Null parameterValue")
                    }
                    builder.parameterValue = parameterValue
                }
                "parameterKey" -> {
                    val parameterKey = reader.nextString()
                    if (parameterKey == null) {
                        throw NullPointerException("Null parameterKey")
                    }
                    builder.parameterKey = parameterKey
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Top-level fields absent from the JSON are never set on the builder before build runs.
        return builder.build()
    }

    override fun isListValid(list: List<*>): Boolean {
        return when (kind) {
            // Any kind needs at least one element; the listed kinds share the default rule.
            3, 4, 10, 12, 22 -> list.size >= 1
            else -> list.size >= 1
        }
    }

    override fun isValueValid(value: Any?): Boolean {
        // Kind 8 expects a String and accepts any of length 1 or more, so "" fails. The other
        // branches expect a Long or Double and throw on a different type or null. Example: kind 16
        // rejects 0.0, while kind 17 accepts it.
        when (kind) {
            2, 5, 6, 7, 9, 11, 13, 14, 18, 19, 21, 23, 24, 25 -> {
                if ((value as Long) >= 0L) {
                    return true
                }
            }
            8 -> {
                if ((value as String).length >= 1) {
                    return true
                }
            }
            15, 20 -> {
                val d = value as Double
                if (d in 0.0..1.0) {
                    return true
                }
            }
            16 -> {
                if ((value as Double) > 0.0) {
                    return true
                }
            }
            17 -> {
                if ((value as Double) >= 0.0) {
                    return true
                }
            }
            else -> {
                if ((value as Long) >= 0L) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        @JvmStatic
        fun attributeOrdinal(attributes: Attributes, index: Int): Int {
            // Maps the local name of the attribute at index to an AttributeMapper.AttributeName
            // and returns its enum position.
            return AttributeMapper.AttributeName.fromString(attributes.getLocalName(index)).ordinal
        }

        @JvmStatic
        fun concatNumbers(first: String, firstNumber: Int, middle: String?, secondNumber: Int, last: String?): String {
            // Example: ("v", 1, ".", 2, null) gives "v1.2null".
            return StringBuilder(first).append(firstNumber).append(middle).append(secondNumber).append(last).toString()
        }

        @JvmStatic
        fun showToast(activity: UserProfileActivity, messageResId: Int, context: UserProfileActivity, duration: Int) {
            // The text is resolved through activity while the toast is shown on context, and
            // duration is passed to Toast.makeText unchanged.
            Toast.makeText(context, activity.getString(messageResId), duration).show()
        }
    }
}
