/*
 * One object implements several single-method callback interfaces, and each method casts the
 * stored target and argument to the types its use needs. The preference click and the task
 * continuation branch on the type code, while execute, get and onUserEarnedReward ignore it. For a
 * task, code 1 removes the argument key from a map held by the target under the target's lock, and
 * any other code records the remote config fetch outcome in shared preferences. A target or
 * argument of the wrong type for the invoked method fails with ClassCastException.
 */
package app.rx.bridge

import android.app.Activity
import android.content.Context
import android.database.Cursor
import androidx.preference.Preference
import com.applovin.mediation.adapters.GoogleMediationAdapter
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.preferences.PremiumPreference
import com.zipoapps.premiumhelper.ui.preferences.common.PremiumSupportPreference
import java.util.Date

/**
 * Callback shared by several listener types; [type] selects the behaviour
 * where one interface serves more than one use.
 */
internal class CompositeCallback(
    private val type: Int,
    private val target: Any?,
    private val argument: Any? ) : Continuation<Any?, Any?>, OnUserEarnedRewardListener,
    g2.b_2.a_2<Any?>, Preference.c_2, g8.a_2<Any?> {

    override fun execute(): Any? {
        return (target as e2.i).c.Z(argument as Y1.j_2)
    }

    /**
     * Returning true reports the click as handled. Code 5 returns false when the preference's B()
     * check is false, so the click is then left to default handling.
     */
    override fun g(preference: Preference): Boolean {
        when (type) {
            5 -> {
                val premiumPreference = target as PremiumPreference
                if (!premiumPreference.B()) {
                    return false
                }
                // The d_2.j call runs only when the argument is an Activity, but the click counts
                // as handled either way.
                if (argument is Activity) {
                    d_2.j(d_2.a_2.a(), "${a7.b_2.a_2.PREFERENCE}_${premiumPreference.l}")
                }
                return true
            }
            else -> {
                // Other codes read both stored addresses from the support preference argument and
                // pass them on only when the target context is an Activity; the click is handled
                // even when it is not.
                d_2.a_2.a()
                val supportPreference = argument as PremiumSupportPreference
                val email = supportPreference.Q
                val vipEmail = supportPreference.R
                val context = target as Context
                val activity = context as? Activity
                if (activity != null) {
                    d_2.a_2.a().z.e(activity, email, vipEmail)
                }
                return true
            }
        }
    }

    override fun get(): Any? {
        val input = target as A6.b_2.a_2
        return (argument as A5.V_2).invoke(input) as Cursor
    }

    override fun onUserEarnedReward(item: RewardItem) {
        GoogleMediationAdapter.a(target as GoogleMediationAdapter, argument as String, item)
    }

    override fun then(task: Task<Any?>): Any? {
        when (type) {
            1 -> {
                val store = target as Z3.B_2
                val key = argument as String
                // The removal happens while holding the store's monitor, and the task is returned
                // unchanged so the chain continues with the same result.
                synchronized(store) {
                    store.b.remove(key)
                    return task
                }
            }
            else -> {
                val fetchHandler = target as com.google.firebase.remoteconfig.internal.c_2
                val fetchTime = argument as Date
                // Success stores status -1 together with the given fetch time. Failure stores 2
                // for an e4.h_2 exception and 1 for any other exception, and leaves the stored
                // time as it was.
                if (task.isSuccessful) {
                    val metadata = fetchHandler.h
                    // Every status write here holds the metadata's lock object; apply updates the
                    // preferences in memory at once and writes to disk in the background.
                    synchronized(metadata.b) {
                        metadata.a.edit().putInt("last_fetch_status", -1)
                            .putLong("last_fetch_time_in_millis", fetchTime.time).apply()
                    }
                } else {
                    val exception = task.exception
                    // A failed task that carries no exception writes no status at all.
                    if (exception != null) {
                        if (exception is e4.h_2) {
                            val metadata = fetchHandler.h
                            synchronized(metadata.b) {
                                metadata.a.edit().putInt("last_fetch_status", 2).apply()
                            }
                        } else {
                            val metadata = fetchHandler.h
                            synchronized(metadata.b) {
                                metadata.a.edit().putInt("last_fetch_status", 1).apply()
                            }
                        }
                    }
                }
                return task
            }
        }
    }
}
