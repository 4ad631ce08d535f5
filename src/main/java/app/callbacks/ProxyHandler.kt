/*
 * Gathers many callbacks in one class: a mapper, a picker result callback, a HeartBeatController
 * factory, critical sections, a preference click listener, a breadcrumb source, a task
 * continuation and an HTTP sender for the transport backend. As in the sibling handlers, target
 * holds the object each case works on, and kind picks between the two apply branches. The picker
 * result path compresses the chosen image to JPEG and uploads it to Firebase Storage under the
 * signed-in user's folder. sendRequest posts a gzipped JSON body and maps the HTTP reply to a
 * response holding the status, any redirect URL and a wait time.
 */
package app.callbacks

import executors.Marker
import executors.TaskExecutors

import response.LogResponseParser

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.preference.Preference

import analytics.AnalyticsProxy
import breadcrumbs.BreadcrumbHandler
import breadcrumbs.BreadcrumbSource
import breadcrumbs.DisabledBreadcrumbSource
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.v_2
import com.dalnetra.library.AddMyRecipeActivity
import com.zipoapps.premiumhelper.PremiumHelper
import components.ComponentContainer
import components.ComponentFactory
import components.Qualified
import core.AppInstance
import encoding.EncodingException
import function.Function
import heartbeat.HeartBeatConsumer
import heartbeat.HeartBeatController
import json.JsonEncoderConfig
import json.JsonEncoderContext
import logging.TransportLog
import mapping.Mappers
import platform.UserAgentPublisher
import result.ResultCallback
import scheduler.Uploader
import synchronization.SynchronizationGuard
import text.Strings
import transform.Transformer
import transport.TransportBackend
import upload.UploadCompleteListener
import upload.UploadContinuation
import work.TaskRunnable

import sessions.SessionEvent
import sessions.SessionEvents

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.Executor
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.json.JSONArray

/**
 * Callback shared by several interfaces; [kind] selects the behaviour where one method serves several cases.
 */
