/*
 * Binds a target object and a kind number into one callback that serves Firebase Storage and
 * Tasks, AppMetrica location, AppLovin ads, Crashlytics, a database factory and analytics state
 * restore. Each override casts target to the type its case needs and forwards the call. Only apply
 * looks at kind. No fields change after construction, so the methods need no particular call
 * order.
 */
package app.callbacks

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

import analytics.AnalyticsProxy
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.v4_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.storage.s_2
import com.google.firebase.storage.t_2
import com.google.firebase.storage.u_2
import crashlytics.NativeComponent
import crashlytics.NativeComponentProxy
import database.FrameworkOpenHelper
import deferred.Deferred
import deferred.Provider
import events.EventReceiver
import function.Function
import mapping.Sources
import persistence.GuardedStore
import pipeline.Pipeline
import sqlite.OpenHelper
import synchronization.SynchronizationGuard

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable

import java.util.ArrayList

/**
 * Callback shared by several interfaces; [kind] selects the behaviour where one method serves several cases.
 */
public class ForwardingHandler(val target: Any?, val kind: Int) :
    Sources.ListSource, FunctionWithThrowable<Any?, Any?>, OpenHelper.Factory, Function<Any?, Any?>,
    u_2.a_2<Any?, Any?>, SynchronizationGuard.CriticalSection<Any?>, Pipeline.Stage, EventReceiver,
    Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?> {

    /**
     * Passes the task to t_2.c.a before reading the snapshot's error and handing it to the failure
     * listener, so that call always comes before onFailure.
     */
    override fun a(listener: Any?, snapshot: Any?) {
        val failureListener = listener as OnFailureListener
        val result = snapshot as s_2.a_2
        val task = this.target as s_2
        t_2.c.a(task)
        val exception = result.getError()
        failureListener.onFailure(exception)
    }

    /**
     * Kind 1 passes a LocationManager to the location r_2 target. Kind 3 passes a v4_2 to the ad
     * b_2 target. Every other kind hands a v4_2 to AppLovinNativeAdImpl.v, with target cast to
     * ProxyHandler.
     */
    public override fun apply(param: Any?): Any? = when (this.kind) {
        1 -> io.appmetrica.analytics.location.impl.r_2.b(
            this.target as io.appmetrica.analytics.location.impl.r_2,
            param as LocationManager
        )
        3 -> com.applovin.impl.sdk.ad.b_2.E(this.target as com.applovin.impl.sdk.ad.b_2, param as v4_2)
        else -> AppLovinNativeAdImpl.v(this.target as ProxyHandler, param as v4_2)
    }

    /**
     * Returns target itself as the list, with no copy made.
     */
    public override fun getList(): List<*> {
        return this.target as ArrayList<*>
    }

    /**
     * Logs only when the Crashlytics tag allows level 3 (Log.DEBUG), then stores the provider's
     * component in the proxy's availableComponent holder.
     */
    public override fun onNativeComponentAvailable(deferred: Provider<Any?>) {
        val proxy = this.target as NativeComponentProxy
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }
        proxy.availableComponent.set((deferred.get() as NativeComponent))
    }

    /**
     * Body run by a SynchronizationGuard, returning the GuardedStore target's read result
     * unchanged.
     */
    public override fun execute(): Any? {
        return (this.target as GuardedStore).read()
    }

    public override fun createDatabase(configuration: OpenHelper.Configuration): OpenHelper {
        val context = this.target as Context
        val callback = configuration.callback
        val name = configuration.name
        // A null or empty name is rejected. For example, "" throws IllegalArgumentException, while
        // "cache.db" builds a FrameworkOpenHelper with target as its Context and both trailing
        // flags true.
        if (name == null || name.length == 0) {
            throw java.lang.IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        } else {
            return FrameworkOpenHelper(context, name, callback, true, true)
        }
    }

    /**
     * Delegates the bundle to the event receiver held by the AnalyticsProxy target.
     */
    public override fun restoreState(bundle: Bundle) {
        (this.target as AnalyticsProxy).eventReceiver.restoreState(bundle)
    }

    /**
     * Copies the task's outcome into the TaskCompletionSource target. setResult and setException
     * throw if the source is already complete. A failed task with a null exception, such as a
     * canceled one, leaves the source untouched. Always returns null.
     */
    public override fun then(task: Task<Any?>): Any? {
        val successful = task.isSuccessful
        @Suppress("UNCHECKED_CAST")
        val source = this.target as TaskCompletionSource<Any?>
        if (successful) {
            source.setResult(task.getResult())
        } else if (task.getException() != null) {
            source.setException(task.getException()!!)
        }
        return null
    }
}
