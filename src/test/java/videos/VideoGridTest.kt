/*
 * Shared helpers for the videos tests, plus Robolectric tests of the video feed grid. prepare
 * resets the test servers and writes a device id and the welcome_done, lang and region prefs, and
 * every test class calls it from its @Before. offline swaps the content server setting for a
 * closed port around a block, and clickRow lays a list out and clicks one row. The grid tests
 * cover paging and caching of the feed, the retry dialog when offline with no cache, the cached
 * copy when one exists, and a card rebound to another story.
 */
package videos

import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.StoryListAdapter
import com.dalnetra.library.R
import com.dalnetra.library.VideoGridActivity
import com.dalnetra.library.VideoPreviewActivity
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

/** Lays the list out and clicks (or long-clicks) the row at position: its view id, else the row. */
fun RecyclerView.clickRow(position: Int, id: Int = R.id.card_view, long: Boolean = false) {
    // A fixed size of 1080 by 20000 px makes the RecyclerView create holders for every row that
    // fits. Without a layout pass, findViewHolderForAdapterPosition gives null and the !! below
    // throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    // Falls back to the whole row when the row has no view with the given id.
    val target = row.findViewById<View>(id) ?: row
    if (long) target.performLongClick() else target.performClick()
}

/** Points the app at a closed port while block runs. */
fun <T> offline(block: () -> T): T {
    // The earlier value is put back in finally, so a failing block does not leave later code
    // pointed at port 1.
    val old = System.getProperty("remote.content_server_new")
    System.setProperty("remote.content_server_new", "http://127.0.0.1:1/")
    try { return block() } finally { System.setProperty("remote.content_server_new", old) }
}

fun prepare() {
    Servers.reset()
    val app = RuntimeEnvironment.getApplication()
    // commit, not apply, so the values are written before any activity is built; mode 0 is
    // MODE_PRIVATE.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "t1")
    app.getSharedPreferences("pref", 0).edit().putInt("welcome_done", 1).putString("lang", "en").putString("region", "NA").commit()
}

@RunWith(RobolectricTestRunner::class)
class VideoGridTest {
    @Before fun setUp() = prepare()

    @Test fun feedIsPagedCachedAndOpensThePreview() {
        val grid = Robolectric.buildActivity(VideoGridActivity::class.java).setup().get()
        waitUntil(20000) { grid.stories.size == 8 } // page 0, then page 1 as the rows reach the end
        // The page 0 feed request, built from the content server address and the lang pref set in
        // prepare.
        val url = Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/videofeed.php?lang=en&appvideos=recipevideos"
        // The cache holds the page 0 response under exactly that URL.
        assertTrue(RecipeDatabase(grid).getData(url).contains("Real carbonara"))
        grid.recyclerVideos.clickRow(0)
        val open = shadowOf(grid).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, open.component?.className)
        assertEquals("Real carbonara in 10 minutes", open.getStringExtra("storytitle"))
        // Page 1 is cached under the same URL with &page=1 appended.
        assertTrue(RecipeDatabase(grid).getCount("$url&page=1") > 0)
    }

    @Test fun offlineShowsTheCachedCopyElseOffersRetry() {
        // Only setup runs inside offline; the dialog is awaited after the setting is back.
        val grid = offline { Robolectric.buildActivity(VideoGridActivity::class.java).setup().get() }
        waitUntil(20000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button is expected to close this grid and start a new one, which serves as
        // the retry.
        waitUntil { grid.isFinishing }
        assertEquals(VideoGridActivity::class.java.name, shadowOf(grid).nextStartedActivity.component?.className)
        // One full story and an empty object are cached; single() below expects only the full one
        // to become a story.
        val item = "{\"storyurl\":\"u\",\"storyimgurl\":\"\",\"storytitle\":\"Cached one\",\"storydesc\":\"\",\"auther\":\"a\",\"autherimg\":\"\"}"
        // The cache key is the feed URL built from the offline address, so the next offline grid
        // finds this entry.
        RecipeDatabase(grid).insertData("http://127.0.0.1:1/hbrecipesvideos/commoncodes/videofeed.php?lang=en&appvideos=recipevideos", "{\"data\":[$item,{}]}")
        val cached = offline { Robolectric.buildActivity(VideoGridActivity::class.java).setup().get() }
        assertEquals("Cached one", cached.stories.single().title)
    }

    @Test fun recycledCardShowsTheChannelImageAgain() {
        fun item(img: String) = "{\"storyurl\":\"u$img\",\"storyimgurl\":\"\",\"storytitle\":\"t\",\"storydesc\":\"\",\"auther\":\"a\",\"autherimg\":\"$img\"}"
        RecipeDatabase(RuntimeEnvironment.getApplication()).insertData("http://127.0.0.1:1/hbrecipesvideos/commoncodes/videofeed.php?lang=en&appvideos=recipevideos", "{\"data\":[${item("")},${item("a.png")},{}]}")
        val grid = offline { Robolectric.buildActivity(VideoGridActivity::class.java).setup().get() }
        // View type 0. Positions 0 and 1 are the two stories inserted above: the first without a
        // channel image, the second with a.png.
        val holder = grid.adapter.createViewHolder(grid.recyclerVideos, 0) as StoryListAdapter.StoryViewHolder
        grid.adapter.bindViewHolder(holder, 0)
        // An empty autherimg hides the channel image card.
        assertEquals(View.GONE, holder.channelImageCard.visibility)
        grid.adapter.bindViewHolder(holder, 1) // the same card reused for a story with a channel image
        // Rebinding must make the card visible again, not keep the GONE left by the first bind.
        assertEquals(View.VISIBLE, holder.channelImageCard.visibility)
    }
}
