/*
 * Binds a fixed list of suggestion strings to chip views in a RecyclerView. Each bound chip gets a
 * kind-4 ShareAndNavClickListener that holds this adapter and the chip's text, so a tap comes back
 * through this adapter's onItemClick.
 */
package gemini

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gemini.GeminiCallbacks
import app.recipebook.ui.ShareAndNavClickListener
import com.dalnetra.library.R

/** The assistant's suggestion chips; a tapped chip hands its text to [onItemClick]. */
class SuggestionAdapter(
    private val items: List<String>,
    override val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>(), GeminiCallbacks {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder =
        SuggestionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.suggestion_chip, parent, false))

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        // position indexes items directly, and getItemCount reports items.size, so every bound
        // position is in range.
        holder.textView.text = items[position]
        // Kind 4 passes the chip's text to this adapter's onItemClick.
        holder.textView.setOnClickListener(ShareAndNavClickListener(4, this, items[position]))
    }

    /**
     * The holder looks up the chip's TextView once, so rebinding does not search the layout again.
     */
    class SuggestionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textView: TextView = v.findViewById(R.id.suggestion_text)
    }
}
