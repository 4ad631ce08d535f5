/*
 * Shows each SuggestionItem's text, passed through TextFormatter.format, in a suggestion_item row.
 * A tap goes to ActionClickListener3 with code 2, this adapter and the formatted text. The
 * listener therefore receives exactly what the row displays, not the raw item text.
 */
package app.recipebook.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnetra.library.R
import com.dalnetra.library.SearchActivity
import app.recipebook.text.TextFormatter

class SearchSuggestionAdapter(
    val activity: SearchActivity,
    host: SearchActivity,
    val suggestions: ArrayList<SuggestionItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = suggestions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val suggestionHolder = holder as SuggestionViewHolder

        val suggestionText = TextFormatter.format(suggestions[position].text.toString())

        val textView = suggestionHolder.textView
        textView.text = suggestionText
        // A new listener is set on each bind and replaces the one left from the holder's previous
        // position, so a recycled row never passes stale text.
        textView.setOnClickListener(ActionClickListener3(2, this, suggestionText))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.suggestion_item, parent, false)
        return SuggestionViewHolder(view)
    }

    class SuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.search_suggestion_text)
    }
}
