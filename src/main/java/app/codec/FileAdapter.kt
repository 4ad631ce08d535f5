/*
 * Decodes a JSON object holding a file name and base64 contents into an EncodedFile, and validates
 * lists and values with rules chosen by kind. Decoding and validation are independent, because
 * kind never affects readCrashlyticsReport. The companion offers small StringBuilder helpers for
 * joining numbers, lists and suffixes.
 */
package app.codec

import B3.EncodedFile
import android.util.Base64
import android.util.JsonReader
import c5.Strings
import e6.Decoder
import e6.Marker
import java.io.IOException

class FileAdapter(@JvmField val kind: Int) : JsonHelpers.Validator, Marker, Decoder {
    @Throws(IOException::class)
    override fun readCrashlyticsReport(reader: JsonReader): Any? {
        var filename: String? = null
        var encodedContents: ByteArray? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "contents" -> {
                    // contents is base64 text without line wrapping; malformed input makes
                    // Base64.decode throw IllegalArgumentException, which stops decoding.
                    encodedContents = Base64.decode(reader.nextString(), Base64.NO_WRAP)
                    if (encodedContents == null) {
                        throw NullPointerException("Null contents")
                    }
                }
                "filename" -> {
                    filename = reader.nextString()
                    if (filename == null) {
                        throw NullPointerException("Null filename")
                    }
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are required; with neither present the message is "Missing required
        // properties: filename contents".
        if (filename == null || encodedContents == null) {
            val sb = StringBuilder()
            if (filename == null) {
                sb.append(" filename")
            }
            if (encodedContents == null) {
                sb.append(" contents")
            }
            throw IllegalStateException(Strings.concat("Missing required properties:", sb))
        }
        return EncodedFile(filename, encodedContents)
    }

    override fun isListValid(list: List<*>): Boolean {
        return when (kind) {
            // Every kind, named or default, needs at least one element, so only an empty list
            // fails.
            5, 7, 15, 17, 23 -> list.size >= 1
            else -> list.size >= 1
        }
    }

    override fun isValueValid(value: Any?): Boolean {
        // Kind 24 is the only rule here that excludes zero but includes one, so 1.0 passes and 0.0
        // fails. Kinds 12 and 19 demand a Long above zero, and the default accepts a Long of zero
        // or more.
        when (kind) {
            1, 2, 3, 4, 6, 8, 9, 11, 18, 21 -> {
                if ((value as Long) >= 0L) {
                    return true
                }
            }
            12, 19 -> {
                if ((value as Long) > 0L) {
                    return true
                }
            }
            10, 16, 20, 22 -> {
                val d = value as Double
                if (d in 0.0..1.0) {
                    return true
                }
            }
            13 -> {
                if ((value as Double) > 0.0) {
                    return true
                }
            }
            14 -> {
                if ((value as Double) >= 0.0) {
                    return true
                }
            }
            24 -> {
                val d = value as Double
                if (d > 0.0 && d <= 1.0) {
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
        fun concatNumber(number: Int, prefix: String, suffix: String?): String {
            // Example: (5, "id-", ".bin") gives "id-5.bin", and a null suffix adds "null".
            return StringBuilder(prefix).append(number).append(suffix).toString()
        }

        @JvmStatic
        fun appendListAndBuild(builder: StringBuilder, list: List<*>?, suffix: String?): String {
            // The list is appended through its toString, giving text such as "[1, 2]"; the
            // caller's builder is mutated and its full contents returned.
            builder.append(list)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun appendPair(builder: StringBuilder, first: Int, firstSuffix: String?, second: Int, secondSuffix: String?) {
            // Mutates the caller's builder in place, so (1, "x", 2, "y") appends "1x2y".
            builder.append(first)
            builder.append(firstSuffix)
            builder.append(second)
            builder.append(secondSuffix)
        }
    }
}
