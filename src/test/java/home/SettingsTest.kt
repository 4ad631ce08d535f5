/*
 * Robolectric tests of the settings, language and introduction screens and of the boot-time daily
 * alarm. They check results through the "pref" preferences, Firebase topics, the PremiumHelper
 * call record, app locales, and scheduled alarms and notifications. Theme and notification choices
 * are stored and applied at once. Language submit stores lang and region and moves on to the intro
 * on first run, or home afterwards, and the intro stores welcome_done. A boot broadcast schedules
 * the alarm only when notifications are on. idle() runs queued main-looper work, which many checks
 * need after a click.
 */
package home

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import com.dalnetra.library.*
import com.google.firebase.messaging.FirebaseMessaging
import com.zipoapps.premiumhelper.PremiumHelper
import config.PrefsFlags
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Servers
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("pref", Context.MODE_PRIVATE)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Searches depth-first for a Button with exactly this text, since the intro's buttons are
     * found by their labels.
     */
    private fun button(v: View, text: String): Button? = when {
        v is Button && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { button(v.getChildAt(it), text) }
        else -> null
    }

    @Test fun themeOptionsStoreAndApplyAtOnce() {
        Servers.content
        val c = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // With no stored choice, themeMode is 0.
        assertEquals(0, c.get().themeMode)
        // The stored values are dark 2, light 1 and system default 0. Only dark gives themeMode 1
        // and AppTheme_Dark in "theme"; the other two give themeMode 0 and AppTheme_Light.
        for ((option, stored) in listOf(R.id.themeChooserDark to 2, R.id.themeChooserLight to 1, R.id.themeChooserSystemDefault to 0)) {
            c.get().findViewById<View>(R.id.settings_theme_row).performClick()
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<View>(option).performClick(); idle()
            // Choosing an option closes the dialog, and after idle the screen has been recreated,
            // which is why c.get() is read again.
            assertFalse(d.isShowing)
            assertEquals(stored, prefs.getInt("theme_selection", -1))
            // Recreated with the stored theme; the other screens read it the same way.
            assertEquals(if (stored == 2) 1 else 0, c.get().themeMode)
            assertEquals(if (stored == 2) R.style.AppTheme_Dark else R.style.AppTheme_Light, prefs.getInt("theme", 0))
            // Home needs a device id and welcome_done 1 to stay on screen, so both are set before
            // building it to read its theme.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "t1")
            prefs.edit().putInt("welcome_done", 1).commit()
            assertEquals(if (stored == 2) 1 else 0, Robolectric.buildActivity(HomeActivity::class.java).setup().get().themeMode)
        }
    }

    @Test fun notificationToggleUnsubscribesAndSubscribesAgain() {
        prefs.edit().putString("lang", "en").commit()
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val messaging = FirebaseMessaging.getInstance()
        // Subscribing here makes the topic list non-empty, so the first toggle's unsubscribe can
        // be seen.
        messaging.subscribeToTopic("recipe_en")
        assertEquals("ON", s.notificationstatusTextview.text.toString())
        // Turning notifications off stores notification2 as 1 and removes every topic. Afterwards
        // the row is clickable again and the progress bar is hidden, which shows the work has
        // finished.
        s.notificationLinearlayout.performClick(); idle()
        assertEquals("OFF", s.notificationstatusTextview.text.toString())
        assertEquals(1, prefs.getInt("notification2", -1))
        assertTrue(messaging.subscribedTopics.isEmpty())
        assertTrue(s.notificationLinearlayout.isClickable)
        assertEquals(View.GONE, s.progressBar.visibility)
        // Turning them on stores 0 and subscribes to recipe_en and a RecipeBook_en_zone topic,
        // both built from the stored lang en.
        s.notificationLinearlayout.performClick(); idle()
        assertEquals("ON", s.notificationstatusTextview.text.toString())
        assertEquals(0, prefs.getInt("notification2", -1))
        assertTrue(messaging.subscribedTopics.contains("recipe_en"))
        assertTrue(messaging.subscribedTopics.any { it.startsWith("RecipeBook_en_zone") })
        // The label follows the stored state on the next visit.
        prefs.edit().putInt("notification2", 1).commit()
        val s2 = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("OFF", s2.notificationstatusTextview.text.toString())
    }

    @Test fun languageProfileRateAndPremiumRows() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The language row opens the language screen with enableBackpress yes, and the profile row
        // opens the profile screen.
        s.findViewById<View>(R.id.settings_language_row).performClick()
        val lang = shadowOf(s).nextStartedActivity
        assertEquals(LanguageActivity::class.java.name, lang.component!!.className)
        assertEquals("yes", lang.getStringExtra("enableBackpress"))
        s.findViewById<View>(R.id.settings_profile_row).performClick()
        assertEquals(UserProfileActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        // The rate, privacy, support and terms rows each call PremiumHelper. After idle, its
        // recorded calls match this order and the rate dialog fragment is attached.
        for (row in listOf(R.id.settings_rate_row, R.id.settings_privacy_row, R.id.settings_support_row, R.id.settings_terms_row)) {
            s.findViewById<View>(row).performClick()
        }
        idle()
        assertEquals(listOf("showRateDialog", "showPrivacyPolicy", "contactSupport", "showTermsAndConditions"),
            PremiumHelper.getInstance().recordedCalls)
        assertNotNull(s.supportFragmentManager.findFragmentByTag("rate_dialog"))
    }

    @Test fun languageShowsStoredChoiceAndSubmitStoresAppliesAndGoesOn() {
        val first = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        // With no stored lang, English is preselected and the setup overlay is hidden.
        assertTrue(first.findViewById<RadioButton>(R.id.english).isChecked)
        assertEquals(View.GONE, first.findViewById<View>(R.id.setupflow_overlay).visibility)
        first.findViewById<RadioButton>(R.id.spanish).performClick()
        // Submit stores lang es and region NA and sets the app locales to es. On first run it
        // starts the intro and finishes.
        first.findViewById<View>(R.id.sbmt).performClick()
        assertEquals("es", prefs.getString("lang", null))
        assertEquals("NA", prefs.getString("region", null))
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals(IntroductionActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)
        // After the welcome, from settings: the stored choice is checked and submit goes home.
        prefs.edit().putInt("welcome_done", 1).commit()
        // After the welcome, opened with enableBackpress yes, the stored choice is checked and
        // submit goes home instead of to the intro.
        val later = Robolectric.buildActivity(LanguageActivity::class.java,
            Intent(app, LanguageActivity::class.java).putExtra("enableBackpress", "yes")).setup().get()
        assertTrue(later.findViewById<RadioButton>(R.id.spanish).isChecked)
        later.findViewById<RadioButton>(R.id.italian).performClick()
        later.findViewById<View>(R.id.sbmt).performClick()
        assertEquals("it", prefs.getString("lang", null))
        assertEquals(HomeActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test fun introSkipAndDoneStoreWelcomeAndOpenHome() {
        val skip = Robolectric.buildActivity(IntroductionActivity::class.java).setup().get()
        // Skip stores welcome_done 1, sets the PrefsFlags setup flag, starts home and finishes.
        button(skip.window.decorView, "Skip")!!.performClick()
        assertEquals(1, prefs.getInt("welcome_done", 0))
        assertTrue(PrefsFlags.isSetupDone())
        assertEquals(HomeActivity::class.java.name, shadowOf(skip).nextStartedActivity.component!!.className)
        assertTrue(skip.isFinishing)
        prefs.edit().putInt("welcome_done", 0).commit()
        val intro = Robolectric.buildActivity(IntroductionActivity::class.java).setup().get()
        val done = button(intro.window.decorView, "Done")!!
        // Done stays hidden through the first three next taps and shows only after the fourth.
        repeat(3) { button(intro.window.decorView, "\u2192")!!.performClick(); idle() }
        assertNotEquals(View.VISIBLE, done.visibility)
        button(intro.window.decorView, "\u2192")!!.performClick(); idle()
        assertEquals(View.VISIBLE, done.visibility)
        // Done also stores welcome_done 1 and starts home.
        done.performClick()
        assertEquals(1, prefs.getInt("welcome_done", 0))
        assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    @Test fun afterBootTheDailyAlarmPostsTheNotificationThatOpensHome() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Notifications off (or never subscribed): no alarm.
        prefs.edit().putInt("notification2", 1).commit()
        // With notification2 set to 1, a boot broadcast schedules nothing.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)); idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        prefs.edit().putInt("notification2", 0).commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)); idle()
        // With 0, the boot broadcast schedules one alarm that repeats every day.
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // Read as a calendar in the default time zone, the trigger time falls at 08:15.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY)); assertEquals(15, at.get(Calendar.MINUTE))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The first alarm only marks the status; the next one posts.
        alarm.operation!!.send(); idle()
        assertTrue(nm.allNotifications.isEmpty())
        alarm.operation!!.send(); idle()
        // The second firing posts exactly one notification, titled title0 or title1, whose tap
        // intent opens home.
        val n = nm.allNotifications.single()
        assertTrue(n.extras.getString("android.title") in listOf(app.getString(R.string.title0), app.getString(R.string.title1)))
        assertEquals(HomeActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }
}
