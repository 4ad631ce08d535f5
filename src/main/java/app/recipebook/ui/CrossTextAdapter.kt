package app.recipebook.ui

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnetra.library.R

/**
 * The ingredients of one recipe on the shopping list screen. A tap crosses an item out (crosstext
 * table); a tap on a crossed-out item asks whether to delete it (MultiClickListener2 kind 2).
 */
class CrossTextAdapter(
    @JvmField val activity: Activity,
    @JvmField val context: Context,
    @JvmField val items: ArrayList<ShoppingItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField val database = RecipeDatabase(context)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.shoppinglist_item, parent, false)
        return ShoppingListAdapter.ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ShoppingListAdapter.ItemViewHolder
        vh.label.text = items[position].name
        // Both branches set the row because holders are recycled.
        if (database.getCrossTextCount(items[position].id.toString()) > 0) {
            vh.label.paintFlags = vh.label.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            vh.icon.setImageResource(R.drawable.ic_check_circle_continuous_solid_green_24dp_24dp)
        } else {
            vh.label.paintFlags = vh.label.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            vh.icon.setImageResource(R.drawable.ic_add_circle_outline_grey_24dp)
        }
        vh.row.setOnClickListener(MultiClickListener2(position, 2, this))
    }
}
