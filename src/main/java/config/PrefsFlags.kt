package config

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zipoapps.premiumhelper.PremiumHelper

/**
 * The app's remote-config values and setup flags, one class (callers in other packages point here).
 * Remote-config values come from the premium SDK's stand-in: the caller's default, but for the
 * content server's addresses, which a setting may give.
 */
object PrefsFlags {
    private var setupDone = false
    private var languageChanged = false
    private var languageConfirmed = false
    private val shown = HashSet<String>()

    @JvmStatic
    fun getString(key: String, default: String): String = PremiumHelper.getInstance().getRemoteString(key, default)

    @JvmStatic
    fun isPremium(): Boolean = PremiumHelper.getInstance().hasActivePurchase()

    @JvmStatic
    fun logEvent(name: String) = PremiumHelper.getInstance().logEvent(name)

    @JvmStatic
    fun setSetupDone(done: Boolean) { setupDone = done }

    @JvmStatic
    fun isSetupDone(): Boolean = setupDone

    @JvmStatic
    fun setLanguageChanged(changed: Boolean) { languageChanged = changed }

    @JvmStatic
    fun setLanguageConfirmed(confirmed: Boolean) { languageConfirmed = confirmed }

    @JvmStatic
    fun markShown(key: String) { shown.add(key) }

    /** The premium SDK's rate prompt, after a delay (ms). */
    @JvmStatic
    fun showRateDialog(activity: AppCompatActivity, delay: Int) =
        activity.window.decorView.postDelayed({ PremiumHelper.getInstance().showRateDialog(activity.supportFragmentManager) }, delay.toLong())

    /** Starts the screen afresh (the chat or the list it shows starts over). */
    @JvmStatic
    fun restart(activity: Activity) = activity.recreate()
}
