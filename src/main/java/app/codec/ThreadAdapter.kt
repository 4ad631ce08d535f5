/*
 * Decodes a JSON object into a ThreadInfo made of a name, an importance and a list of frames,
 * handing each frame to ValueAdapter and so to JsonHelpers.readFrame. kind picks the validation
 * thresholds. The remaining overrides are thin forwards to an emitter, a view-holder factory and
 * TransportRegistrar.
 */
package app.codec

import B3.ThreadInfo
import P0.Task2
import android.util.JsonReader
import android.view.ViewGroup
import c5.Strings
import com.google.firebase.datatransport.TransportRegistrar
import e6.Decoder
import e6.Marker
import java.io.IOException
import java.util.HashMap
import M7.Observer
import r6.Provider
import r6.ViewHolder
import r6.ViewHolderFactory
import t3.TransportEvent
import t3.TransportFactory

class ThreadAdapter(@JvmField val kind: Int) : JsonHelpers.Validator, Provider, Marker, Decoder, TransportFactory, Task2.Listener {
    @Throws(IOException::class)
    override fun readCrashlyticsReport(reader: JsonReader): Any? {
        var name: String? = null
        var frames: List<*>? = null
        // importance is a primitive int defaulting to 0, so bit 1 of bits records whether it was
        // actually read.
        var importance = 0
        var bits = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "importance" -> {
                    importance = reader.nextInt()
                    bits = bits or 1
                }
                "frames" -> {
                    // frames must be a JSON array; each element is read by ValueAdapter(0), whose
                    // kind plays no part in decoding.
                    frames = JsonHelpers.readList(reader, ValueAdapter(0))
                    if (frames == null) {
                        throw NullPointerException("Null frames")
                    }
                }
                "name" -> {
                    name = reader.nextString()
                    if (name == null) {
                        throw NullPointerException("Null name")
                    }
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The message order is name, importance, frames; for example, JSON holding only name gives
        // "Missing required properties: importance frames".
        if ((bits and 1) == 0 || name == null || frames == null) {
            val sb = StringBuilder()
            if (name == null) {
                sb.append(" name")
            }
            if ((bits and 1) == 0) {
                sb.append(" importance")
            }
            if (frames == null) {
                sb.append(" frames")
            }
            throw IllegalStateException(Strings.concat("Missing required properties:", sb))
        }
        return ThreadInfo(name, importance, frames)
    }

    override fun isListValid(list: List<*>): Boolean {
        return when (kind) {
            13 -> list.size >= 1
            else -> list.size >= 1
        }
    }

    override fun isValueValid(value: Any?): Boolean {
        when (kind) {
            // Here the default branch requires a Long strictly above zero, so an unlisted kind
            // rejects 0L while listed kinds such as 2 accept it. Kind 8 needs a non-empty String.
            2, 4, 5, 6, 7, 9, 11, 14, 16, 18, 19, 20, 21, 22 -> {
                if ((value as Long) >= 0L) {
                    return true
                }
            }
            3 -> {
                if ((value as Double) > 0.0) {
                    return true
                }
            }
            8 -> {
                if ((value as String).length >= 1) {
                    return true
                }
            }
            10, 12 -> {
                val d = value as Double
                if (d in 0.0..1.0) {
                    return true
                }
            }
            15 -> {
                if ((value as Double) >= 0.0) {
                    return true
                }
            }
            else -> {
                if ((value as Long) > 0L) {
                    return true
                }
            }
        }
        return false
    }

    override fun onExecuted(emitter: Task2.Emitter, task: Task2) {
        // Forwards the task to the emitter's start callback, whereas ValueAdapter forwards it to
        // the end callback.
        emitter.onStarted(task)
    }

    override fun createViewHolder(parent: ViewGroup, observer: Observer, scheduler: Observer): ViewHolder.ViewHolderBuilder {
        // A new ViewHolderFactory is built on every call from the parent and both observers.
        return ViewHolderFactory(parent, observer, scheduler)
    }

    override fun decodeTransport(event: TransportEvent): Any? {
        // Delegates to TransportRegistrar.c, whereas ValueAdapter uses TransportRegistrar.a.
        return TransportRegistrar.c(event)
    }

    companion object {
        @JvmStatic
        fun putPair(firstValue: Int, map: HashMap<in String?, in Int>, firstKey: String?, secondValue: Int, secondKey: String?) {
            // If both keys are equal, the second value replaces the first, leaving one entry.
            map.put(firstKey, firstValue)
            map.put(secondKey, secondValue)
        }
    }
}