public class ProxyHandler(val target: Any?, val kind: Int) :
    Mappers.Mapper, ResultCallback<Any?>, ComponentFactory<Any?>, Function<Any?, Any?>,
    SynchronizationGuard.CriticalSection<Any?>, Transformer<Any?, Any?>, Preference.OnPreferenceClickListener,
    BreadcrumbSource, Continuation<Any?, Any?> {

    /**
     * Always builds a handler with kind 0, so its apply takes the session event branch.
     */
    constructor(target: CallbackTarget, marker: Marker) : this(target, 0)

    public override fun register(listener: BreadcrumbHandler) {
        val notifier = this.target as AnalyticsProxy
        // Holding the proxy's lock makes the disabled check, the add and the registration one step
        // with respect to other code that locks the same proxy.
        synchronized(notifier) {
            // Handlers registered while breadcrumbs are disabled are kept for later replay
            if (notifier.breadcrumbSource is DisabledBreadcrumbSource) {
                notifier.breadcrumbHandlers.add(listener)
            }
            // The handler is registered with the current source in both cases, whether or not it
            // was also queued above.
            notifier.breadcrumbSource.register(listener)
        }
    }

    public override fun apply(param: Any?): Any? {
        // Kind 4 passes a JSONArray to AppLovinNativeAdImpl.x. Any other kind encodes a
        // SessionEvent to JSON, logs it at debug level and returns the JSON as UTF-8 bytes.
        when (this.kind) {
            4 -> return AppLovinNativeAdImpl.x(this.target as AppLovinNativeAdImpl, param as JSONArray)
            else -> {
                val event = param as SessionEvent
                val json = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
                Log.d("EventGDTLogger", "Session Event: " + json)
                return json.toByteArray(Charsets.UTF_8)
            }
        }
    }

    /**
     * Critical-section body that clears the uploader's metrics store and returns null as its
     * result.
     */
    public override fun execute(): Any? {
        (this.target as Uploader).metricsStore.reset()
        return null
    }

    /**
     * Pulls Context, the app's persistence key, the HeartBeatConsumer set and the
     * UserAgentPublisher provider from the container. target is the qualifier that selects which
     * Executor is fetched.
     */
    public override fun createComponent(chain: ComponentContainer): Any {
        val context = chain.get(Context::class.java)
        val persistenceKey = chain.get(AppInstance::class.java).persistenceKey()
        val consumers = chain.setOfProvider(Qualified.unqualified(HeartBeatConsumer::class.java))
        val userAgentPublisher = chain.getProvider(UserAgentPublisher::class.java)
        @Suppress("UNCHECKED_CAST")
        val executor = chain.get(this.target as Qualified<Executor>) as Executor
        return HeartBeatController(context, persistenceKey, consumers, userAgentPublisher, executor)
    }

    /**
     * Reads property C of the PremiumHelper singleton. When target is an Activity, it also passes
     * the activity to m on the same singleton, and a plain Context skips that call. Returns true
     * either way.
     */
    public override fun onPreferenceClick(it: Preference): Boolean {
        PremiumHelper.getInstance().C
        val context = this.target as Context
        val activity = context as? Activity
        if (activity != null) {
            PremiumHelper.getInstance().m(activity)
        }
        return true
    }

    /**
     * A null uri only logs. Otherwise the method stores the uri, shows the progress view and
     * starts the upload.
     */
    public override fun onActivityResult(data: Any?) {
        val uri = data as Uri?

        if (uri != null) {
            val activity = this.target as AddMyRecipeActivity

            activity.selectedFileUri = uri
            activity.progressView().setVisibility(0 /* VISIBLE */)

            val storage = FirebaseStorage.getInstance().reference
            // Requires a signed-in user, because currentUser!! throws when there is none.
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            // The path joins img/, the uid, a slash, the uid followed by a random UUID, and .jpg.
            // A uid abc gives img/abc/abc<uuid>.jpg, so each upload gets a new name inside that
            // user's folder.
            val reference = storage.child(
                Strings.concat(
                    "img/",
                    uid,
                    "/",
                    uid + UUID.randomUUID(),
                    ".jpg"
                )
            )

            // Any exception while reading, compressing or starting the upload hides the progress
            // view and shows a short try-again toast.
            try {
                val contentResolver = activity.contentResolver
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, activity.selectedFileUri)
                val baos = ByteArrayOutputStream()
                // Re-encodes the picked image as JPEG at quality 70, whatever its original format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)
                val data = baos.toByteArray()

                Preconditions.checkArgument(data != null, "bytes cannot be null")
                // The v_2 upload is built from the reference and the bytes. Only when its h(2)
                // returns true is a TaskRunnable run on the background executor.
                val uploadTask = v_2(reference, data)
                if (uploadTask.h(2)) {
                    val runnable = TaskRunnable(uploadTask, 15)
                    TaskExecutors.background.execute(runnable)
                }
                // Chains an UploadContinuation on the reference, then an UploadCompleteListener on
                // the activity, to handle the upload's outcome.
                uploadTask.a(null, UploadContinuation(reference, 0)).addOnCompleteListener(UploadCompleteListener(activity))
            } catch (e: java.lang.Exception) {
                // The upload is skipped when the image can't be read or compressed
                activity.progressView().setVisibility(8 /* GONE */)
                android.widget.Toast.makeText(activity, activity.getString(com.dalnetra.library.R.string.tryagain), 0 /* LENGTH_SHORT */).show()
            }

        } else {
            Log.d("PhotoPicker", "No media selected")
        }
    }

    /**
     * Copies the task's outcome into the TaskCompletionSource target. trySetResult and
     * trySetException return false instead of throwing when the source has already completed, so a
     * second completion is ignored. A failed task with a null exception leaves the source
     * untouched.
     */
    public override fun then(task: Task<Any?>): Any? {
        val successful = task.isSuccessful
        @Suppress("UNCHECKED_CAST")
        val source = this.target as TaskCompletionSource<Any?>
        if (successful) {
            source.trySetResult(task.getResult())
        } else if (task.getException() != null) {
            source.trySetException(task.getException()!!)
        }
        return null
    }

    /**
     * Posts the gzipped JSON batch; a failed connection gives 500, a failed encoding 400.
     */
    @Throws(IOException::class)
    public fun sendRequest(param: Any?): TransportBackend.HttpResponse {
        val request = param as TransportBackend.HttpRequest
        val cctTransportBackend = this.target as TransportBackend
        val requestUrl = request.url
        // The log tag is TRuntime.CctTransportBackend, and info lines are written only when that
        // tag allows level 4 (Log.INFO).
        val tag = "TRuntime.".plus("CctTransportBackend")

        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", requestUrl))
        }

        val conn = request.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 s and the read timeout comes from the backend.
        // Redirects are not followed here; they are returned to the caller through the Location
        // header below.
        conn.setConnectTimeout(30000 /* 30 seconds */)
        conn.setReadTimeout(cctTransportBackend.readTimeout)
        conn.setDoOutput(true)
        conn.setInstanceFollowRedirects(false)
        conn.setRequestMethod("POST")
        conn.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        conn.setRequestProperty("Content-Encoding", "gzip")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept-Encoding", "gzip")

        // The API key header is sent only when the request carries a key.
        val apiKey = request.apiKey
        if (apiKey != null) {
            conn.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        // The body goes through gzip into the connection's output stream. Both use blocks close
        // before the response is read, and closing the gzip stream finishes its trailer.
        try {
            (((conn.outputStream)!!) as OutputStream).use { output ->
                GZIPOutputStream(output).use { gzipOutputStream ->
                    val dataEncoder = cctTransportBackend.dataEncoder
                    val requestBody = request.requestBody
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    val config = dataEncoder.config as JsonEncoderConfig
                    val encoderContext = JsonEncoderContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    // Writes the request body through the encoder context, then calls unnest. The
                    // flush pushes the BufferedWriter into gzip; without it, buffered text would
                    // be lost when the gzip stream closes.
                    encoderContext.add(requestBody)
                    encoderContext.unnest()
                    encoderContext.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return TransportBackend.HttpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return TransportBackend.HttpResponse(500, null, 0L)
        } catch (e: EncodingException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return TransportBackend.HttpResponse(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return TransportBackend.HttpResponse(400, null, 0L)
        }

        // Reading the status code waits for the server's reply.
        val responseCode = conn.getResponseCode()
        val tag2 = "TRuntime.".plus("CctTransportBackend")
        if (Log.isLoggable(tag2, 4)) {
            Log.i(tag2, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", conn.getHeaderField("Content-Type"))
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", conn.getHeaderField("Content-Encoding"))

        when (responseCode) {
            // For 301, 302 and 307, the Location header becomes the redirect URL and the wait time
            // is 0.
            302, 301, 307 -> {
                val location = conn.getHeaderField("Location")
                return TransportBackend.HttpResponse(responseCode, URL(location), 0L)
            }
            // For 200, the body is unzipped only when the reply's Content-Encoding is gzip, and
            // the wait time comes from the parsed response. For example, a parsed wait of 3600000
            // gives HttpResponse(200, null, 3600000). Any other status, such as 404, returns that
            // code with no URL and wait 0.
            200 -> {
                ((conn.inputStream)!!).use { inputStream ->
                    val stream: InputStream = if ("gzip" == conn.getHeaderField("Content-Encoding")) {
                        GZIPInputStream(inputStream)
                    } else {
                        inputStream
                    }
                    stream.use { gzipStream ->
                        val nextRequestWaitMillis =
                            LogResponseParser.parse(BufferedReader(InputStreamReader(gzipStream))).nextRequestWaitMillis
                        return TransportBackend.HttpResponse(responseCode, null, nextRequestWaitMillis)
                    }
                }
            }
            else -> return TransportBackend.HttpResponse(responseCode, null, 0L)
        }
    }
}
