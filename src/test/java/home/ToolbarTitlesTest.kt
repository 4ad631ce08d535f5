/*
 * Builds each screen under Robolectric and reads the title from its support action bar. It checks
 * that the grid screen shows the title passed in its intent, and that the settings, shopping list,
 * profile and language screens show their own string resources.
 */
package home

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.dalnetra.library.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.Servers

/** Each screen's toolbar keeps the title its code (or its layout) gives, not the app's name. */
@RunWith(RobolectricTestRunner::class)
class ToolbarTitlesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume before the title is read. The
     * cast and the !! make a screen without a support action bar fail with an exception rather
     * than an assertion.
     */
    private fun title(c: Class<out Activity>, i: Intent? = null) =
        (Robolectric.buildActivity(c, i).setup().get() as AppCompatActivity).supportActionBar!!.title.toString()

    @Test fun screensShowTheirOwnTitles() {
        Servers.reset()
        // The language preference is written before any screen is built. The expected titles are
        // read from the same application's resources.
        app.getSharedPreferences("pref", 0).edit().putString("lang", "en").commit()
        val grid = Intent(app, GridActivity::class.java).putExtra("pageTitle", "Pasta")
            .putExtra("url", Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/categoryrecipes.php?category=pasta&lang=en&region=NA")
        assertEquals("Pasta", title(GridActivity::class.java, grid))
        assertEquals(app.getString(R.string.settings_title), title(SettingsActivity::class.java))
        assertEquals(app.getString(R.string.shopping_list_title), title(ShoppinglistActivity::class.java))
        assertEquals(app.getString(R.string.profile_title), title(UserProfileActivity::class.java))
        assertEquals(app.getString(R.string.language), title(LanguageActivity::class.java, Intent(app, LanguageActivity::class.java).putExtra("enableBackpress", "yes")))
    }
}
