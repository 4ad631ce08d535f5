/*
 * Shows recipe store items as cards, each with a formatted title and an image. A click on a card
 * goes to AdapterClickListener with the adapter, the card's position and action 0. activity and
 * storeActivity point to the same RecipeStoreActivity.
 */
package app.recipebook.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.text.TextFormatter
import com.bumptech.glide.Glide
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity

class RecipeAdapter(val activity: RecipeStoreActivity,
                    context: RecipeStoreActivity,
                    val items: ArrayList<RecipeImageItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val storeActivity: RecipeStoreActivity = activity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_recipe, parent, false)
        return RecipeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder : RecipeViewHolder = holder as RecipeViewHolder

        // The raw title passes through TextFormatter.format before it is displayed.
        val itemTitle = TextFormatter.format(items[position].title)
        viewHolder.titleView.text = itemTitle

        // fitCenter scales the whole image inside the view and keeps its aspect ratio, so nothing
        // is cropped.
        Glide.with(activity)
            .load(items[position].imageSource)
            .fitCenter()
            .into(viewHolder.imageView)

        // The position is passed as a plain Int taken at bind time, so the listener keeps the
        // index this card had when it was bound.
        viewHolder.cardView.setOnClickListener(AdapterClickListener(this, position,0))

    }

    override fun getItemCount(): Int {
        return items.size
    }

    class RecipeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.cardRecipe)
        val imageView: ImageView = view.findViewById(R.id.imageRecipe)
        val titleView: TextView = view.findViewById(R.id.textRecipe)
    }
}
