/*
 * Decodes a single frame by handing the reader to JsonHelpers.readFrame, and ThreadAdapter relies
 * on this for each element of a frames list. kind chooses the validation rules. The other
 * overrides forward to an emitter or TransportRegistrar, or return a fixed value.
 */
package app.codec

import P0.Task2
import android.content.SharedPreferences
import android.util.JsonReader
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.datatransport.TransportRegistrar
import e6.Decoder
import e6.Marker
import Q4.PrefsFlags
import t3.TransportEvent
import t3.TransportFactory

class ValueAdapter(@JvmField val kind: Int) : JsonHelpers.Validator, Marker, Decoder, TransportFactory, Task2.Listener, TextInputLayout.e_2, Continuation<Any?, Int> {
    override fun readCrashlyticsReport(reader: JsonReader): Any? {
        return JsonHelpers.readFrame(reader)
    }

    override fun isListValid(list: List<*>): Boolean {
        return when (kind) {
            // Kind 13 needs two or more elements, while 17 and all other kinds need one.
            13 -> list.size >= 2
            17 -> list.size >= 1
            else -> list.size >= 1
        }
    }

    override fun isValueValid(value: Any?): Boolean {
        when (kind) {
            // Kind 21 alone requires a Long above zero, and Double kinds 3, 4, 5, 10 and 18 accept
            // 0.0 through 1.0 inclusive.
            1, 2, 6, 7, 9, 12, 14, 15, 16, 19, 20 -> {
                if ((value as Long) >= 0L) {
                    return true
                }
            }
            3, 4, 5, 10, 18 -> {
                val d = value as Double
                if (d in 0.0..1.0) {
                    return true
                }
            }
            8 -> {
                if ((value as Double) > 0.0) {
                    return true
                }
            }
            11 -> {
                if ((value as Double) >= 0.0) {
                    return true
                }
            }
            21 -> {
                if ((value as Long) > 0L) {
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

    override fun onExecuted(emitter: Task2.Emitter, task: Task2) {
        // Mirrors ThreadAdapter.onExecuted but signals the end of the task rather than its start.
        emitter.onEnded(task)
    }

    override fun decodeTransport(event: TransportEvent): Any? {
        return TransportRegistrar.a(event)
    }

    override fun then(task: Task<Any?>): Int {
        // The task is never inspected, and 403 is returned whatever its outcome.
        return 403
    }

    companion object {
        @JvmStatic
        fun putAndCommitInt(editor: SharedPreferences.Editor, key: String?, value: Int) {
            // Unlike BinaryImageAdapter.commitInt, this runs the PrefsFlags hook after putInt and
            // just before commit.
            editor.putInt(key, value)
            PrefsFlags.beforeCommit()
            editor.commit()
        }
    }
}
