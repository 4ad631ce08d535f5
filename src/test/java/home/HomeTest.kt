/*
 * Drives the home screen under Robolectric against the test content server. It covers loading
 * categories, banners, recommendations and four story rows; RecipeDatabase caching keyed by
 * request URL; the offline dialog and refresh; the screens each card, story, tab and button opens;
 * hiding remove-ads for premium; and first-run topic subscription. setUp fixes the device id,
 * language, region and a finished welcome, and these values fix the URLs the tests expect. Helpers
 * start or fully load the screen, switch the server setting to a failing address for a block, lay
 * out lists so their rows exist, pop the next started activity and search the view tree by text.
 */
package home

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.*
import com.dalnetra.library.aiassistant.AssistantActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.zipoapps.premium.relaunch.RelaunchActivity
import com.zipoapps.premiumhelper.PremiumHelper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Servers
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use asks the application for the preferences again instead of
     * holding one instance from construction.
     */
    private val prefs get() = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    @Before fun setUp() {
        Servers.reset()
        // The device id t1 becomes the userid parameter. welcome_done 1 keeps home from handing
        // over to the language screen, as the last test shows.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "t1")
        prefs.edit().putInt("welcome_done", 1).putString("lang", "en").putString("region", "NA").commit()
    }

    private fun start(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * The fifth story avatar becoming visible is taken as the sign that loading has finished,
     * waited for with a limit of 15000.
     */
    private fun loaded(): HomeActivity = start().also { h ->
        waitUntil(15000) { h.storyImage5.visibility == View.VISIBLE }
    }

    /**
     * Builds the categories request for the setUp values (userid t1, lang en, region NA). The same
     * string is the RecipeDatabase key, so it must match the screen's request exactly.
     */
    private fun categoriesUrl(server: String) = server + "hbrecipesvideos/commoncodes/categories.php?userid=t1" +
        "&appname=recipebook&lang=en&region=NA&catname=main&appvideos=recipevideos"

    private fun offline(block: () -> Unit) {
        // Swaps the content server setting for a local port where connecting fails. finally
        // restores it even if block throws.
        val server = System.getProperty("remote.content_server_new")
        System.setProperty("remote.content_server_new", "http://127.0.0.1:1/")
        try { block() } finally { System.setProperty("remote.content_server_new", server) }
    }

    private fun lay(v: View) { v.measure(1000, 2000); v.layout(0, 0, 1000, 2000) }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so successive calls yield
     * the started screens in order.
     */
    private fun next(h: HomeActivity) = shadowOf(h).nextStartedActivity

    /**
     * Searches depth-first and ignores case, returning the first match in child order, or null if
     * there is none.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString().equals(text, true) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    @Test fun loadsTheStoredLanguageFromTheServerAndCachesIt() {
        prefs.edit().putString("lang", "it").commit()
        // With lang it, the screen requests and shows the Italian data. 4 categories and 6
        // recommendations are the counts this data gives.
        val h = loaded()
        assertEquals("Domenica dolce", h.categoryTitle0.text.toString())
        assertEquals(4, h.homeRecycler.adapter!!.itemCount)
        assertEquals(6, h.recipeRecommendRecycler.adapter!!.itemCount)
        assertTrue(h.kitchenStories.isNotEmpty() && h.videoFeedStories.isNotEmpty())
        // The cache key is the Italian request, made by swapping lang=en in the English one.
        val cached = RecipeDatabase(app).getData(categoriesUrl(Servers.content.baseUrl()).replace("lang=en", "lang=it"))
        assertTrue(cached.contains("Domenica dolce"))
    }

    @Test fun cachedCopyShowsAtOnceAndFreshDataOffersRefresh() {
        val url = categoriesUrl(Servers.content.baseUrl())
        // The cached banner title differs from the server's, so the text on screen shows which
        // copy is displayed.
        RecipeDatabase(app).insertData(url, """{"data":[{"source":"x.jpg","qsource":"q","lang":"Old cat"},{}],
            "banner":[{"img":"a/b.jpg","idstring":"1","title":"Old banner"}],"personaldata":[{}]}""")
        val h = start()
        // The cached copy is on screen as soon as setup returns, before any network result.
        assertEquals("Old banner", h.categoryTitle0.text.toString())
        // Once the fresh response has replaced the cache, the screen still shows the old banner
        // and offers a refresh button instead. Tapping it finishes this screen and starts home
        // again.
        waitUntil(15000) { RecipeDatabase(app).getData(url).contains("Sweet Sunday") }
        assertEquals("Old banner", h.categoryTitle0.text.toString())
        val refresh = findText(h.window.decorView, h.getString(R.string.refresh))!!
        refresh.performClick()
        assertTrue(h.isFinishing)
        assertEquals(HomeActivity::class.java.name, next(h).component!!.className)
        // Server down: the cached copy stays on screen, no dialog.
        offline {
            // The cache key includes the server base, so the fresh copy is stored again under the
            // offline request for the screen to find.
            RecipeDatabase(app).insertData(categoriesUrl("http://127.0.0.1:1/"), RecipeDatabase(app).getData(url))
            val h2 = start()
            assertEquals("Sweet Sunday", h2.categoryTitle0.text.toString())
            // The sleep gives the failing request time to return, and idle runs its callbacks, so
            // a dialog shown on failure would be caught here.
            Thread.sleep(500); shadowOf(android.os.Looper.getMainLooper()).idle()
            assertNull(ShadowDialog.getLatestDialog())
        }
    }

    @Test fun offlineWithoutCacheShowsDialogWhoseRetryRestarts() {
        offline {
            // With nothing cached and the server unreachable, a dialog appears. Its positive
            // button finishes the screen and starts home again.
            val h = start()
            waitUntil(10000) { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(h.isFinishing)
            assertEquals(HomeActivity::class.java.name, next(h).component!!.className)
        }
    }

    @Test fun cardsAndMoreOpenTheGrid() {
        val h = loaded()
        // Each card opens the grid with a URL built from the server base and the setUp lang and
        // region. The recommendations grid also carries userid t1, and the first category row
        // carries category pasta with sortable yes.
        val base = Servers.content.baseUrl() + "hbrecipesvideos/"
        h.card0.performClick()
        next(h).let {
            assertEquals(GridActivity::class.java.name, it.component!!.className)
            assertEquals(base + "commoncodes/topbanner.php?lang=en&region=NA", it.getStringExtra("url"))
            assertEquals("Sweet Sunday", it.getStringExtra("pageTitle"))
        }
        h.card1.performClick()
        next(h).let {
            assertTrue(it.getStringExtra("url")!!.startsWith(base + "commoncodes/randomrecipes.php?lang=en"))
            assertEquals("no", it.getStringExtra("paging"))
        }
        h.recommendMore.performClick()
        assertEquals(base + "recommendgrid.php?userid=t1&lang=en&region=NA", next(h).getStringExtra("url"))
        lay(h.homeRecycler)
        h.homeRecycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        next(h).let {
            assertEquals(base + "commoncodes/categoryrecipes.php?category=pasta&lang=en&region=NA", it.getStringExtra("url"))
            assertEquals("yes", it.getStringExtra("sortable"))
        }
    }

    @Test fun recommendedRecipeOpensDetail() {
        val h = loaded()
        lay(h.recipeRecommendRecycler)
        h.recipeRecommendRecycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val i = next(h)
        assertEquals(DetailActivity::class.java.name, i.component!!.className)
        val id = i.getStringExtra("id")!!
        // The detail URL is built from the row's id and lang en, and lang is also passed on its
        // own.
        assertTrue(i.getStringExtra("url")!!.endsWith("commoncodes/recipedetails.php?id=$id&lang=en"))
        assertEquals("en", i.getStringExtra("lang"))
    }

    /** Opens a story dialog, steps next and back, opens its item, then steps past the last one. */
    private fun story(h: HomeActivity, avatar: View, count: Int, seenKey: String, seen: String): Intent {
        // Opening the avatar shows that row's story dialog over home, and autherName holds the
        // current item's name.
        avatar.performClick()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        val first = h.autherName.text.toString()
        // Checking that next and then back return to the same item needs at least two items.
        if (count > 1) {
            h.viewright.performClick(); assertNotEquals(first, h.autherName.text.toString())
            h.viewleft.performClick(); assertEquals(first, h.autherName.text.toString())
        }
        // Opening the item leaves the dialog showing, and its intent is taken now, before stepping
        // further.
        h.watchVideoButton.performClick()
        val opened = next(h)
        val before = avatar.background
        // Stepping right count times from the first item passes the last one. That closes the
        // dialog, stores the caller's seen value under seenKey and changes the avatar's border.
        repeat(count) { assertTrue(d.isShowing); h.viewright.performClick() }
        assertFalse(d.isShowing)
        assertEquals(seen, prefs.getString(seenKey, null))
        // Backgrounds are compared by constantState, which differs when the new background comes
        // from a different source.
        assertNotSame(before.constantState, avatar.background.constantState)
        // Wrapped to the first item; back from the first closes the dialog.
        avatar.performClick()
        assertEquals(first, h.autherName.text.toString())
        h.viewleft.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        return opened
    }

    @Test fun kitchenStoriesAndVideoFeedOpenTheVideoPreview() {
        val h = loaded()
        // For both video rows, the seen value is the first item's story URL, and the preview
        // receives that URL as storyurl.
        val k = story(h, h.storyImage2, h.kitchenStories.size, "kitchenstoryseen", h.kitchenStories[0].storyUrl)
        assertEquals(VideoPreviewActivity::class.java.name, k.component!!.className)
        assertEquals(h.kitchenStories[0].storyUrl, k.getStringExtra("storyurl"))
        val v = story(h, h.storyImage3, h.videoFeedStories.size, "videofeedseen", h.videoFeedStories[0].storyUrl)
        assertEquals(VideoPreviewActivity::class.java.name, v.component!!.className)
        assertEquals(h.videoFeedStories[0].storyUrl, v.getStringExtra("storyurl"))
        // A new home screen shows both avatars as seen.
        val h2 = loaded()
        // A new screen reads the seen keys, so both avatars get the seen border. The user-photos
        // avatar, not stepped through in this test, keeps a plain green background.
        assertEquals(R.drawable.story_seen_border, shadowOf(h2.storyImage2.background).createdFromResId)
        assertEquals(R.drawable.story_seen_border, shadowOf(h2.storyImage3.background).createdFromResId)
        assertEquals(h2.getColor(R.color.green), (h2.storyImage4.background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test fun userPhotosOpenTheRecipeAndUserRecipesTheirDetail() {
        val h = loaded()
        // The user-photos row stores the first photo's link as seen and opens the recipe detail
        // with the photo's title as id. The user-recipes row stores and passes the recipe id.
        val p = story(h, h.storyImage4, h.userPhotos.size, "userphotosseen", h.userPhotos[0].link!!)
        assertEquals(DetailActivity::class.java.name, p.component!!.className)
        assertEquals(h.userPhotos[0].title, p.getStringExtra("id"))
        val r = story(h, h.storyImage5, h.userRecipes.size, "recipestoryseen", h.userRecipes[0].id!!)
        assertEquals(MyRecipeDetailActivity::class.java.name, r.component!!.className)
        assertEquals(h.userRecipes[0].id, r.getStringExtra("id"))
    }

    @Test fun bottomNavigationAndButtonsOpenTheirScreens() {
        val h = loaded()
        // Setting selectedItemId runs the item listener the same way a tap does, so each entry
        // must start its mapped screen.
        mapOf(R.id.menu_bookmark to VideosActivity::class.java, R.id.menu_favorite to FavoritesActivity::class.java,
            R.id.menu_shopping_list to ShoppinglistActivity::class.java, R.id.menu_recipe_store to RecipeStoreActivity::class.java
        ).forEach { (item, screen) ->
            h.bottomNavigationView.selectedItemId = item
            assertEquals(screen.name, next(h).component!!.className)
        }
        // The buttons, the second quick card and the profile avatar each start one screen. For an
        // unpaid user, remove-ads opens the upgrade screen.
        mapOf(h.aiFab to AssistantActivity::class.java, h.settingsButton to SettingsActivity::class.java,
            h.searchButton to SearchActivity::class.java, h.findViewById<View>(R.id.home_quick_card_2) to SearchActivity::class.java,
            h.storyImage1 to UserProfileActivity::class.java,
            h.removeAdsButton to RelaunchActivity::class.java
        ).forEach { (button, screen) ->
            button.performClick()
            assertEquals(screen.name, next(h).component!!.className)
        }
    }

    /**
     * Premium is checked again on resume, so pause followed by resume hides remove-ads without
     * rebuilding the screen.
     */
    @Test fun removeAdsIsHiddenForPremium() {
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(View.VISIBLE, c.get().removeAdsButton.visibility)
        PremiumHelper.getInstance().setPremiumForTest(true)
        c.pause().resume()
        assertEquals(View.GONE, c.get().removeAdsButton.visibility)
    }

    @Test fun firstRunSubscribesToTopicsOnceAndAsksForTheLanguage() {
        val h = start()
        // Idling runs queued main-looper work before the topics are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val topics = FirebaseMessaging.getInstance().subscribedTopics
        // A first start subscribes to recipe_en and a RecipeBook_en_zone topic, and stores
        // notification2 as 0, the on state.
        assertTrue(topics.contains("recipe_en") && topics.any { it.startsWith("RecipeBook_en_zone") })
        assertEquals(0, prefs.getInt("notification2", -1))
        assertFalse(h.isFinishing)
        // Turned off in settings (1): no subscription on a later start.
        prefs.edit().putInt("notification2", 1).putString("lang", "it").commit()
        start(); shadowOf(android.os.Looper.getMainLooper()).idle()
        // With notification2 set to 1, the later start makes no recipe_it subscription even though
        // lang changed.
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains("recipe_it"))
        // Before the welcome is done, home hands over to the language screen.
        prefs.edit().putInt("welcome_done", 0).commit()
        val first = start()
        // welcome_done 0 makes home finish and start the language screen.
        assertTrue(first.isFinishing)
        assertEquals(LanguageActivity::class.java.name, next(first).component!!.className)
    }
}
