/*
 * Decodes a JSON object carrying arch, libraryName and buildId into a BinaryImage. It also checks
 * lists and numeric values against limits picked by the kind passed to the constructor. One
 * instance serves as both JSON decoder and validator, and kind affects only validation, never
 * decoding. The companion holds unrelated static helpers for hashing, string joining, preference
 * writes and null-checked evaluation.
 */
package app.codec

import B3.BinaryImage
import Q4.PrefsFlags
import android.content.SharedPreferences
import android.util.JsonReader
import c5.Strings
import e6.Decoder
import e6.Marker
import java.io.IOException
import kotlin.jvm.internal.Intrinsics
import org.json.JSONObject
import w6.Evaluator

/**
 * kind is fixed at construction and chooses which rule isListValid and isValueValid apply;
 * readCrashlyticsReport ignores it.
 */
class BinaryImageAdapter(@JvmField val kind: Int) : JsonHelpers.Validator, Marker, Decoder {
    @Throws(IOException::class)
    override fun readCrashlyticsReport(reader: JsonReader): Any? {
        var arch: String? = null
        var libraryName: String? = null
        var buildId: String? = null
        // The reader must be positioned at the start of an object; fields may arrive in any order,
        // and a repeated name simply overwrites the earlier value.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "arch" -> {
                    arch = reader.nextString()
                    if (arch == null) {
                        throw NullPointerException("Null arch")
                    }
                }
                "libraryName" -> {
                    libraryName = reader.nextString()
                    if (libraryName == null) {
                        throw NullPointerException("Null libraryName")
                    }
                }
                "buildId" -> {
                    buildId = reader.nextString()
                    if (buildId == null) {
                        throw NullPointerException("Null buildId")
                    }
                }
                else -> {
                    // Unknown names are skipped together with their whole value, nested objects
                    // and arrays included, so extra fields don't break decoding.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three fields are required, and the message lists every missing one in a fixed order;
        // for example, JSON with only buildId gives "Missing required properties: arch
        // libraryName".
        if (arch == null || libraryName == null || buildId == null) {
            val sb = StringBuilder()
            if (arch == null) {
                sb.append(" arch")
            }
            if (libraryName == null) {
                sb.append(" libraryName")
            }
            if (buildId == null) {
                sb.append(" buildId")
            }
            throw IllegalStateException(Strings.concat("Missing required properties:", sb))
        }
        return BinaryImage(arch, libraryName, buildId)
    }

    override fun isListValid(list: List<*>): Boolean {
        return when (kind) {
            // Kind 14 needs at least two elements; every other kind, listed or not, needs at least
            // one, so an empty list always fails.
            4, 5, 6 -> list.size >= 1
            14 -> list.size >= 2
            else -> list.size >= 1
        }
    }

    override fun isValueValid(value: Any?): Boolean {
        // value must already be the boxed type the branch casts to (Long or Double); a wrong type
        // or null throws instead of returning false. Example: kind 11 accepts 0.5 and rejects 1.5,
        // while kind 9 rejects 0L and kind 3 accepts it.
        when (kind) {
            3, 7, 8, 10, 18, 20, 22, 23, 24, 25, 26 -> {
                if ((value as Long) >= 0L) {
                    return true
                }
            }
            9, 13 -> {
                if ((value as Long) > 0L) {
                    return true
                }
            }
            11, 15, 17, 19 -> {
                val d = value as Double
                if (d in 0.0..1.0) {
                    return true
                }
            }
            12 -> {
                if ((value as Double) > 0.0) {
                    return true
                }
            }
            21 -> {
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
        fun combineHash(offset: Int, factor: Int, text: String): Int {
            // Int arithmetic wraps on overflow. Example: text "a" has hashCode 97, so offset 3 and
            // factor 31 give (97 + 3) * 31 = 3100.
            return (text.hashCode() + offset) * factor
        }

        @JvmStatic
        fun concatThree(first: String, second: String?, third: String?): String {
            // A null second or third piece is appended as the text "null", so ("a", null, "b")
            // gives "anullb".
            return StringBuilder(first).append(second).append(third).toString()
        }

        @JvmStatic
        fun commitInt(editor: SharedPreferences.Editor, key: String?, value: Int) {
            // PrefsFlags.beforePut runs before the value is staged; commit writes synchronously
            // and its success flag is discarded.
            PrefsFlags.beforePut()
            editor.putInt(key, value)
            editor.commit()
        }

        // Null checks on behalf of the caller, reported under the caller's parameter names
        @JvmStatic
        fun evaluateChecked(evaluator: Evaluator?, evaluatorName: String, json: JSONObject?, jsonName: String): Boolean {
            Intrinsics.checkNotNullParameter(evaluator, evaluatorName)
            Intrinsics.checkNotNullParameter(json, jsonName)
            // json takes no part in the result; once both checks pass, only the evaluator's answer
            // is returned.
            return evaluator!!.evaluate()
        }
    }
}
