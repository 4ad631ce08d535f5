/*
 * Drives GridActivity, which lists the recipes behind a category URL, against the content server
 * and RecipeDatabase. grid() passes the url, pageTitle, sortable and paging extras. The tests show
 * that the screen appends &sort=N from the stored sort order and &page=N for later pages, and uses
 * these full URLs as cache keys. layout() measures and lays out the grid; only then are cards
 * bound and the last card in view, which is what asks for the next page. The failure tests point
 * at port 1 on the loopback address, so requests fail and the retry dialog is reached.
 */
package recipes

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.GridActivity
import com.dalnetra.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** The recipe grid as Home's category card opens it, on the content stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class GridTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = RecipeDatabase(app)
    /**
     * Set in setUp after the reset; the base key before the screen adds sort and page parameters.
     */
    private lateinit var url: String

    @Before fun setUp() {
        Servers.reset()
        app.getSharedPreferences("pref", 0).edit().putString("lang", "en").commit()
        // The English pasta category for region NA; the page test counts seven recipes for it.
        url = Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/categoryrecipes.php?category=pasta&lang=en&region=NA"
    }

    /**
     * paging defaults to null, which still lets pages load (the first test pages with it); only
     * "no" is shown to stop page 1.
     */
    private fun grid(u: String = url, sortable: String? = "yes", paging: String? = null) =
        Robolectric.buildActivity(GridActivity::class.java, Intent(app, GridActivity::class.java)
            .putExtra("url", u).putExtra("pageTitle", "Pasta").putExtra("sortable", sortable).putExtra("paging", paging)).setup().get()

    /**
     * A 1080x1920 layout binds the cards of the loaded recipes and lets scroll checks see the last
     * card.
     */
    private fun layout(g: GridActivity) = g.gridlist.run { measure(1080, 1920); layout(0, 0, 1080, 1920) }

    @Test fun theNextPageLoadsWhenTheEndIsInView() {
        val g = grid()
        // The first page holds six recipes; waiting for it before layout keeps the list from being
        // laid out empty.
        waitUntil { g.recipes.size >= 6 }
        // Laying out with the sixth card in view asks for page 1, which adds the seventh recipe.
        layout(g)
        // 7 English pasta recipes: 6 on page 0, 1 on page 1
        waitUntil { g.recipes.size == 7 }
        assertEquals(7, g.gridlist.adapter!!.itemCount)
        // Page 1 is cached under the sorted key with &page=1, that is, "&sort=0&page=1".
        assertEquals(1, db.getCount("$url&sort=0&page=1"))
        // The new card, then the list shrinking and growing back (the progress bar), show other
        // cards: no page more until the user scrolls.
        layout(g); g.gridlist.run { measure(1080, 900); layout(0, 0, 1080, 900) }; layout(g)
        // Relayouts alone leave page at 1, so they do not count as reaching the end again.
        assertEquals(1, g.page)
        // A 500-pixel-high list scrolled by 100 pixels fires the scroll listener with the end in
        // view, and page goes from 1 to 2.
        g.gridlist.run { measure(1080, 500); layout(0, 0, 1080, 500); scrollBy(0, 100) }
        assertEquals(2, g.page)
    }

    /**
     * The third radio button stores sortorder 2. The grid then restarts itself with the unsorted
     * url, and the new activity appends &sort=2.
     */
    @Test fun sortDialogStoresTheOrderAndReloadsSorted() {
        val g = grid()
        g.sortbtn.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.radio2).performClick()
        assertEquals(2, app.getSharedPreferences("pref", 0).getInt("sortorder", -1))
        val next = shadowOf(g).nextStartedActivity
        assertTrue(g.isFinishing)
        assertEquals(url, next.getStringExtra("url"))
        val g2 = Robolectric.buildActivity(GridActivity::class.java, next).setup().get()
        assertEquals("$url&sort=2", g2.urlString)
        waitUntil { g2.recipes.isNotEmpty() }
        // With sort order 2 the first recipe is the 15-minute one.
        assertEquals("15 min", g2.recipes[0].duration) // quickest first
        g2.sortbtn.performClick()
        // Reopening the dialog checks radio2 again, so the dialog reads the stored order.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radio2).isChecked)
    }

    /**
     * A card opens DetailActivity with a detail URL built from the content server's base, the
     * card's recipe id and the language "en".
     */
    @Test fun aCardOpensTheRecipeDetail() {
        val g = grid()
        waitUntil { g.recipes.isNotEmpty() }
        layout(g)
        g.gridlist.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_view).performClick()
        val next = shadowOf(g).nextStartedActivity
        val id = g.recipes[0].id
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        assertEquals(Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/recipedetails.php?id=$id&lang=en", next.getStringExtra("url"))
        assertEquals(id, next.getStringExtra("id"))
        assertEquals("en", next.getStringExtra("lang"))
    }

    /**
     * The cached reply has one real entry and one empty object {}, and only the real one, "Old",
     * becomes a card.
     */
    @Test fun aCachedCopyIsShownAtOnceAndOnlyRefreshedByTheServer() {
        val key = "$url&sort=0"
        db.insertData(key, "{\"data\":[{\"id\":\"200001\",\"source\":\"a.jpg\",\"qsource\":\"Old\",\"duration\":\"1\",\"calories\":\"2\",\"favcount\":\"3\"},{}]}")
        val g = grid(paging = "no")
        assertEquals(listOf("Old"), g.recipes.map { it.title })
        // The background refresh overwrites the cache row; the test waits until the server's
        // "Cacio" recipe is stored.
        waitUntil { db.getData(key).contains("Cacio") }
        layout(g); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, g.recipes.size) // no cards added twice, no page 1 with paging=no
        // With paging "no", laying out with the last card in view stores no page 1.
        assertEquals(0, db.getCount("$key&page=1"))
    }

    /**
     * The cached copy for the dead URL gives one card, so layout asks for page 1. That request
     * fails, the error dialog opens, and the progress bar is hidden again.
     */
    @Test fun aFailedNextPageHidesTheProgressBar() {
        val dead = "http://127.0.0.1:1/hbrecipesvideos/commoncodes/categoryrecipes.php?category=pasta&lang=en"
        db.insertData("$dead&sort=0", "{\"data\":[{\"id\":\"200001\",\"source\":\"a.jpg\",\"qsource\":\"Old\",\"duration\":\"1\",\"calories\":\"2\",\"favcount\":\"3\"},{}]}")
        val g = grid(dead)
        layout(g)
        assertEquals(1, g.page)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(View.GONE, g.progressBar.visibility)
    }

    @Test fun aFailedLoadOffersRetryThatRestartsTheGrid() {
        // sortable is passed as null, which hides the sort button; the url fails, so only the
        // retry path is left.
        val g = grid("http://127.0.0.1:1/hbrecipesvideos/commoncodes/topbanner.php?lang=en", sortable = null)
        assertEquals(View.GONE, g.sortbtn.visibility)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Retry starts a fresh GridActivity with the same url and finishes this one.
        val next = shadowOf(g).nextStartedActivity
        assertEquals(GridActivity::class.java.name, next.component!!.className)
        assertEquals("http://127.0.0.1:1/hbrecipesvideos/commoncodes/topbanner.php?lang=en", next.getStringExtra("url"))
        assertTrue(g.isFinishing)
    }
}
