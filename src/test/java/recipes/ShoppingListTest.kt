/*
 * Checks ShoppinglistActivity, which shows the shoppinglist rows of RecipeDatabase as one card per
 * recipe, each card holding a nested RecyclerView of its items. setUp adds three items for two
 * recipes, two of them for 200001, so the outer list has two cards and the Carbonara card holds
 * two rows. row() lays out a RecyclerView before asking for a view holder; this is needed for the
 * outer list and again for each nested list. Dialogs are answered through positive(). menu() finds
 * the popup menu's list through the window manager's list of root views, because the popup is a
 * separate window rather than a child of the activity's layout.
 */
package recipes

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.ShoppinglistActivity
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
import org.robolectric.shadows.ShadowToast
import testsupport.Servers

/** The shopping list: the shoppinglist rows grouped by recipe. */
@RunWith(RobolectricTestRunner::class)
class ShoppingListTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = RecipeDatabase(app)
    /**
     * Runs the work that dialog clicks post to the main looper, so the database and screen are up
     * to date before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun laidOut(rv: RecyclerView) = rv.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
    /**
     * Lays out rv every time, because a nested list is only bound after its own measure and
     * layout.
     */
    private fun row(rv: RecyclerView, i: Int) = laidOut(rv).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * The nested ingredient list inside the recipe card at position i of the outer list.
     */
    private fun ingredients(s: ShoppinglistActivity, i: Int) = row(s.shoppingList, i).findViewById<RecyclerView>(R.id.shopping_recipe_ingredients)
    private fun positive() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }

    @Before fun setUp() {
        // Reading content initialises the Servers object, which starts the servers and sets the
        // URL system properties; no reset is done here.
        Servers.content
        app.getSharedPreferences("pref", 0).edit().putString("lang", "en").commit()
        // The insertion order decides the row order inside a card: "2 hen's eggs" is row 0 and
        // "Pepper" is row 1 of Carbonara.
        db.addShoppingItem("200001", "Carbonara", "2 hen's eggs")
        db.addShoppingItem("200002", "Pesto", "Basil")
        db.addShoppingItem("200001", "Carbonara", "Pepper")
    }

    private fun list() = Robolectric.buildActivity(ShoppinglistActivity::class.java).setup().get()

    /**
     * Two recipe ids give two cards, and Pepper, added after the eggs, is the second row of the
     * first card.
     */
    @Test fun itemsAreGroupedByRecipe() {
        val s = list()
        assertEquals(2, s.shoppingList.adapter!!.itemCount)
        assertEquals("Carbonara", row(s.shoppingList, 0).findViewById<TextView>(R.id.shopping_recipe_title).text.toString())
        assertEquals("Pepper", row(ingredients(s, 0), 1).findViewById<TextView>(R.id.text_item).text.toString())
    }

    /**
     * Confirming with an empty field shows the add_recipe_text toast and saves nothing. "Milk" is
     * saved under recipe id "1" and adds a third card.
     */
    @Test fun addAnItemButNotAnEmptyOne() {
        val s = list()
        s.addButton.performClick()
        positive()
        assertEquals(app.getString(R.string.add_recipe_text), ShadowToast.getTextOfLatestToast())
        s.addButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.searchEdit).setText("Milk")
        positive()
        assertEquals(1, db.countShoppingItem("1", "Milk"))
        assertEquals(3, s.shoppingList.adapter!!.itemCount)
    }

    /**
     * The first click crosses an item out. Clicking a crossed item opens a dialog: its negative
     * button uncrosses the item, its positive button deletes it and restarts the activity.
     */
    @Test fun crossOutThenKeepThenDeleteAnItem() {
        val s = list()
        val ings = ingredients(s, 0)
        row(ings, 0).performClick()
        assertEquals(1, db.getCrossTextCount("2 hen's eggs"))
        row(ings, 0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        assertEquals(0, db.getCrossTextCount("2 hen's eggs"))
        row(ings, 0).performClick(); row(ings, 0).performClick()
        positive()
        assertEquals(0, db.countShoppingItem("200001", "2 hen's eggs"))
        assertTrue(s.isFinishing)
        assertEquals(ShoppinglistActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }

    /** Opens the card's menu and picks entry [pos] of the popup's list. */
    private fun menu(s: ShoppinglistActivity, card: Int, pos: Int) {
        // Idling lets the popup menu show after the click.
        row(s.shoppingList, card).findViewById<View>(R.id.shopping_recipe_menu).performClick(); idle()
        // WindowManagerGlobal is a hidden platform class. Its mViews field lists the root views of
        // attached windows, and the last entry is the popup that just opened.
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val views = wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg.getMethod("getInstance").invoke(null)) as List<*>
        // Depth-first search that returns the first ListView under v, or null when there is none.
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // performItemClick with position pos and id 0 picks that menu entry without needing a
        // laid-out row view.
        find(views.last() as View)!!.performItemClick(null, pos, 0); idle()
    }

    /**
     * Entry 0 opens the recipe's detail, entry 1 shares its items and entry 2 removes them. The
     * extra Milk item under id "1" makes card 2 the user's own list, and only recipe 200001's
     * items are removed.
     */
    @Test fun recipeMenuShowsSharesAndRemoves() {
        db.addShoppingItem("1", app.getString(R.string.items), "Milk")
        val s = list()
        menu(s, 0, 0)
        val detail = shadowOf(s).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/recipedetails.php?id=200001&lang=en", detail.getStringExtra("url"))
        menu(s, 0, 1)
        val text = shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Carbonara\n_________\n\n2 hen's eggs\n\nPepper\n\n"))
        menu(s, 2, 1) // the user's own items are headed "my ingredients"
        assertTrue(shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            .startsWith(app.getString(R.string.myingredients) + "\n_________\n\nMilk"))
        menu(s, 0, 2)
        assertEquals(0, db.getIngredients("200001").size)
        assertEquals(1, db.getIngredients("200002").size)
        assertTrue(s.isFinishing)
    }
}
