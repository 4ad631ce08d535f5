/*
 * Binds a list of comments into rows that show the author's name, avatar and HTML body. A row
 * hides itself when its author is blocked, and a flag icon is tinted by the comment's status. The
 * signed-in email and the blocked list are read once from the "pref" preferences when the adapter
 * is built, so later changes to them show only in a new adapter. Delete or report is offered
 * depending on whether the comment's email matches the stored one. Click handling goes to separate
 * listener objects created on each bind.
 */
package app.recipebook.ui

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnetra.library.CommentsActivity
import com.dalnetra.library.R

class CommentsAdapter(
    @JvmField val activity: CommentsActivity,
    unusedActivity: CommentsActivity,
    val comments: ArrayList<Comment>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Always the first activity; the second constructor argument is not used
    val context: CommentsActivity = activity
    /**
     * Both fields fall back to an empty string when the key is missing, and they are not reloaded
     * later.
     */
    val email: String?
    val blockedList: String?

    init {
        val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        email = prefs.getString("email", "")
        blockedList = prefs.getString("blockedList", "")
    }

    override fun getItemCount(): Int = comments.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as CommentViewHolder
        // Hidden when the author's email or its "userId|id" key is on the blocked list
        val isBlocked = blockedList!!.contains(comments[position].email)
            || blockedList.contains(comments[position].userId + "|" + comments[position].id)

        val container = vh.container
        // Layout params are set as well as visibility, so a hidden row takes no height. Because
        // holders are recycled, the else branch must restore MATCH_PARENT by WRAP_CONTENT, or a
        // reused row would stay collapsed.
        if (isBlocked) {
            container.visibility = View.GONE
            container.layoutParams = RecyclerView.LayoutParams(0, 0)
        } else {
            container.visibility = View.VISIBLE
            container.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // The nameText view (comment_text) holds the author's name, and the body goes to bodyText.
        vh.nameText.setText(comments[position].userName)
        Glide.with(activity).load(comments[position].avatarUrl).centerCrop().into(vh.avatar)

        val commentText = comments[position].body
        // Legacy mode renders the stored body as HTML, so tags in it become styled text.
        val html = HtmlCompat.fromHtml(commentText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        vh.bodyText.setText(html)

        if (comments[position].status.equals("0")) {
            vh.flagButton.visibility = View.VISIBLE
            // The filter is cleared for status 0 because a recycled holder may still carry the
            // green tint from a status 2 comment. Any other status hides the flag.
            vh.flagButton.clearColorFilter()
        } else if (comments[position].status.equals("2")) {
            vh.flagButton.visibility = View.VISIBLE
            vh.flagButton.setColorFilter(
                ContextCompat.getColor(activity, R.color.green), PorterDuff.Mode.SRC_IN
            )
        } else {
            vh.flagButton.visibility = View.GONE
        }

        vh.flagButton.setOnClickListener(MultiClickListener2(position, 1, this))

        val isEmail = comments[position].email.equals(email)
        val reportBtn = vh.reportButton
        val deleteBtn = vh.deleteButton
        // Only the author's own comments get the delete button; every other comment gets report.
        if (isEmail) {
            deleteBtn.visibility = View.VISIBLE
            reportBtn.visibility = View.GONE
        } else {
            deleteBtn.visibility = View.GONE
            reportBtn.visibility = View.VISIBLE
        }

        // Each listener receives the position captured at bind time.
        deleteBtn.setOnClickListener(ItemClickListener(position, 1, this))
        reportBtn.setOnClickListener(MultiClickListener(this, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.comments_item, parent, false)
        return CommentViewHolder(view)
    }

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.comment_text)
        val avatar: ImageView = itemView.findViewById(R.id.comment_avatar)
        val flagButton: ImageView = itemView.findViewById(R.id.comment_flag)
        val deleteButton: ImageView = itemView.findViewById(R.id.comment_delete)
        val reportButton: ImageView = itemView.findViewById(R.id.comment_report)
        val container: RelativeLayout = itemView.findViewById(R.id.comment_container)
        val bodyText: TextView = itemView.findViewById(R.id.comment_body_text)
    }
}
