package home

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dalnetra.library.*
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Servers
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class HomeSmoke {
    @Before fun setUp() { Servers.reset() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun home() {
        val ctx = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        ctx.getSharedPreferences("pref", 0).edit().putInt("welcome_done", 1).putString("lang", "en").putString("region", "NA").commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil(15000) { home.homeRecycler.adapter?.itemCount ?: 0 > 0 }
        waitUntil(15000) { home.storyImage2.visibility == View.VISIBLE }
        idle(); Thread.sleep(1500); idle()
        val root = home.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2160)
        val bmp = android.graphics.Bitmap.createBitmap(1080, 2160, android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bmp))
        java.io.File("target/home-smoke.png").outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        println("CATS " + home.homeRecycler.adapter?.itemCount + " RECS " + home.recipeRecommendRecycler.adapter?.itemCount + " banner=" + home.bannerTitle)
        println("STORIES k=" + home.kitchenStories.size + " v=" + home.videoFeedStories.size + " p=" + home.userPhotos.size + " r=" + home.userRecipes.size)
        println("TOPICS " + FirebaseMessaging.getInstance().subscribedTopics + " n2=" + ctx.getSharedPreferences("pref", 0).getInt("notification2", -1))
        home.card0.performClick(); println("BANNER " + shadowOf(home).nextStartedActivity?.extras)
        home.card1.performClick(); println("RANDOM " + shadowOf(home).nextStartedActivity?.extras)
        home.recommendMore.performClick(); println("MORE " + shadowOf(home).nextStartedActivity?.extras)
        val rv = home.homeRecycler; rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); println("CAT " + shadowOf(home).nextStartedActivity?.extras)
        val rr = home.recipeRecommendRecycler; rr.measure(1000, 2000); rr.layout(0, 0, 1000, 2000)
        rr.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); println("REC " + shadowOf(home).nextStartedActivity?.extras)
        // story dialogs
        for (avatar in listOf(home.storyImage2, home.storyImage3, home.storyImage4, home.storyImage5)) {
            avatar.performClick(); idle()
            val d = ShadowDialog.getLatestDialog()
            println("DIALOG " + d.isShowing + " title=" + home.videoTitle.text + " author=" + home.autherName.text)
            home.viewright.performClick(); idle(); println("  next author=" + home.autherName.text)
            home.viewleft.performClick(); idle(); println("  prev author=" + home.autherName.text)
            home.watchVideoButton.performClick(); println("  WATCH " + shadowOf(home).nextStartedActivity?.let { it.component?.shortClassName + " " + it.extras })
            repeat(10) { if (d.isShowing) { home.viewright.performClick(); idle() } }
            println("  closed=" + !d.isShowing)
        }
        val p = ctx.getSharedPreferences("pref", 0)
        println("SEEN " + p.getString("kitchenstoryseen", null) + " | " + p.getString("videofeedseen", null) + " | " + p.getString("userphotosseen", null) + " | " + p.getString("recipestoryseen", null))
        for (id in listOf(R.id.menu_bookmark, R.id.menu_favorite, R.id.menu_shopping_list, R.id.menu_recipe_store)) {
            home.bottomNavigationView.selectedItemId = id
            println("NAV " + shadowOf(home).nextStartedActivity?.component?.shortClassName)
        }
        for (v in listOf(home.aiFab, home.settingsButton, home.searchButton, home.storyImage1, home.removeAdsButton)) {
            v.performClick(); println("BTN " + shadowOf(home).nextStartedActivity?.let { it.component?.className + " " + it.extras })
        }
        // settings
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        println("SETTINGS notif=" + s.notificationstatusTextview.text)
        s.notificationLinearlayout.performClick(); idle()
        println("  toggled=" + s.notificationstatusTextview.text + " topics=" + FirebaseMessaging.getInstance().subscribedTopics + " n2=" + p.getInt("notification2", -1))
        s.notificationLinearlayout.performClick(); idle()
        println("  toggled=" + s.notificationstatusTextview.text + " topics=" + FirebaseMessaging.getInstance().subscribedTopics + " n2=" + p.getInt("notification2", -1))
        s.findViewById<View>(R.id.settings_theme_row).performClick(); idle()
        val td = ShadowDialog.getLatestDialog()
        td.findViewById<View>(R.id.themeChooserDark).performClick(); idle()
        println("  theme_selection=" + p.getInt("theme_selection", -1) + " theme=" + (p.getInt("theme", 0) == R.style.AppTheme_Dark))
        for (id in listOf(R.id.settings_language_row, R.id.settings_profile_row, R.id.settings_rate_row, R.id.settings_privacy_row)) {
            s.findViewById<View>(id).performClick(); idle()
            println("  ROW " + shadowOf(s).nextStartedActivity?.let { it.component?.shortClassName + " " + it.extras })
        }
        println("CALLS " + com.zipoapps.premiumhelper.PremiumHelper.getInstance().recordedCalls)
        // language
        val l = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        l.findViewById<View>(R.id.italian).performClick(); l.findViewById<View>(R.id.sbmt).performClick()
        println("LANG " + p.getString("lang", null) + " next=" + shadowOf(l).nextStartedActivity?.component?.shortClassName)
    }

    @Test fun firstRunAndReceivers() {
        val ctx = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        println("GATE finishing=" + home.isFinishing + " next=" + shadowOf(home).nextStartedActivity?.component?.shortClassName)
        val l = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        println("LANG overlay=" + l.findViewById<View>(R.id.setupflow_overlay).visibility + " checked=" + l.findViewById<android.widget.RadioGroup>(R.id.lang_radio_group).checkedRadioButtonId + " en=" + R.id.english)
        l.findViewById<View>(R.id.sbmt).performClick()
        val next = shadowOf(l).nextStartedActivity
        println("LANG next=" + next?.component?.shortClassName)
        val intro = Robolectric.buildActivity(IntroductionActivity::class.java, next).setup().get()
        println("INTRO " + intro.javaClass.simpleName)
        val p = ctx.getSharedPreferences("pref", 0)
        val m = IntroductionActivity::class.java.getDeclaredMethod("onSkipPressed", androidx.fragment.app.Fragment::class.java)
        m.isAccessible = true; m.invoke(intro, null)
        println("INTRO done welcome=" + p.getInt("welcome_done", -1) + " next=" + shadowOf(intro).nextStartedActivity?.component?.shortClassName)
        // receivers
        p.edit().putInt("notification2", 0).commit()
        com.melvonex.kitchenbook.BootReceiver().onReceive(ctx, Intent(Intent.ACTION_BOOT_COMPLETED))
        val am = ctx.getSystemService(android.app.AlarmManager::class.java)
        println("ALARM " + shadowOf(am).scheduledAlarms.size)
        com.melvonex.kitchenbook.AlarmReceiver().onReceive(ctx, Intent())
        com.melvonex.kitchenbook.AlarmReceiver().onReceive(ctx, Intent())
        val nm = ctx.getSystemService(android.app.NotificationManager::class.java)
        val n = shadowOf(nm).allNotifications
        println("NOTIF " + n.size + " " + n.firstOrNull()?.extras?.getString("android.title"))
        val pi = n.first().contentIntent
        println("NOTIF opens " + shadowOf(pi).savedIntent.component?.shortClassName)
    }

    @Test fun offlineAndRefresh() {
        val ctx = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        ctx.getSharedPreferences("pref", 0).edit().putInt("welcome_done", 1).putString("lang", "en").putString("region", "NA").commit()
        val old = System.getProperty("remote.content_server_new")
        System.setProperty("remote.content_server_new", "http://127.0.0.1:1/")
        val h = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil(10000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        println("OFFLINE dialog " + d.javaClass + " btn=" + d.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.text)
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        println("OFFLINE retry=" + shadowOf(h).nextStartedActivity?.component?.shortClassName + " finishing=" + h.isFinishing)
        System.setProperty("remote.content_server_new", old)
        val url = old + "hbrecipesvideos/commoncodes/categories.php?userid=dev1&appname=recipebook&lang=en&region=NA&catname=main&appvideos=recipevideos"
        app.recipebook.ui.RecipeDatabase(ctx).insertData(url, "{\"data\":[{\"source\":\"x.jpg\",\"qsource\":\"q\",\"lang\":\"old cat\"},{}],\"banner\":[{\"img\":\"a/b.jpg\",\"idstring\":\"1\",\"title\":\"Old\"}],\"personaldata\":[{}]}")
        val h2 = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        println("CACHED banner=" + h2.bannerTitle + " cats=" + h2.homeRecycler.adapter?.itemCount)
        waitUntil(10000) { app.recipebook.ui.RecipeDatabase(ctx).getData(url).contains("Sweet") }
        idle()
        println("FRESH stored; snackbar=" + com.google.android.material.snackbar.Snackbar::class.java.simpleName)
    }
}
