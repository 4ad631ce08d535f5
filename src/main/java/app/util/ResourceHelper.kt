/*
 * Packs several unrelated roles into one class. The kind value and the chosen constructor decide
 * what target holds: a lazy value, a URL string, an array pool, a nested string map, a state
 * holder, or a Uri. Each method casts target to the type it expects, so a method that doesn't
 * match how the instance was built fails on that cast. The nested-map methods lock on the map, and
 * tryUpdate uses a compare-and-set retry loop. The companion builds request headers and query
 * parameters from a settings object.
 */
package app.util

import A6.j_2

import G3.i

import G8.w_2

import J8.V_2
import J8.k_2

import T5.l_2

import Y0.E_2

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.internal.GenericIdpActivity

import d0.N_2
import d0.S_2
import d0.c0_2
import d0.g0_2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import org.json.JSONObject

import p1.d_2
import p1.h_2

import s1.g_2

import w3.e_2

import z3.c_2

class ResourceHelper : g8.a_2, a2.b_2, l_2, Continuation<Any?, Any?>, d_2 {

    // Selects which role this instance plays
    val kind: Int

    /**
     * This is left null by the kind 6 constructor. Every method casts it to its own expected type.
     */
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 0: target is a Lazy, so init runs at most once, on the first get call.
     */
    constructor(init: () -> Any?) {
        kind = 0
        target = lazy(init)
    }

    constructor(
        source: f5.c_2,
        provider: g8.a_2){
        kind = 4
        target = source
    }

    /**
     * Kind 7 gets an empty nested map for put and lookup. Any kind other than 6 or 7 gets the
     * holder that currentState and tryUpdate cast to V_2.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // nothing to hold
            6 -> Unit
            7 -> target = LinkedHashMap<String?, MutableMap<String?, String?>>()
            else -> target = k_2.a(g0_2.b)
        }
    }

    /**
     * Kind 1 keeps the URL that handleResponse includes in its log messages.
     */
    constructor(url: String?, requestFactory: E_2?) {
        kind = 1
        if (url == null) {
            throw IllegalArgumentException("url must not be null.")
        }
        target = url
    }

