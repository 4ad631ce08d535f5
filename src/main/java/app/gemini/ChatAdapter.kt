package app.gemini

import app.recipebook.ui.ItemClickListener
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dalnetra.library.R
import com.dalnetra.library.aiassistant.AssistantActivity

class ChatAdapter(
    private val owner: AssistantActivity,
    @JvmField val activity: AssistantActivity,
    val items: ArrayList<ChatMessage>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // get the number of items in the list
    override fun getItemCount() = items.size

    // inflate the item layout and create the holder
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = ChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_item, parent, false))

    // bind data to the text views in each row
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        holder as ChatViewHolder
        val item = items[position]

        holder.textView.text = item.chatText

        // A fresh params object on each bind keeps a recycled row from keeping the opposite side's
        // rule.
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Alignment 0 puts the bubble on the right with a 100 px left margin. Other values mirror
        // this on the left.
        if (item.alignment == 0) {
            lp.setMargins(100, 0, 0, 0)
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            lp.setMargins(0, 0, 100, 0)
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }

        holder.row.layoutParams = lp

        // The listener captures the position at bind time and passes kind 2 with this adapter.
        holder.bubble.setOnClickListener(ItemClickListener(position, 2, this))
    }

    // Provide a reference to the views for each data item
    class ChatViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val row: RelativeLayout = v.findViewById(R.id.row)
        val bubble: CardView = v.findViewById(R.id.chatBubble)
        val textView: TextView = v.findViewById(R.id.chatText)
    }

    init {
        owner.getSharedPreferences("pref", Context.MODE_PRIVATE)
    }
}
