/*
 * Exercises FavoritesActivity and FavoriteDetailActivity on rows that save() writes straight into
 * RecipeDatabase, so the list needs no server reply. favourites() builds the list and lays out its
 * RecyclerView at 1080x1920, so card() can reach bound view holders. opened() saves one favourite,
 * clicks its card and builds FavoriteDetailActivity from the intent that the click started; this
 * is how the detail screen gets its extras. The detail tests then check sharing, the nutrition and
 * unit dialogs, printing, shopping-list toggling and removal, all on the same database.
 */
package recipes

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Servers
import testsupport.waitUntil

/** Favourites (the recipe table) and the favourite detail opened from its card. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opened on the same application as the activities, so the assertions see their writes.
     */
    private val db = RecipeDatabase(app)

    // The saved image is on the content stand-in (printed with the page).
    private fun save(id: Int, name: String) = db.addFavorite(id, name, Servers.content.baseUrl() + "images/$name.webp", "25 min", "2 hen's eggs<br>Salt", "Stir<br> Beat.<br>Cook.",
        "2", "540", "1g<br>2g<br>3g<br>4g<br>5g<br>6g<br>7g<br>8g")

    /**
     * Measuring and laying out the list makes it bind its cards; before that, no view holder
     * exists for any position.
     */
    private fun favourites() = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        .also { it.favoriteList.measure(1080, 1920); it.favoriteList.layout(0, 0, 1080, 1920) }
    /**
     * The !! fails if the card at position i is not bound after layout.
     */
    private fun card(f: FavoritesActivity, i: Int) = f.favoriteList.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * 200001 is saved before 200002, but the list shows Pesto first, and the stored lower-case
     * name "pesto" is shown as "Pesto".
     */
    @Test fun listsNewestFirstOpensOneAndNavigates() {
        save(200001, "carbonara"); save(200002, "pesto")
        val f = favourites()
        assertEquals(View.GONE, f.emptyText1.visibility)
        assertEquals(listOf("Pesto", "Carbonara"), (0..1).map { card(f, it).findViewById<TextView>(R.id.title).text.toString() })
        card(f, 0).findViewById<View>(R.id.card).performClick()
        val next = shadowOf(f).nextStartedActivity
        assertEquals(FavoriteDetailActivity::class.java.name, next.component!!.className)
        assertEquals(200002, next.getIntExtra("id", 0))
        // The card passes its stored fields on as extras; calories travel as the string "540"
        // under the key "calory".
        assertEquals("540", next.getStringExtra("calory"))
        // Picking Home in the bottom navigation finishes the favourites screen.
        f.bottomNavigationView.selectedItemId = R.id.navigationHome
        assertTrue(f.isFinishing)
    }

    /**
     * With no saved rows, both empty texts show and the adapter holds zero items.
     */
    @Test fun noFavouritesShowsTheEmptyTexts() {
        val f = favourites()
        assertEquals(View.VISIBLE, f.emptyText1.visibility)
        assertEquals(View.VISIBLE, f.emptyText2.visibility)
        assertEquals(0, f.favoriteList.adapter!!.itemCount)
    }

    /**
     * The detail is built from the exact intent the card click produced, so it receives the same
     * extras a user's tap would.
     */
    private fun opened(): FavoriteDetailActivity {
        save(200001, "carbonara")
        val f = favourites()
        card(f, 0).findViewById<View>(R.id.card).performClick()
        return Robolectric.buildActivity(FavoriteDetailActivity::class.java, shadowOf(f).nextStartedActivity).setup().get()
    }

    /**
     * The ingredients "2 hen's eggs<br>Salt" give a count of 2. The shared text capitalises each
     * word ("2 Hen's Eggs"), and "Stir<br> Beat.<br>Cook." is shown with each break as a blank
     * line and the space after the break dropped.
     */
    @Test fun detailSharesShowsNutritionAndUnitsAndPrints() {
        val d = opened()
        assertEquals("Carbonara", d.recipeNameTextView.text.toString())
        assertEquals("2\nIngredients", d.ingredientCountTextView.text.toString())
        d.shareRecipeLayout.performClick()
        val text = shadowOf(d).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Carbonara\n\n\nIngredients\n__________\n\n2 Hen's Eggs\n\n"))
        assertEquals("Stir\n\nBeat.\n\nCook.", d.directionsTextView.text.toString())
        d.nutriFactsLayout.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        d.unitChartLayout.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        d.printLayout.performClick()
        // webView is assigned only when the print page is ready, so the test polls for it.
        waitUntil { d.webView != null }
        assertTrue(shadowOf(d.webView).lastLoadDataWithBaseURL.data.contains("Beat.<br><br>Cook."))
        d.imageUrl = "http://127.0.0.1:1/none.jpg"; d.webView = null // the image cannot be loaded: printed without it
        d.printLayout.performClick()
        waitUntil { d.webView != null }
        assertTrue(shadowOf(d.webView).lastLoadDataWithBaseURL.data.contains("Beat.<br><br>Cook."))
    }

    /**
     * The ingredient toggles under its capitalised text, "2 Hen's Eggs". Tapping the heart then
     * deletes the favourite row and closes the screen.
     */
    @Test fun detailIngredientToTheShoppingListAndTheHeartRemovesTheFavourite() {
        val d = opened()
        d.ingredientList.measure(1080, 1920); d.ingredientList.layout(0, 0, 1080, 1920)
        val row = d.ingredientList.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        assertEquals(1, db.countShoppingItem("200001", "2 Hen's Eggs"))
        row.performClick()
        assertEquals(0, db.countShoppingItem("200001", "2 Hen's Eggs"))
        d.favoriteImageView.performClick()
        assertEquals(0, db.favoriteCount(200001))
        assertTrue(d.isFinishing)
    }
}
