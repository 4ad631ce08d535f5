/*
 * Responds to picks in a recipe's popup menu on the shopping list: it takes the clicked row from
 * the holder's listener, finds that recipe in the adapter's items and acts by menu id. Details
 * open a web-backed detail screen chosen by the recipe id. Sharing sends the recipe's ingredients
 * as plain text through a chooser. Removal deletes its shoppinglist rows and restarts the list
 * screen.
 */
package menuactions

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.ShoppinglistActivity
import com.zipoapps.premiumhelper.PremiumHelper
import app.recipebook.ui.RecipeMenuAdapter
import app.recipebook.ui.RecipeMenuAdapter.ListMenuHost

class ShoppingMenuListener(private val holder: ListMenuHost) : MenuBuilder.Callback {
    override fun onMenuItemSelected(
        menu: MenuBuilder,
        item: MenuItem,
    ): Boolean {
        // With no click listener nothing runs; otherwise the target must be a RecipeMenuAdapter,
        // since the cast throws for any other type.
        holder.menuItemClickListener?.let { mi ->
            val itemId: Int = item.itemId
            val targetAdapter = mi.target as RecipeMenuAdapter
            val index: Int = mi.index

            if (itemId == R.id.show_detail) {
                // Ids above 100000 open the online recipe, lower ids the user's own recipe; id "1" opens nothing
                if (targetAdapter.items[index].id != "1" && targetAdapter.items[index].id?.toInt()!! > 100000) {
                    // For example id 200001 yields a URL ending recipedetails.php?id=200001&lang=
                    // plus the adapter's lang.
                    val weburl: String = targetAdapter.baseUrl + targetAdapter.shoppingActivity.getString(R.string.english_url) + "/commoncodes/recipedetails.php?id=" + targetAdapter.items[index].id + "&lang=" + targetAdapter.lang
                    val givenintent: Intent = Intent(targetAdapter.shoppingActivity, DetailActivity::class.java)
                    givenintent.putExtra("url", weburl)
                    givenintent.putExtra("id",  targetAdapter.items[index].id)
                    givenintent.putExtra("lang", targetAdapter.lang)
                    givenintent.putExtra("pageTitle", targetAdapter.items[index].title)
                    targetAdapter.shoppingActivity.startActivity(givenintent)
                } else if (targetAdapter.items[index].id != "1" && targetAdapter.items[index].id?.toInt()!! < 100000) {
                    // Own recipes get no lang parameter and instead carry frompage set to home.
                    val weburl: String = targetAdapter.baseUrl + targetAdapter.context.getString(R.string.english_url) + "/commoncodes/myrecipedetail.php?id=" + targetAdapter.items[index].id
                    val givenintent: Intent = Intent(targetAdapter.shoppingActivity, MyRecipeDetailActivity::class.java)
                    givenintent.putExtra("url", weburl)
                    givenintent.putExtra("id",  targetAdapter.items[index].id)
                    givenintent.putExtra("pageTitle", targetAdapter.items[index].title)
                    givenintent.putExtra("frompage", "home")
                    targetAdapter.shoppingActivity.startActivity(givenintent) }
            } else if (itemId == R.id.shareingredients) {
                var ingredientslist = ""
                if (targetAdapter.items[index].id == "1") {
                    ingredientslist = targetAdapter.context.getString(R.string.myingredients) + "\n_________\n\n"
                } else {
                    ingredientslist = "${targetAdapter.items[index].title}" + "\n_________\n\n"
                }
                // Example: title Soup with Salt and Water gives Soup, the underline, then Salt and
                // Water each followed by a blank line.
                val ingrList = targetAdapter.db.getIngredients("${targetAdapter.items[index].id}")
                for (i in 0 until ingrList.size) {
                    val mingredient = ingrList[i].name
                    ingredientslist += mingredient + "\n\n"
                }

                ingredientslist += "\n\n${targetAdapter.context.getString(R.string.doyouwanttosee)}" + "\n" + "https://play.google.com/store/apps/details?id=" + targetAdapter.context.getString(R.string.packagename)
                val intent = Intent(Intent.ACTION_SEND)
                intent.setType("text/plain")
                intent.putExtra(Intent.EXTRA_TEXT, ingredientslist)

                PremiumHelper.getInstance().ignoreNextAppStart()

                targetAdapter.context.startActivity(
                    Intent.createChooser(
                        intent,
                        targetAdapter.context.getString(R.string.sharewithfriends)
                    )
                )
            } else if (itemId == R.id.removerecipe) {
                val  db: SQLiteOpenHelper = targetAdapter.db
                val toDelete = arrayOf("${targetAdapter.items[index].id}")
                val database: SQLiteDatabase = db.getWritableDatabase()
                // Every shoppinglist row whose id column equals this recipe's id is deleted, then
                // the database handle is closed.
                database.delete("shoppinglist", "id = ?", toDelete)
                database.close()
                // The screen is finished and a new ShoppinglistActivity is started rather than the
                // adapter being updated in place.
                targetAdapter.shoppingActivity.finish()
                targetAdapter.shoppingActivity.startActivity( Intent(targetAdapter.shoppingActivity, ShoppinglistActivity::class.java))
        } }
        // Returns false on every path, including after handling an item, so the selection is
        // reported as not consumed here.
        return false
    }
    override fun onMenuModeChange(menu: MenuBuilder) {}
}
