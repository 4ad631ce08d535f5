/*
 * Each ShoppingItem becomes a card whose inner vertical list is built from the database rows for
 * that item's id, with a menu button wired to a MenuClickListener kept on the holder. The database
 * helper is the activity's own, so the adapters and the screen share one instance.
 */
package app.recipebook.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnetra.library.R
import com.dalnetra.library.ShoppinglistActivity
import config.PrefsFlags
import menuactions.ShoppingMenuListener

/**
 * The shopping list screen: one card per recipe with its ingredients (CrossTextAdapter) and a menu
 * (show the recipe, share its ingredients, remove it) handled by ShoppingMenuListener.
 */
class RecipeMenuAdapter(
    val shoppingActivity: ShoppinglistActivity,
    val context: Context,
    val items: ArrayList<ShoppingItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shares the activity's helper instead of opening a second one.
     */
    val db: RecipeDatabase = shoppingActivity.db
    val baseUrl: String = PrefsFlags.getString("content_server_new", "https://content.example/")
    val lang: String? = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "")

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.shoppinglist_recipe_item, parent, false)
        return ListMenuHost(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ListMenuHost
        vh.title.text = items[position].title
        // A new layout manager and CrossTextAdapter are set on every bind because a recycled card
        // may now show a different recipe. The ingredient query therefore runs on each bind.
        vh.ingredients.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        vh.ingredients.adapter = CrossTextAdapter(shoppingActivity, context, db.getIngredients(items[position].id.toString()))
        // The listener is also kept on the holder, replacing the one from the card's previous
        // position.
        vh.menuItemClickListener = MenuClickListener(this, position, vh)
        vh.menuButton.setOnClickListener(vh.menuItemClickListener)
    }

    /**
     * The three view lookups run once per inflated card, not on every bind.
     */
    class ListMenuHost(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.shopping_recipe_title)
        val menuButton: ImageView = itemView.findViewById(R.id.shopping_recipe_menu)
        val ingredients: RecyclerView = itemView.findViewById(R.id.shopping_recipe_ingredients)
        var menuItemClickListener: MenuClickListener? = null
    }

    /** The card's menu button: opens the per-recipe menu for the item at index. */
    class MenuClickListener(val target: Any, val index: Int, val holder: ListMenuHost) : View.OnClickListener {
        override fun onClick(v: View) {
            // Anchors the popup to the tapped button.
            val popup = PopupMenu(v.context, v)
            popup.inflate(R.menu.shopping_recipe_menu)
            (popup.menu as MenuBuilder).setCallback(ShoppingMenuListener(holder))
            popup.show()
        }
    }
}
