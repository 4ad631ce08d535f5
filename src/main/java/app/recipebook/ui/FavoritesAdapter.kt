package app.recipebook.ui

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.R
import textformat.TextFormatter

/**
 * hostActivity is not stored; every context, string and transition uses activity.
 */
class FavoritesAdapter(val activity: FavoritesActivity, hostActivity: FavoritesActivity, val favorites: ArrayList<FavoriteItem>) :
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
        val viewHolder = holder as FavoriteViewHolder
        // The title holds the formatted value, and that displayed text is what goes out as
        // "ingredient".
        viewHolder.title.setText(TextFormatter.formatter(favorites[position].value.toString()))
        Glide.with(activity).load(favorites[position].imageUrl).c().into(viewHolder.thumbnail)
        viewHolder.card.setOnClickListener {
            val intent = Intent(activity, DetailActivity::class.java)
            intent.putExtra("ingredient", viewHolder.title.text.toString())
            intent.putExtra("imageurl", favorites[position].imageUrl)
            intent.putExtra("id", favorites[position].id)
            intent.putExtra("variations", favorites[position].variations)
            val transitionName = activity.getString(R.string.image_trans)
            // Stays null below Lollipop, so the plain startActivity path runs there.
            var options:ActivityOptions? = null
            // Scene transitions exist from API 21. The target screen's image must carry the same
            // image_trans name for the shared-element animation to link the two views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                options = ActivityOptions
                    .makeSceneTransitionAnimation(activity, viewHolder.thumbnail, transitionName)
            }
            // start the new activity
            if (options == null) {
                activity.startActivity(intent)
            } else {
                activity.startActivity(intent, options.toBundle())
            }
        }
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card = itemView.findViewById<CardView>(R.id.card)
        val title = itemView.findViewById<TextView>(R.id.title)
        val thumbnail = itemView.findViewById<ImageView>(R.id.image_uri)
    }


}
