/*
 * Robolectric tests of the video preview screen, opened with an intent for one carbonara video
 * whose storyurl points at the test content server. The first test walks through related recipes,
 * bookmarking with its snackbar, sharing and reporting. It checks the started intents, the
 * bookmark table and the server's report count. The second test checks that a video or channel on
 * a block list sends the user home. snackbarText and bookmarks read the screen's state directly
 * for these checks.
 */
package videos

import android.content.Intent
import android.widget.TextView
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.VideoPreviewActivity
import com.dalnetra.library.VideosBookmarkedActivity
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Servers
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class VideoPreviewTest {
    @Before fun setUp() = prepare()

    /**
     * The URL carries v=cbnr01, which the screen is expected to take as its videoId.
     */
    private fun carbonara() = Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity::class.java)
        .putExtra("storyurl", Servers.content.baseUrl() + "watch?v=cbnr01").putExtra("storyimgurl", "")
        .putExtra("auther", "Nonna Rosa").putExtra("autherimg", "").putExtra("storytitle", "Real carbonara in 10 minutes")

    private fun snackbarText(a: VideoPreviewActivity) =
        a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()

    private fun bookmarks(a: VideoPreviewActivity): Int {
        // Counts bookmark rows by the bare video id, so the test expects the bookmark to store
        // cbnr01 and not the full URL. COUNT(*) always yields one row, and use closes the cursor.
        a.database.readableDatabase.rawQuery("SELECT COUNT(*) FROM kitchenstories WHERE storyurl = 'cbnr01'", null).use {
            it.moveToFirst(); return it.getInt(0)
        }
    }

    @Test fun playsBookmarksSharesReportsAndShowsRelatedRecipes() {
        val a = Robolectric.buildActivity(VideoPreviewActivity::class.java, carbonara()).setup().get()
        assertEquals("cbnr01", a.videoId)
        // related recipes: the carbonara video's category (pasta) first; one opens its detail
        waitUntil(20000) { (a.recipesRecycler.adapter?.itemCount ?: 0) > 0 }
        a.recipesRecycler.clickRow(0)
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        // The detail is expected to get a recipedetails.php URL for the first related recipe.
        assertTrue(detail.getStringExtra("url")!!.contains("recipedetails.php?id=" + a.recipes[0].id))
        // bookmark on, its snackbar leads to the bookmarks, then off
        a.storyBookmark.performClick()
        assertEquals(1, bookmarks(a))
        // The snackbar appears after the click, so its action view is awaited before it is
        // clicked.
        waitUntil { a.findViewById<TextView>(com.google.android.material.R.id.snackbar_action) != null }
        a.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(VideosBookmarkedActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // A second click on the same button removes the bookmark.
        a.storyBookmark.performClick()
        assertEquals(0, bookmarks(a))
        // share: the video's link through the chooser
        a.storyShare.performClick()
        // The share goes through a chooser, so the text is read from the intent inside
        // EXTRA_INTENT.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The link is expected on youtube.com with the video id, not on the test server host taken
        // from storyurl.
        assertEquals("https://www.youtube.com/watch?v=cbnr01", share.getStringExtra(Intent.EXTRA_TEXT))
        // report: the server counts it and the user is thanked
        a.reportButton.performClick()
        waitUntil(10000) { snackbarText(a) == a.getString(R.string.thanks) }
        // The test server is expected to count exactly one report for the id.
        assertEquals(1, Servers.content.reportsOf("cbnr01"))
    }

    @Test fun blockedVideoOrChannelGoesHome() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0)
        for (key in listOf("blockedListVideo", "blockedListChannel")) {
            // The video block list holds the full storyurl, and the channel list holds the auther
            // name.
            val value = if (key == "blockedListVideo") Servers.content.baseUrl() + "watch?v=cbnr01" else "Nonna Rosa"
            // clear() empties the whole pref file, so each pass has only its own block list.
            // Entries sit between pipes, after another entry x.
            prefs.edit().clear().putString(key, "|x|$value|").commit()
            val a = Robolectric.buildActivity(VideoPreviewActivity::class.java, carbonara()).setup().get()
            assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
            assertTrue(a.isFinishing)
        }
    }
}
