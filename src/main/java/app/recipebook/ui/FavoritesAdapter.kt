/*
 * Shows a list of saved recipes in a RecyclerView. Each row is inflated from favorite_item, gets
 * the formatted recipe name and a center-cropped Glide thumbnail, and has its card wired to a
 * FavoriteClickListener built from the holder, this adapter and the row position. The favorites
 * list is read by size and index on every call, so edits to it reach the screen only after the
 * adapter is notified.
 */
package app.recipebook.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.R
import app.recipebook.text.TextFormatter

/**
 * hostActivity is not stored; every context and string uses activity.
 */
class FavoritesAdapter(@JvmField val activity: FavoritesActivity, hostActivity: FavoritesActivity, @JvmField val favorites: ArrayList<FavoriteRecipe>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return favorites.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contactView = LayoutInflater.from(parent.context)
            .inflate(R.layout.favorite_item, parent, false)
        return FavoriteViewHolder(contactView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, which builds only FavoriteViewHolder, so
        // this cast holds; any other holder type would throw here.
        val viewHolder = holder as FavoriteViewHolder
        viewHolder.title.setText(TextFormatter.format(favorites[position].recipeName.toString()))
        Glide.with(activity).load(favorites[position].imageUrl).centerCrop().into(viewHolder.thumbnail)
        // The card opens the saved recipe in FavoriteDetailActivity.
        viewHolder.card.setOnClickListener(FavoriteClickListener(viewHolder, this, position))
    }

    class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField val card = itemView.findViewById<CardView>(R.id.card)
        val title = itemView.findViewById<TextView>(R.id.title)
        val thumbnail = itemView.findViewById<ImageView>(R.id.image_uri)
    }


}
