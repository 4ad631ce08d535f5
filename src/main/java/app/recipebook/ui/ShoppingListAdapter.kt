/*
 * Lists the ingredients for one list id. Each row shows a green check when the ingredient is
 * already in the shopping list for listId, and a grey add icon otherwise. A row tap hands the
 * adapter, the ingredient and the holder to ActionClickListener2 with kind 0. That listener uses
 * this adapter's dbHelper, listId, listName and items to toggle the entry.
 */
package app.recipebook.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnetra.library.R

class ShoppingListAdapter(
    val activity: Activity,
    val context: Context,
    val listId: String,
    val listName: String,
    val items: ArrayList<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val dbHelper = RecipeDatabase(context)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ItemViewHolder
        val item = items[position]
        vh.label.text = item
        // The database is queried on every bind, so a rebound row always reflects the stored
        // state.
        if (dbHelper.countShoppingItem(listId, item) > 0) {
            vh.icon.setImageResource(R.drawable.ic_check_circle_continuous_solid_green_24dp_24dp)
        } else {
            vh.icon.setImageResource(R.drawable.ic_add_circle_outline_grey_24dp)
        }
        vh.row.setOnClickListener(ActionClickListener2(this, item, vh, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.shoppinglist_item, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.text_item)
        val row: LinearLayout = itemView.findViewById(R.id.row)
        val icon: ImageView = itemView.findViewById(R.id.image_item)
    }
}
