/*
 * Drives DetailActivity under Robolectric against the content server that Servers starts, and
 * checks what the screen shows, what it writes to RecipeDatabase and which intents and dialogs it
 * produces. setUp resets the server data and fixes the device id and language, so every test
 * starts the same. Each test then builds the screen through detail() or loaded(); loaded() idles
 * the main looper until the recipe name is filled, because the reply arrives off the main thread.
 * Favourite counts and uploaded photos are confirmed by reading the server's JSON again with
 * URL(...).readText(). Dialog buttons are pressed through positive(), which idles afterwards so
 * the click's work is done before the next assertion.
 */
package recipes

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity
import java.net.URL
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

/** The recipe detail as a grid card opens it (recipe 200001 of the content stand-in). */
@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * The Robolectric application; the database below is opened on it, so it reads the same rows
     * the activity writes.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val db = RecipeDatabase(app)
    /**
     * A getter rather than a stored value, so the address is rebuilt from the server's base URL
     * each time it is read.
     */
    private val server get() = Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/"
    /**
     * Set in setUp and used twice: as the detail URL extra and as the cache key that db.getCount
     * looks up.
     */
    private lateinit var url: String

    @Before fun setUp() {
        Servers.reset()
        // Gives ANDROID_ID a fixed value, so the activity reads the same device id in every test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "t1")
        app.getSharedPreferences("pref", 0).edit().putString("lang", "en").commit()
        // Recipe 200001 in English; the same string is the key of the cached reply in the
        // database.
        url = server + "recipedetails.php?id=200001&lang=en"
    }

    /**
     * Runs every task queued on the main looper; the clicks below post work there.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * setup() creates, starts and resumes the activity, then returns it at once, before any server
     * reply has been handled.
     */
    private fun detail(u: String = url) = Robolectric.buildActivity(DetailActivity::class.java, Intent(app, DetailActivity::class.java)
        .putExtra("url", u).putExtra("id", "200001").putExtra("lang", "en").putExtra("pageTitle", "Carbonara")).setup().get()
    /**
     * Polls with waitUntil (5 s by default) until recipename is non-empty, that is, until the
     * reply has been parsed onto the screen.
     */
    private fun loaded() = detail().also { d -> waitUntil { d.recipename.isNotEmpty() } }
    /**
     * The cast is to the platform AlertDialog; the androidx dialog that the photo upload shows is
     * a different class.
     */
    private fun positive() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }

    /**
     * The first load stores exactly one cache row under url, and a second activity shows the name
     * straight after setup, with no wait.
     */
    @Test fun loadsTheRecipeThenShowsTheCachedCopyAtOnce() {
        val d = loaded()
        assertEquals("Spaghetti Carbonara", d.recipeNameText.text.toString())
        // Three fields joined by spaces: duration "25 min", servings "2" and calories "540".
        assertEquals("25 min 2 540", "${d.durationText.text} ${d.servingsText.text} ${d.caloriesText.text}")
        assertEquals("5\nIngredients", d.ingredientCountText.text.toString())
        assertEquals("4\nSteps", d.directionCountText.text.toString())
        assertTrue(d.directionsText.text.startsWith("Boil the spaghetti in salted water.\n\nBrown"))
        assertEquals(1, db.getCount(url))
        val offline = detail() // the cached copy is on screen before any reply
        assertEquals("Spaghetti Carbonara", offline.recipeNameText.text.toString())
    }

    /**
     * Clicks the heart twice. The server count goes 120 to 121, then back to 120, and the local
     * favourite row is added and then removed.
     */
    @Test fun favouriteOnAndOff() {
        val d = loaded()
        d.likeButton.performClick(); idle()
        assertEquals(1, db.favoriteCount(200001))
        assertEquals(app.getString(R.string.Favourited), d.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // The server update runs in the background, so the test polls the server's own reply until
        // the new count appears.
        waitUntil { URL(url).readText().contains("\"favcount\":\"121\"") }
        // A freshly loaded second activity starts with the filled heart, so it takes the favourite
        // state from the stored row.
        assertEquals(R.drawable.favoritefilled, shadowOf(loaded().likeButton.drawable).createdFromResId)
        d.likeButton.performClick(); idle()
        assertEquals(0, db.favoriteCount(200001))
        waitUntil { URL(url).readText().contains("\"favcount\":\"120\"") }
    }

    /**
     * Share is sent as a chooser, so the real share intent sits in EXTRA_INTENT of the started
     * activity.
     */
    @Test fun shareNutritionUnitChartAndPrint() {
        val d = loaded()
        d.shareButton.performClick()
        val share = shadowOf(d).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Spaghetti Carbonara\n\n\nIngredients\n__________\n\n200 g spaghetti"))
        d.nutritionButton.performClick()
        assertEquals("3mg", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.nutrifacts_zinc).text.toString())
        d.unitChartButton.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        d.printButton.performClick()
        // printWebView is only set once the print page has been built in the background, so the
        // test waits for it.
        waitUntil { d.printWebView != null }
        val page = shadowOf(d.printWebView).lastLoadDataWithBaseURL.data
        // The recipe image is inlined as a data: URI, and each ingredient line ends in two <br>
        // tags.
        assertTrue(page.contains("Spaghetti Carbonara") && page.contains("<img src=\"data:image") && page.contains("Black pepper<br><br>"))
        d.imageurl = "http://127.0.0.1:1/none.jpg"; d.printWebView = null // the image cannot be loaded: printed without it
        d.printButton.performClick()
        waitUntil { d.printWebView != null }
        assertTrue(shadowOf(d.printWebView).lastLoadDataWithBaseURL.data.contains("Black pepper<br><br>"))
    }

    @Test fun usersPhotosListOpenAndAdd() {
        val d = loaded()
        assertEquals(1, d.photoList.adapter!!.itemCount)
        // The RecyclerView binds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        d.photoList.measure(1080, 600); d.photoList.layout(0, 0, 1080, 600)
        d.photoList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.photo_card).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_delete_image) != null)
        // signed out: to the profile first
        d.addPhotoButton.performClick(); positive()
        // With no displayname or email stored, confirming the dialog sends the user to
        // UserProfileActivity.
        assertEquals(UserProfileActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        // Storing a display name and email in prefs is all the screen needs to treat the user as
        // signed in.
        app.getSharedPreferences("pref", 0).edit().putString("displayname", "Ann").putString("email", "ann@x.org").commit()
        d.addPhotoButton.performClick(); positive()
        val pick = shadowOf(d).nextStartedActivityForResult
        // A three-byte file is enough, because only the upload and the server's record of it are
        // checked.
        val f = java.io.File(app.filesDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // The androidx dialog only appears after the upload, so it tells the test when the upload
        // is finished.
        waitUntil { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        // The server's list for this email must now hold the recipe id, the user name and a
        // storage/img/ path.
        val mine = URL(server + "recipeimages.php?usermail=ann@x.org").readText()
        assertTrue(mine.contains("\"recipeid\":\"200001\"") && mine.contains("\"username\":\"Ann\"") && mine.contains("storage/img/"))
    }

    /**
     * Each click on an ingredient row toggles it in the shopping list, keyed by recipe id and the
     * ingredient text.
     */
    @Test fun anIngredientGoesToTheShoppingListAndBack() {
        val d = loaded()
        d.ingredientList.measure(1080, 1920); d.ingredientList.layout(0, 0, 1080, 1920)
        val row = d.ingredientList.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        assertEquals(1, db.countShoppingItem("200001", "200 g spaghetti"))
        row.performClick()
        assertEquals(0, db.countShoppingItem("200001", "200 g spaghetti"))
    }

    /**
     * Nothing listens on port 1 of the loopback address, so the load fails. Retry starts a new
     * DetailActivity with the same url and id and finishes this one.
     */
    @Test fun aFailedLoadOffersRetryThatRestartsTheScreen() {
        val d = detail("http://127.0.0.1:1/recipedetails.php?id=200001")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        positive()
        val next = shadowOf(d).nextStartedActivity
        assertEquals("http://127.0.0.1:1/recipedetails.php?id=200001", next.getStringExtra("url"))
        assertEquals("200001", next.getStringExtra("id"))
        assertTrue(d.isFinishing)
    }
}