    /**
     * Copies the whole InputStream into the file through a 65536-byte buffer borrowed from the
     * pool in target. It returns true only if every chunk was written and the first close finished
     * without an IOException.
     */
    override fun b(data: Any, file: File, options: h_2): Boolean {
        val stream = data as InputStream
        val arrayPool = target as g_2
        val buffer = arrayPool.d(65536, ByteArray::class.java) as ByteArray
        var success = false
        var output: OutputStream? = null
        try {
            output = FileOutputStream(file)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
            }
            output.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // This second close covers the failure path and swallows its own error. The buffer
            // goes back to the pool on success and failure alike.
            if (output != null) {
                try {
                    output.close()
                } catch (ignored: IOException) {
                }
            }
            arrayPool.h(buffer)
        }
        return success
    }

    /**
     * Both c and d forward their arguments unchanged to the l_2 held in target.
     */
    override fun c(name: String, args: ArrayList<*>): T5.h_2 {
        return (target as l_2).c(name, args)
    }

    override fun d(name: String, args: ArrayList<*>): T5.h_2 {
        return (target as l_2).d(name, args)
    }

    @Suppress("UNCHECKED_CAST")
    fun currentState(): c0_2 {
        return (target as V_2<c0_2>).value
    }

    /**
     * Kind 0 returns the lazy value, building it on the first call. Every other kind reads
     * target's c field as a Context and returns Z1.i's result.
     */
    override fun get(): Any? {
        return when (kind) {
            0 -> (target as Lazy<*>).value
            else -> {
                val context = (target as j_2).c as Context
                val first = X2.d_2()
                val second = C1.d_2(16)
                Z1.i(context, first, second)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun lookup(key: String?, path: String): String? {
        val map = target as LinkedHashMap<String?, Map<String?, String?>>
        synchronized(map) {
            return map[key]?.get(path)
        }
    }

    /**
     * Only codes 200 through 203 are parsed. For example, a 404 logs the failure and returns null,
     * and a 200 whose body is not valid JSON logs the body and also returns null.
     */
    fun handleResponse(response: D3.b_2): JSONObject? {
        val code = response.b
        val logger = e_2.a
        logger.c("Settings response code was: $code")
        var result: JSONObject? = null
        val url = target as String?
        if (code != 200 && code != 201 && code != 202 && code != 203) {
            val message = "Settings request failed; (status: $code) from $url"
            if (logger.a(6)) {
                Log.e("FirebaseCrashlytics", message, null)
            }
        } else {
            val body = response.c as String?
            try {
                result = JSONObject(body)
            } catch (e: Exception) {
                logger.d("Failed to parse settings JSON from $url", e)
                logger.d("Settings response $body", null)
            }
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun put(key: String?, name: String?, value: String?) {
        val map = target as LinkedHashMap<String?, MutableMap<String?, String?>>
        synchronized(map) {
            var entries = map[key]
            if (entries == null) {
                entries = LinkedHashMap()
                map[key] = entries
            }
            entries[name] = value
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun tryUpdate(newState: c0_2) {
        val flow = target as V_2<c0_2>
        while (true) {
            val current = flow.value
            // An S_2 or the g0_2.b start value is replaced outright, and an N_2 is kept. For
            // d0.d_2, a current.a of 3 with a newState.a of 5 gives newState, while a newState.a
            // of 2 keeps current.
            val updated = if (current is S_2 || current == g0_2.b) {
                newState
            } else if (current is d0.d_2) {
                // Only a newer version replaces cached data
                if (newState.a > current.a) newState else current
            } else if (current is N_2) {
                current
            } else {
                throw w_2()
            }
            if (flow.a(current, updated)) {
                return
            }
        }
    }

    /**
     * Returns the target Uri with a fac fragment holding result.b() when the task succeeded, even
     * if result.a() reports an error, which is only logged. A failed task is logged and yields the
     * Uri with no fragment.
     */
    override fun then(task: Task<Any?>): Any? {
        GenericIdpActivity.e
        val builder: Uri.Builder = (target as Uri).buildUpon()
        if (task.isSuccessful) {
            val result = task.result as n3.a_2
            if (result.a() != null) {
                Log.w(
                    "GenericIdpActivity",
                    "Error getting App Check token; using placeholder token instead. Error: " + result.a()
                )
            }
            builder.fragment("fac=" + result.b())
        } else {
            Log.e("GenericIdpActivity", "Unexpected error getting App Check token: " + task.exception!!.message)
        }
        return builder.build()
    }

    companion object {
        @JvmStatic
        fun applyHeaders(request: D3.a_2, settings: i) {
            applyNonNullHeader(request, "X-CRASHLYTICS-GOOGLE-APP-ID", settings.a)
            applyNonNullHeader(request, "X-CRASHLYTICS-API-CLIENT-TYPE", "android")
            applyNonNullHeader(request, "X-CRASHLYTICS-API-CLIENT-VERSION", "19.0.3")
            applyNonNullHeader(request, "Accept", "application/json")
            applyNonNullHeader(request, "X-CRASHLYTICS-DEVICE-MODEL", settings.b)
            applyNonNullHeader(request, "X-CRASHLYTICS-OS-BUILD-VERSION", settings.c)
            applyNonNullHeader(request, "X-CRASHLYTICS-OS-DISPLAY-VERSION", settings.d)
            applyNonNullHeader(request, "X-CRASHLYTICS-INSTALLATION-ID", (settings.e.c() as c_2).a)
        }

        @JvmStatic
        fun applyNonNullHeader(request: D3.a_2, key: String, value: String?) {
            if (value != null) {
                request.c.put(key, value)
            }
        }

        @JvmStatic
        fun buildQueryParams(settings: i): HashMap<String, String?> {
            val map = HashMap<String, String?>()
            map["build_version"] = settings.h
            map["display_version"] = settings.g
            map["source"] = Integer.toString(settings.i)
            val instance = settings.f
            if (!TextUtils.isEmpty(instance)) {
                map["instance"] = instance
            }
            return map
        }
    }
}
