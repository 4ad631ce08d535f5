/*
 * Builds a category grid URL from the tapped card and the adapter's server, language and region,
 * then starts GridActivity with that URL, a capitalised page title and a sortable flag. The card
 * is made unclickable at the start of onClick and clickable again at its end.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import com.dalnetra.library.GridActivity
import com.dalnetra.library.R
import java.util.Locale

/** Opens a category grid when a home category card is tapped. */
class CategoryClickListener(
    val holder: HomeCategoryAdapter.CategoryViewHolder,
    val adapter: HomeCategoryAdapter,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.cardView.setClickable(false)
        val items = adapter.items
        // Spaces become %20 and hyphens become %27. A null name gives the literal text null in the
        // query string.
        val elementName = items[position].name?.replace(" ", "%20", false)?.replace("-", "%27", false)

        val activity = adapter.activity

        val rangeSegment = activity.getString(R.string.range)

        val urlSegment = activity.getString(R.string.url)
        val serverUrl = adapter.serverUrl

        val urlBuilder = StringBuilder()
        urlBuilder.append(serverUrl).append(rangeSegment).append("/").append(urlSegment)

        // The result looks like server + range + "/" + url +
        // "?category=Main%20Dishes&lang=en&region=us".
        val sCategory = "?category=" + elementName + "&lang=" + adapter.lang + "&region=" + adapter.region
        urlBuilder.append(sCategory)
        val gridUrl = urlBuilder.toString()

        val sGridActivity = Intent(
            activity, GridActivity::class.java
        )
        sGridActivity.putExtra("url", gridUrl)

        // page title is the category description with its first letter in upper case
        val pageDescription = if (items[position].description == null) {
            null

        } else {
            var pageDescription: String = items[position].description!!
            // The length check keeps an empty description from being indexed. For "soups" the
            // title becomes "Soups". A null description is passed as a null extra.
            if (pageDescription.length > 0) {
                val firstLetterUC = pageDescription[0].toString().uppercase(Locale.ROOT)
                pageDescription = firstLetterUC + pageDescription.substring(1)
            }
            pageDescription
        }
        sGridActivity.putExtra("pageTitle", pageDescription)
        sGridActivity.putExtra("sortable", "yes")
        activity.startActivity(sGridActivity)
        holder.cardView.setClickable(true)
    }
}
