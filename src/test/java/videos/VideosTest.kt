/*
 * Robolectric tests of the recommended videos screen and the bookmarked videos screen. The first
 * test builds the list from the test server and checks its trending row, its order and where its
 * clicks lead. The second runs offline and expects a retry dialog that restarts the screen. The
 * third fills the bookmark table by hand and checks the empty label, opening a bookmark and the
 * bottom navigation.
 */
package videos

import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.view.View
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity
import com.dalnetra.library.VideoGridActivity
import com.dalnetra.library.VideoPreviewActivity
import com.dalnetra.library.VideosActivity
import com.dalnetra.library.VideosBookmarkedActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class VideosTest {
    @Before fun setUp() = prepare()

    @Test fun recommendedVideosWithTrendingRowOpenAVideoAndTheGrid() {
        val a = Robolectric.buildActivity(VideosActivity::class.java).setup().get()
        // Seven rows: the trending row plus six videos.
        waitUntil(20000) { a.videos.size == 7 }
        assertEquals("-", a.videos[0].storyUrl) // the trending row on top
        assertEquals("Tiramisu without raw eggs", a.videos[1].title) // most viewed first
        // The trending row holds four videos of its own.
        assertEquals(4, a.trending.size)
        a.recyclerVideos.clickRow(1)
        assertEquals("Tiramisu without raw eggs", shadowOf(a).nextStartedActivity.getStringExtra("storytitle"))
        // Row 0 is the trending row, and its section_more view opens the full grid.
        a.recyclerVideos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.section_more).performClick()
        assertEquals(VideoGridActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test fun recommendedVideosOfflineRetry() {
        // Only setup runs under offline.
        val a = offline { Robolectric.buildActivity(VideosActivity::class.java).setup().get() }
        waitUntil(20000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Retry is expected to finish this screen and start a fresh VideosActivity.
        waitUntil { a.isFinishing }
        assertEquals(VideosActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test fun bookmarkedVideosListOpenAndNavigate() {
        val app = RuntimeEnvironment.getApplication()
        // Built before this test inserts any row, so the empty label is expected to show.
        val empty = Robolectric.buildActivity(VideosBookmarkedActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, empty.emptyLabel1.visibility)
        // The row is written straight into kitchenstories, with the full URL as storyurl.
        RecipeDatabase(app).writableDatabase.insert("kitchenstories", null, ContentValues().apply {
            put("storyurl", "http://h/watch?v=pest03"); put("storyimgurl", ""); put("storytitle", "Pesto by hand")
            put("storydesc", ""); put("auther", "Green Kitchen"); put("autherimg", "")
        })
        // A second screen is built after the insert and is expected to list that row.
        val a = Robolectric.buildActivity(VideosBookmarkedActivity::class.java).setup().get()
        assertEquals(View.GONE, a.emptyLabel1.visibility)
        a.recyclerVideos.clickRow(0)
        val open = shadowOf(a).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, open.component?.className)
        // The preview gets the storyurl exactly as it was stored.
        assertEquals("http://h/watch?v=pest03", open.getStringExtra("storyurl"))
        a.findViewById<View>(R.id.videosBookmarkedBottomTabRecipeLayout).performClick()
        assertEquals(FavoritesActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        for ((item, screen) in listOf(R.id.menu_favorite to FavoritesActivity::class, R.id.menu_recipe_store to RecipeStoreActivity::class,
                R.id.menu_home to HomeActivity::class)) {
            // Setting selectedItemId is expected to start that item's screen. nextStartedActivity
            // takes each start off the queue, so each check sees only the start from its own step.
            a.bottomNavigationView.selectedItemId = item
            assertEquals(screen.java.name, shadowOf(a).nextStartedActivity.component?.className)
        }
    }
}
