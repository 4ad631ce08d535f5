/*
 * Adapts one object to several callback interfaces so it can be handed to Firebase tasks,
 * AppLovin, AppMetrica and preference screens. The constructor stores a target object and a kind
 * number, and neither changes afterwards. Each override casts target to the type its case expects
 * and forwards the call to it. Where one method serves several cases, kind picks the branch. A
 * target of the wrong type for the chosen case fails at the cast, and the methods need no
 * particular call order.
 */
package app.callbacks

import lifecycle.Scopes

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

import androidx.preference.Preference

import com.applovin.impl.g4_2
import com.applovin.impl.v4_2
import com.applovin.mediation.adapter.MaxAdapter
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.s_2
import com.google.firebase.storage.t_2
import com.google.firebase.storage.u_2
import com.zipoapps.premiumhelper.PremiumHelper
import coroutines.Launcher
import crashlytics.CrashlyticsLogger
import function.Function
import mapping.Sources
import prefs.PreferenceClickJob

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.b6_2

import java.io.IOException
import java.util.ArrayList

import reports.SessionReport

/**
 * Callback shared by several interfaces; [kind] selects the behaviour where one method serves several cases.
 */
public class DispatchHandler(val target: Any?, val kind: Int) :
    Sources.ListSource, FunctionWithThrowable<Any?, Any?>, Continuation<Any?, Any?>,
    MaxAdapter.OnCompletionListener, Function<Any?, Any?>, u_2.a_2<Any?, Any?>,
    ActivationBarrierCallback, Preference.OnPreferenceClickListener {

    /**
     * Hands the task held in target to t_2.c.a first and only then calls onCanceled, so that call
     * always runs before the listener hears of the cancellation.
     */
    override fun a(listener: Any?, snapshot: Any?) {
        val cancelListener = listener as OnCanceledListener
        val result = snapshot as s_2.a_2
        val task = this.target as s_2
        t_2.c.a(task)
        cancelListener.onCanceled()
    }

    /**
     * Kind 1 passes a LocationManager to the location u_2 target. Every other kind treats target
     * as an ad h_2 and param as a v4_2.
     */
    public override fun apply(param: Any?): Any? = when (this.kind) {
        1 -> io.appmetrica.analytics.location.impl.u_2.a(
            this.target as io.appmetrica.analytics.location.impl.u_2,
            param as LocationManager
        )
        else -> com.applovin.impl.sdk.ad.b_2.z(this.target as com.applovin.impl.sdk.ad.h_2, param as v4_2)
    }

    /**
     * Returns target itself cast to a list, with no copy, so callers see later changes made to
     * that ArrayList.
     */
    public override fun getList(): List<*> {
        return this.target as ArrayList<*>
    }


    public override fun onPreferenceClick(it: Preference): Boolean
    {
        // Kind 7 reads property C of the PremiumHelper singleton, then passes target as a Context
        // to c_2.a. Any other kind treats target as a settings fragment and launches a
        // PreferenceClickJob in that fragment's lifecycle scope. Both branches return true, so the
        // click counts as handled.
        when (this.kind) {
            7 -> {
                PremiumHelper.getInstance().C
                com.zipoapps.premiumhelper.ui.settings.c_2.a(this.target as Context)
                return true
            }

            else -> {
                val fragment = this.target as com.zipoapps.premiumhelper.ui.settings.a_2
                Launcher.launch(
                    Scopes.lifecycleScope(fragment),
                    null,
                    null,
                    PreferenceClickJob(fragment, null),
                    3
                )
                return true
            }
        }
    }

    /**
     * Forwards the adapter's initialization status and error message unchanged to f_2.b, together
     * with the g4_2 target.
     */
    public override fun onCompletion(status: MaxAdapter.InitializationStatus?, errorMessage: String?) {
        val callback = this.target as g4_2
        com.applovin.impl.mediation.f_2.b(callback, status, errorMessage)
    }

    /**
     * Called when the activation barrier wait ends, and hands the b6_2 target to b6_2.a.
     */
    public override fun onWaitFinished() {
        b6_2.a(this.target as b6_2)
    }

    public override fun then(task: Task<Any?>): Any?
    {
        // Kind 2 turns a response bundle into a string. getResult rethrows an IOException from the
        // task, and a null bundle becomes SERVICE_NOT_AVAILABLE. Otherwise it returns the value
        // under registration_id, or failing that under unregistered. If neither exists, the error
        // key decides, so a bundle holding error TIMEOUT throws IOException("TIMEOUT").
        when (this.kind) {
            2 -> {
                val response = task.getResult(IOException::class.java) as Bundle?
                return if (response == null) throw IOException(
                    "SERVICE_NOT_AVAILABLE"
                ) else {
                    var registrationId = response.getString("registration_id")
                    if (registrationId == null) {
                        registrationId = response.getString("unregistered")
                        if (registrationId == null) {
                            val error = response.getString("error")
                            // When error is null, the nullable equals returns false, so a missing
                            // error skips the RST match and reaches the null check below.
                            if (error.equals("RST")) {
                                throw IOException("INSTANCE_ID_RESET")
                            } else if (error != null) {
                                throw IOException(error)
                            } else {
                                // A bundle with none of the three keys is logged with a fresh
                                // Throwable for its stack, then reported as SERVICE_NOT_AVAILABLE.
                                Log.w(
                                    "FirebaseMessaging",
                                    "Unexpected response: $response",
                                    Throwable()
                                )
                                throw IOException("SERVICE_NOT_AVAILABLE")
                            }
                        }
                    }
                    registrationId
                }
            }

            else -> {
                // Any other kind treats the task as a Crashlytics report enqueue. Success logs the
                // session id, deletes the report file and returns true. Failure logs the task's
                // exception and returns false.
                var enqueued: Boolean
                if (task.isSuccessful) {
                    val result = task.getResult() as SessionReport
                    val logger = CrashlyticsLogger.DEFAULT
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: " + result.sessionId())
                    val file = result.reportFile()
                    // A failed delete only logs a warning, and the result stays true because the
                    // enqueue already succeeded.
                    if (file.delete()) {
                        logger.debug("Deleted report file: " + file.getPath())
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + file.getPath(), null)
                    }
                    enqueued = true
                } else {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Crashlytics report could not be enqueued to DataTransport",
                        task.getException()
                    )
                    enqueued = false
                }
                return enqueued
            }
        }
    }

}
