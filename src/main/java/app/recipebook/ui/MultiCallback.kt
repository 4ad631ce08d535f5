package app.recipebook.ui

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import appcheck.TokenProvider
import appcheck.TokenResult
import com.applovin.impl.b7_2
import com.applovin.impl.q2_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.v4_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.dalnetra.library.aiassistant.AssistantActivity
import dialogs.AlertBuilder
import errors.ServiceException
import locking.LockGuard
import mapping.Transform
import scheduling.ContextScheduleTask
import values.IntValueHolder
import values.ValueRegistry
import java.util.concurrent.CountDownLatch

/**
 * Shared callback; [kind] selects which of the implemented callbacks [target] serves.
 */
class MultiCallback(
    val target: Any,
    val kind: Int
) : Continuation<Any?, Any?>,
    Toolbar.OnMenuItemClickListener,
    Transform,
    com.google.firebase.storage.u_2.a_2,
    LockGuard.Section,
    SuccessContinuation<Any?, Any?>,
    Preference.OnPreferenceClickListener,
    ValueRegistry.IntProvider {

    /**
     * The storage task is passed to t_2.c.a before the success listener receives the snapshot, so
     * that call always runs first.
     */
    override fun a(listener: Any?, snapshot: Any?) {
        val onSuccessListener = listener as OnSuccessListener<Any?>
        val storageTask = target as com.google.firebase.storage.s_2
        com.google.firebase.storage.t_2.c.a(storageTask)
        onSuccessListener.onSuccess(snapshot)
    }

    /**
     * kind 3 and 4 select b7_2 and q2_2; any other kind casts target to AppLovinNativeAdImpl, so a
     * mismatched target throws ClassCastException.
     */
    override fun apply(value: Any?): Any? {
        return when (kind) {
            3 -> b7_2.n1(target as b7_2, value as v4_2)
            4 -> q2_2.t(target as q2_2, value as v4_2)
            else -> AppLovinNativeAdImpl.a(target as AppLovinNativeAdImpl, value as v4_2)
        }
    }

    override fun provideInt(): Int {
        return IntValueHolder.readValue(target as IntValueHolder)
    }

    /**
     * Schedules every active context with argument 1 and returns null; an empty store schedules
     * nothing.
     */
    override fun execute(): Any? {
        val scheduleTask = target as ContextScheduleTask
        for (transportContext in scheduleTask.contextStore.loadActiveContexts()) {
            scheduleTask.contextScheduler.schedule(transportContext, 1)
        }
        return null
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Both branches return true, so the click is always reported as handled.
        if (kind == 10) {
            com.zipoapps.premiumhelper.d_2.a_2.a().C
            val context = target as Context
            (context as? Activity)?.let {
                com.zipoapps.premiumhelper.d_2.a_2.a().k(it)
            }
        } else {
            val settings = target as com.zipoapps.premiumhelper.ui.settings.a_2
            val state = settings.j
            // Nothing is passed to k.c when j or its B is null.
            if (state != null) {
                val email = state.B
                if (email != null) {
                    settings.k.c(email)
                }
            }
        }
        return true
    }

    /**
     * Items other than import_chat and chat_backup return false so the toolbar can handle them
     * elsewhere.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        var handled = true
        val itemId = item.itemId
        val activity = target as AssistantActivity
        if (itemId == app.recipebook.R.id.import_chat) {
            val builder = AlertBuilder(activity)
            val params = builder.a
            params.f = params.a.getText(2131951670)
            val listener = AlertButtonListener(1)
            params.g = params.a.getText(2131952382)
            params.h = listener
            builder.a().show()
        } else if (itemId == app.recipebook.R.id.chat_backup) {
            activity.showNameDialog()
        } else {
            handled = false
        }
        return handled
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            0 -> {
                // A failed task with a null exception does not throw and still falls through to
                // b().
                if (!task.isSuccessful) {
                    val e = task.exception
                    if (e != null) {
                        throw e
                    }
                }
                return (target as com.google.firebase.storage.m_2).b()
            }
            9 -> {
                val provider = target as TokenProvider
                // Always yields a completed task; with no cached token the error is carried inside
                // the result instead of being thrown.
                return if (provider.hasCachedToken()) {
                    Tasks.forResult(TokenResult.fromToken(provider.cachedToken))
                } else {
                    val error = ServiceException("No AppCheckProvider installed.")
                    Tasks.forResult(
                        TokenResult("eyJlcnJvciI6IlVOS05PV05fRVJST1IifQ==", Preconditions.checkNotNull(error))
                    )
                }
            }
            else -> {
                // Any other kind only counts down the latch and ignores the task's outcome.
                val latch = target as CountDownLatch
                latch.countDown()
                return null
            }
        }
    }

    /**
     * Ignores the value and wraps target in an already-completed task.
     */
    override fun then(value: Any?): Task<Any?> {
        return Tasks.forResult(target as com.google.firebase.remoteconfig.internal.c_2.a_2)
    }
}
