/*
 * Robolectric tests of the recipe search screen and the video search screen, run against the test
 * servers that prepare resets before each test. They drive the screens through their lists and
 * views, click rows with clickRow from VideoGridTest.kt, wait on background loads with waitUntil,
 * and check through shadowOf the intents each click starts. One test runs its search under
 * offline, so the fetch fails and only a notice and the header row are expected.
 */
package videos

import android.content.Intent
import android.view.View
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.SearchActivity
import com.dalnetra.library.VideoPreviewActivity
import com.dalnetra.library.VideoSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before fun setUp() = prepare()

    @Test fun suggestionsResultsWithVideoStripOpenMoreAndClose() {
        val db = RecipeDatabase(RuntimeEnvironment.getApplication())
        // Two saved searches, with tiramisu added last, so the order expected below puts it first.
        db.addSearch("pasta"); db.addSearch("tiramisu")
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertEquals(listOf("tiramisu", "pasta"), a.suggestions.map { it.text }) // newest first
        // Passing false sets the text without submitting, so only the suggestion list should
        // change: pas matches pasta and not tiramisu.
        a.searchView.setQuery("pas", false)
        assertEquals(listOf("pasta"), a.suggestions.map { it.text })
        a.suggestionRecycler.clickRow(0, R.id.search_suggestion_text) // runs the search
        // Row 0 of recipes is a header whose id is top, so the recipe rows start at position 1.
        waitUntil(20000) { a.recipes.size == 7 && a.videos.size == 3 } // the header and 6 recipes; three videos
        assertEquals("top", a.recipes[0].id)
        a.searchRecycler.clickRow(1, R.id.recipe_card)
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        assertEquals(a.recipes[1].id, detail.getStringExtra("id"))
        // clickRow measured the list 20000 px tall, so every row was laid out, and reaching the
        // last row is expected to fetch one more page.
        waitUntil(20000) { a.recipes.size == 8 } // the rows laid out reached the end: the next page
        a.searchRecycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ob2).performClick()
        val more = shadowOf(a).nextStartedActivity
        assertEquals(VideoSearchActivity::class.java.name, more.component?.className)
        // The extra is expected capitalised even though the query was typed in lower case.
        assertEquals("Pasta", more.getStringExtra("search"))
        a.searchView.setQuery("", false)
        // The query is cleared first, then close is pressed, and this is expected to finish the
        // screen. The close button is looked up by one id and otherwise by the framework's
        // search_close_btn name.
        a.searchView.findViewById<View>(android.R.id.closeButton)?.performClick()
            ?: a.searchView.findViewById<View>(a.resources.getIdentifier("search_close_btn", "id", "android")).performClick()
        assertTrue(a.isFinishing)
    }

    @Test fun searchOfflineWithoutCacheSaysSo() {
        // The search starts inside offline, so its request goes to the closed port.
        val a = offline { Robolectric.buildActivity(SearchActivity::class.java).setup().get().also { it.performSearch("pasta") } }
        waitUntil(20000) { ShadowToast.getTextOfLatestToast() == a.getString(R.string.internet_fetch_failed_label) }
        assertEquals(1, a.recipes.size) // the header only
    }

    @Test fun videoSearchShowsTheVideosForTheQuery() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoSearchActivity::class.java).putExtra("search", "pasta")
        val a = Robolectric.buildActivity(VideoSearchActivity::class.java, intent).setup().get()
        waitUntil(20000) { a.videoItems.size == 3 }
        assertEquals(listOf("Real carbonara in 10 minutes", "Pesto by hand in a mortar", "Lasagne step by step"), a.videoItems.map { it.title })
        // No id is given, so clickRow clicks the row's card_view, or the row itself.
        a.recyclervideos.clickRow(1)
        assertEquals(VideoPreviewActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
