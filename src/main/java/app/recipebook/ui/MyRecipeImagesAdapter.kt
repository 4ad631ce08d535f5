/*
 * Binds the user's recipe images to cards. Each card gets a status label, an image loaded by Glide
 * and a click listener carrying its position. The theme, language and content server are read
 * once, at construction, from shared preferences and PrefsFlags. The activity must be a
 * MyRecipeImagesActivity. DeleteImageDialogListener reaches that activity and the items list
 * through this adapter.
 */
package app.recipebook.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnetra.library.MyRecipeImagesActivity
import com.dalnetra.library.R
import config.PrefsFlags
import kotlin.jvm.internal.Ref

/**
 * Shows MyRecipeImage items as cards, each with an image and a status label.
 */
class MyRecipeImagesAdapter(
    @JvmField val activity: Activity,
    @JvmField val context: Context,
    @JvmField val items: ArrayList<MyRecipeImage>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast runs during construction, so any other Activity type throws ClassCastException
     * before the list is shown.
     */
    val imagesActivity = activity as MyRecipeImagesActivity

    @JvmField val theme: Int
    @JvmField val lang: String?
    @JvmField val contentServer: String

    init {
        // The "pref" file is private to the app; the theme defaults to Theme_Main and the language
        // to an empty string.
        val sharedPref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        this.theme = sharedPref.getInt("theme", R.style.Theme_Main)
        this.lang = sharedPref.getString("lang", "")
        // The default given here applies only when nothing is stored under content_server_new.
        this.contentServer = PrefsFlags.getString(
            "content_server_new",
            "https://content-server.example/"
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_recipe_working, parent, false)
        return MyRecipeImageViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        val viewHolder : MyRecipeImageViewHolder = holder as MyRecipeImageViewHolder

        // The click listener receives the position in a mutable holder
        val positionRef = Ref.IntRef()
        // The value is the position at bind time; if items shift without a rebind, the stored
        // index no longer matches the card.
        positionRef.element = position

        // status is "0", "1" or "2". Null or any other value sets no label, so a
        // recycled view keeps its previous text and color.
        val status = items[position].status

        // Apply label first
        if (status != null) {
            when (status) {
                "0" -> {
                    viewHolder.titleView.text = context.getString(R.string.image_main)
                    viewHolder.titleView.setBackgroundColor(Color.parseColor("#158996"))
                }
                "1" -> {
                    viewHolder.titleView.text = context.getString(R.string.image_draft)
                    viewHolder.titleView.setBackgroundColor(Color.parseColor("#1baa68"))
                }
                "2" -> {
                    viewHolder.titleView.text = context.getString(R.string.image_devilled)
                    viewHolder.titleView.setBackgroundColor(Color.parseColor("#f44636"))
                }
            }
        }

        // Load image
        val url = items[position].imageUrl
        // Passing the activity ties the load to its lifecycle; centerCrop fills the view and crops
        // whatever overflows.
        Glide.with(activity)
            .load(url)
            .centerCrop()
            .into(viewHolder.imageView)

        // Action code 3 receives this adapter and the position holder; each bind replaces the
        // card's previous listener.
        viewHolder.cardView.setOnClickListener(MultiActionClickListener(3, this, positionRef))

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The views are looked up once per holder and reused across rebinds.
     */
    class MyRecipeImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.cardRecipe)
        val imageView: ImageView = view.findViewById(R.id.imageRecipeWorking)
        val titleView: TextView = view.findViewById(R.id.textRecipeStatus)
    }
}
