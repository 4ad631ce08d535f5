/*
 * Lists photos in a RecyclerView and hides any whose id appears in a comma-separated blocked list
 * read from preferences. Each bound row loads an image from the item's id text and shows a "photo
 * by" caption with the title. Taps on the action button go to showAddPhotoDialog, and taps on the
 * card go to openPhoto with that same id text.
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
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R

class PhotoListAdapter(val localizedActivity: DetailActivity, val activity: DetailActivity, val items: ArrayList<PhotoItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once when the adapter is built, so ids blocked later are not seen by this instance. A
     * missing key gives an empty string, which blocks nothing.
     */
    val blockedPhotoIds = localizedActivity.getSharedPreferences("pref", 0).getString("blockedListPhoto", "")

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contactView = LayoutInflater.from(parent.context)
            .inflate(R.layout.photo_item, parent, false)
        return PhotoViewHolder(contactView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PhotoViewHolder
        // The id is matched with a comma on each side, so a stored value like ",12,40," hides
        // items 12 and 40 but not 4.
        if (blockedPhotoIds!!.contains(",${items[position].id},", false)) {
            viewHolder.card.visibility = View.GONE
        } else {
            viewHolder.card.visibility = View.VISIBLE
        }
        val photoId = items[position].id.toString()
        Glide.with(localizedActivity).load(photoId).centerCrop().into(viewHolder.photo)
        viewHolder.title.setText(activity.getString(R.string.photo_by) + "\n" + items[position].title)
        viewHolder.actionButton.setOnClickListener {
            activity.showAddPhotoDialog()
        }
        viewHolder.card.setOnClickListener {
            activity.openPhoto(photoId)
        }
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card = itemView.findViewById<CardView>(R.id.photo_card)
        val photo = itemView.findViewById<ImageView>(R.id.photo)
        val title = itemView.findViewById<TextView>(R.id.text)
        val actionButton = itemView.findViewById<ImageView>(R.id.action_button)
    }

}
