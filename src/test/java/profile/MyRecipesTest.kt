/*
 * Exercises the user's own recipes under Robolectric: the grid, the detail screen, the add and
 * edit form, and the uploaded-images screen, each against the test content server. setUp resets
 * the servers, creates a Firebase user and writes the signed-in preferences the screens read.
 * Helpers build an activity with the full lifecycle and wait for its progress bar to hide. Tests
 * then compare what the UI shows with what server reads directly from the
 * hbrecipesvideos/commoncodes endpoints. Screens hand off through started intents, which tests
 * take from the shadow to build the next activity.
 */
package profile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.recipebook.ui.MyRecipeImagesAdapter.MyRecipeImageViewHolder
import com.dalnetra.library.*
import com.google.firebase.auth.FirebaseAuth
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Servers
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class MyRecipesTest {
    /**
     * A getter rather than a stored value, so each access asks Robolectric for the current
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun <T : Activity> start(c: Class<T>, i: Intent? = null) = Robolectric.buildActivity(c, i).setup().get()
    /**
     * Reads an endpoint over HTTP without going through the app. It is used both to check stored
     * state and, with addrecipe and deleterecipe, to change that state behind the app's back.
     */
    private fun server(file: String) = URL(Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/" + file).readText()
    private fun detailUrl(id: String) = Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/myrecipedetail.php?id=$id"

    /** Anna signed in, as the profile screen leaves her. */
    @Before fun setUp() {
        Servers.reset()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("anna@example.com", "secret123")
        app.getSharedPreferences("pref", 0).edit().putString("email", "anna@example.com").putString("displayname", "Anna")
            .putString("photourl", "http://x/a.png").putString("lang", "en").commit()
    }

    private fun grid(): MyRecipesGridActivity {
        val g = start(MyRecipesGridActivity::class.java)
        waitUntil { g.progressBar.visibility == View.GONE }
        // A fixed layout gives both grid rows view holders before tests click them.
        g.myrecipeslist.measure(0, 0); g.myrecipeslist.layout(0, 0, 1000, 2000)
        return g
    }

    private fun detail(id: String): MyRecipeDetailActivity {
        val d = start(MyRecipeDetailActivity::class.java, Intent().putExtra("url", detailUrl(id)).putExtra("id", id))
        waitUntil { d.progressBar.visibility == View.GONE }
        return d
    }

    private fun form(i: Intent? = null) = start(AddMyRecipeActivity::class.java, i)

    @Test fun listAndOpenOne() {
        val g = grid()
        assertEquals(listOf("Quick lentil soup", "Lemon cookies"), g.recipeList.map { it.name })
        // Position 1 is the second recipe in the list, and the detail opened from it is checked
        // below.
        g.myrecipeslist.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val open = shadowOf(g).nextStartedActivity
        assertEquals(MyRecipeDetailActivity::class.java.name, open.component!!.className)
        val d = start(MyRecipeDetailActivity::class.java, open)
        waitUntil { d.progressBar.visibility == View.GONE }
        assertEquals("Lemon Cookies", d.recipenameTextview.text.toString())
        // The ingredient count text starts with the number of ingredients, 5 for this recipe.
        assertTrue(d.ingredientcount.text.startsWith("5"))
    }

    @Test fun listOfflineOffersRetry() {
        // Points the content server property at an address the test expects to be unreachable. The
        // old value is restored in finally so later tests use the real server again.
        val old = System.getProperty("remote.content_server_new")
        System.setProperty("remote.content_server_new", "http://127.0.0.1:1/")
        try {
            val g = start(MyRecipesGridActivity::class.java)
            // The failed load shows an alert. Its positive button finishes the grid and starts
            // MyRecipesGridActivity again.
            waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { g.isFinishing }
            assertEquals(MyRecipesGridActivity::class.java.name, shadowOf(g).nextStartedActivity.component!!.className)
        } finally { System.setProperty("remote.content_server_new", old) }
    }

    @Test fun deleteFromTheDetail() {
        // Deleting from the detail screen finishes it and returns to the grid, and the server's
        // list then has no id 503.
        val d = detail("503")
        d.findViewById<View>(R.id.deleteRecipeButton).performClick()
        waitUntil { d.isFinishing }
        assertEquals(MyRecipesGridActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertFalse(server("myrecipes.php?email=anna@example.com").contains("\"503\""))
        // Already deleted elsewhere: the error shows and the spinner stops.
        val gone = detail("501")
        // Recipe 501 is deleted directly on the server first, so the app's own delete fails. The
        // error toast shows, the spinner stops and the screen stays open.
        server("deleterecipe.php?id=501&email=anna@example.com")
        gone.findViewById<View>(R.id.deleteRecipeButton).performClick()
        waitUntil { gone.progressBar.visibility == View.GONE }
        assertEquals(gone.getString(R.string.error_please_try_again_in_a_few_moments_ellipses), ShadowToast.getTextOfLatestToast())
        assertFalse(gone.isFinishing)
        // An email with a plus sign reaches the server whole, so its owner's recipe is deleted.
        app.getSharedPreferences("pref", 0).edit().putString("email", "anna+cook@example.com").commit()
        // Creates a recipe for the plus-sign email directly on the server, with the email
        // percent-encoded, and takes its id from the first "id" in the response.
        val id = Regex("\"id\":\"(\\d+)\"").find(server("addrecipe.php?email=anna%2Bcook%40example.com&recipename=Stew&ingredients=beans&directions=stir"))!!.groupValues[1]
        val mine = detail(id)
        mine.findViewById<View>(R.id.deleteRecipeButton).performClick()
        waitUntil { mine.isFinishing }
        assertFalse(server("myrecipes.php?email=anna%2Bcook%40example.com").contains("\"$id\""))
    }

    @Test fun addWithPhotoAndSteps() {
        val g = grid()
        g.findViewById<View>(R.id.myRecipesAddButton).performClick()
        val f = form(shadowOf(g).nextStartedActivity)
        f.editRecipeName.setText("Soup"); f.editServings.setText("2"); f.editDuration.setText("10")
        f.editIngredients.setText("water\nsalt"); f.editDirections.setText("boil\nserve")
        f.findViewById<View>(R.id.stepsButton).performClick()
        // Only the first and eighth nutrition inputs are filled. The saved nutritionalfacts join
        // all eight with <br>, with "-" in the six empty places.
        f.step1Input().setText("12g"); f.step8Input().setText("3mg")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.stepsDone).performClick()
        f.findViewById<View>(R.id.pickImageButton).performClick()
        // The image picker is started for a result. The test answers it with a content URI whose
        // stream is a generated 8x8 PNG registered on the shadow content resolver.
        val pick = shadowOf(f).nextStartedActivityForResult
        val uri = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(f.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Create is pressed only after imageUrl is no longer empty, so the saved recipe carries
        // that URL.
        waitUntil { f.imageUrl != "" }
        assertEquals(View.VISIBLE, f.recipeImage().visibility)
        f.createButton.performClick()
        waitUntil { f.isFinishing }
        assertEquals(MyRecipesGridActivity::class.java.name, shadowOf(f).nextStartedActivity.component!!.className)
        // The first "id" in the myrecipes response is taken as the new recipe's id.
        val id = Regex("\"id\":\"(\\d+)\"").find(server("myrecipes.php?email=anna@example.com"))!!.groupValues[1]
        val saved = server("myrecipedetail.php?id=$id")
        assertTrue(saved.contains("\"name\":\"Soup\""))
        // Newlines in the ingredients are saved as <br> in the field named ingradiants.
        assertTrue(saved.contains("\"ingradiants\":\"water<br>salt\""))
        assertTrue(saved.contains("\"nutritionalfacts\":\"12g<br>-<br>-<br>-<br>-<br>-<br>-<br>3mg\""))
        assertTrue(saved.contains("\"imageurl\":\"${f.imageUrl}\""))
    }

    @Test fun aNewRecipesStepsShowWholeAndItPrintsWithoutItsImage() {
        val f = form()
        f.editRecipeName.setText("Toast"); f.editServings.setText("1"); f.editDuration.setText("5")
        f.editIngredients.setText("bread\nbutter"); f.editDirections.setText("Spread the butter\n Serve")
        f.createButton.performClick()
        waitUntil { f.isFinishing }
        val d = detail(Regex("\"id\":\"(\\d+)\"").find(server("myrecipes.php?email=anna@example.com"))!!.groupValues[1])
        // Directions show one step per line with each word capitalised. The second step's leading
        // space is dropped and a blank line separates the steps: "Spread the butter\n Serve"
        // becomes "Spread The Butter\n\nServe".
        assertEquals("Spread The Butter\n\nServe", d.directionsTextview.text.toString())
        d.imageurl = "http://127.0.0.1:1/none.jpg" // the image cannot be loaded: printed without it
        d.printLinearlayout.performClick()
        // webView is set once printing starts. The HTML it loads keeps the reformatted steps,
        // separated by <br><br>.
        waitUntil { d.webView != null }
        assertTrue(shadowOf(d.webView).lastLoadDataWithBaseURL.data.contains("Spread The Butter<br><br>"))
    }

    @Test fun editFromTheDetail() {
        val d = detail("501")
        d.findViewById<View>(R.id.editRecipeButton).performClick()
        val f = form(shadowOf(d).nextStartedActivity)
        // The form opened from the detail screen is filled from the stored recipe, including its
        // nutrition inputs: 12g in the first and 0mg in the eighth.
        assertEquals("Lemon cookies", f.editRecipeName.text.toString())
        f.findViewById<View>(R.id.stepsButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("12g", f.step1Input().text.toString())
        assertEquals("0mg", f.step8Input().text.toString())
        f.editRecipeName.setText("Lime cookies")
        f.createButton.performClick()
        waitUntil { f.isFinishing }
        val saved = server("myrecipedetail.php?id=501")
        assertTrue(saved.contains("\"name\":\"Lime cookies\""))
        // Only the name was changed. The other nutrition values and the desserts category are
        // saved as they were.
        assertTrue(saved.contains("\"nutritionalfacts\":\"12g<br>1g<br>4g"))
        assertTrue(saved.contains("\"categories\":\"desserts\""))
    }

    @Test fun anEmptyRequiredFieldSendsNothing() {
        val f = form()
        // Duration is left empty, so Create shows the fill-in toast, the form stays open and
        // nothing reaches the server.
        f.editRecipeName.setText("Soup"); f.editServings.setText("2"); f.editIngredients.setText("water"); f.editDirections.setText("boil")
        f.createButton.performClick()
        assertEquals(f.getString(R.string.fill_detail_toast_message), ShadowToast.getTextOfLatestToast())
        assertFalse(f.isFinishing)
        assertFalse(server("myrecipes.php?email=anna@example.com").contains("Soup"))
    }

    @Test fun myImagesWithStatusOpenAndDelete() {
        val m = start(MyRecipeImagesActivity::class.java)
        waitUntil { m.progressBar.visibility == View.GONE }
        val rv = m.myrecipeimages; rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        // Two images are expected. Their rows show the status labels draft and main, in that
        // order.
        val rows = (0 until 2).map { rv.findViewHolderForAdapterPosition(it) as MyRecipeImageViewHolder }
        assertEquals(listOf(m.getString(R.string.image_draft), m.getString(R.string.image_main)), rows.map { it.titleView.text.toString() })
        // Clicking the second card asks for confirmation. Confirming it finishes the screen, and
        // the server then lists tiramisu but not carbonara.
        rows[1].cardView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { m.isFinishing }
        val left = server("recipeimages.php?usermail=anna@example.com")
        assertTrue(left.contains("tiramisu") && !left.contains("carbonara"))
    }
}
