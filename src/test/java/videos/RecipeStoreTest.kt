/*
 * Tests RecipeStoreActivity, where the user picks ingredients from sectioned lists to look for
 * recipes, against the content server. store() waits until the list holds all 32 rows, so fixed
 * positions such as 20 for pasta and 14 for egg point at the same items in every test. Picked
 * items collect in bottomItems and the bottom list. Picking an item twice or picking more than
 * five shows a toast. The find button starts GridActivity with the items joined by | in the obj
 * parameter, and a long press starts it for a single item.
 */
package videos

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import app.recipebook.ui.RecipeDatabase
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.GridActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipesGridActivity
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity
import com.dalnetra.library.ShoppinglistActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Servers
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class RecipeStoreTest {
    /**
     * prepare() runs before each test.
     */
    @Before fun setUp() = prepare()

    private fun store(): RecipeStoreActivity {
        val a = Robolectric.buildActivity(RecipeStoreActivity::class.java).setup().get()
        waitUntil(20000) { a.items.size == 32 } // five section headers and 27 items
        return a
    }

    @Test fun sectionsAreCachedAndChosenItemsFindRecipes() {
        val a = store()
        assertEquals(listOf(8, 3, 5, 7), listOf(a.vegetableCount, a.fruitCount, a.nonVegCount, a.otherCount))
        val url = Servers.content.baseUrl() + "hbrecipesvideos/commoncodes/recipefinder.php?lang=en"
        // The section data is cached under the recipe finder URL, and the stored JSON contains the
        // tomato item.
        assertTrue(RecipeDatabase(a).getData(url).contains("\"tomato\""))
        for (position in listOf(20, 14)) a.list.clickRow(position) // pasta, egg
        assertEquals(View.VISIBLE, a.containerLayout.visibility)
        a.find_recipe.performClick()
        val find = shadowOf(a).nextStartedActivity
        // Items follow the click order, and each one is followed by a bar: pasta, then egg, gives
        // "pasta|egg|".
        assertTrue(find.getStringExtra("url")!!.contains("recipefinderprocess.php?obj=pasta|egg|&lang=en&region=NA"))
        val grid = Robolectric.buildActivity(GridActivity::class.java, find).setup().get()
        waitUntil(20000) { grid.recipes.isNotEmpty() }
        assertEquals("Spaghetti carbonara", grid.recipes[0].title) // has both items
    }

    /**
     * Row 1 twice gives the already_added toast. Rows 2, 10, 14 and 20 fill the five places, and
     * row 21 is refused with max_5_recipe. Removing the first chip drops tomato, and once all are
     * removed the container and the find button are hidden.
     */
    @Test fun atMostFiveDistinctItemsAndRemovingThem() {
        val a = store()
        a.list.clickRow(1)
        a.list.clickRow(1)
        assertEquals(a.getString(R.string.already_added), ShadowToast.getTextOfLatestToast())
        for (position in listOf(2, 10, 14, 20, 21)) a.list.clickRow(position)
        assertEquals(a.getString(R.string.max_5_recipe), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("tomato", "garlic", "apple", "egg", "pasta"), a.bottomItems.map { it.id })
        a.bottomlist.clickRow(0, R.id.cardRecipe)
        assertEquals(listOf("garlic", "apple", "egg", "pasta"), a.bottomItems.map { it.id })
        repeat(4) { a.bottomlist.clickRow(0, R.id.cardRecipe) }
        assertEquals(View.GONE, a.containerLayout.visibility)
        assertEquals(View.GONE, a.find_recipe.visibility)
    }

    /**
     * A long press on basil browses only that item, with obj=basil|. Each bottom-navigation entry
     * then opens its own screen.
     */
    @Test fun longPressBrowsesAnItemsRecipesAndBottomNavigation() {
        val a = store()
        a.list.clickRow(3, long = true) // basil
        val browse = shadowOf(a).nextStartedActivity
        assertEquals(GridActivity::class.java.name, browse.component?.className)
        assertTrue(browse.getStringExtra("url")!!.endsWith("recipefinderprocess.php?obj=basil|&lang=en&region=NA"))
        for ((item, screen) in listOf(R.id.myList to ShoppinglistActivity::class, R.id.favList to FavoritesActivity::class,
                R.id.ingCook to MyRecipesGridActivity::class, R.id.ingredient to GridActivity::class)) {
            a.bottomNavigationView.selectedItemId = item
            assertEquals(screen.java.name, shadowOf(a).nextStartedActivity.component?.className)
        }
    }

    /**
     * With the server unreachable and nothing cached, confirming the error dialog finishes the
     * store and opens HomeActivity.
     */
    @Test fun serverTroubleWithoutCacheGoesHome() {
        val a = offline { Robolectric.buildActivity(RecipeStoreActivity::class.java).setup().get() }
        waitUntil(20000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { a.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
