/*
 * Dispatches a tap by kind to one of three targets. Kind 0 opens a HomeActivity kitchen story in
 * VideoPreviewActivity. Kind 1 turns the tapped comment into a delete request URL, shows the
 * progress bar and hands the URL to the comments activity's loadComments. Any other kind applies
 * to a chat list and offers a clear dialog on reply items. target is cast by kind, so a mismatched
 * pair throws ClassCastException.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import app.gemini.ChatAdapter
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.VideoPreviewActivity
import java.net.URLEncoder

// Click listener shared by several screens and lists; kind selects the target and the action
class ItemClickListener(private val position: Int, private val kind: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(v: View) {
            when(kind) {
                0 -> with(target as HomeActivity) {
                    Intent(this, VideoPreviewActivity::class.java).also { storyIntent ->
                        storyIntent.putExtra("storyurl", kitchenStories[position].storyUrl)
                        storyIntent.putExtra("storyimgurl", kitchenStories[position].storyImageUrl)
                        storyIntent.putExtra("auther", kitchenStories[position].channelName)
                        storyIntent.putExtra("autherimg", kitchenStories[position].channelImageUrl)
                        storyIntent.putExtra("storytitle", kitchenStories[position].title)
                        startActivity(storyIntent)
                    }
                }
                1 -> with(target as CommentsAdapter) {
                    // Both ids are read from the comment before any request is built, so the URL
                    // names exactly the tapped row.
                    val commentId = comments[position].id
                    val foodId = comments[position].recipeId
                    // The progress bar is shown before the request URL is built and handed over.
                    activity.progressBar.visibility = View.VISIBLE
                    // The email is URL-encoded as UTF-8 so characters such as @ or + survive in
                    // the query string. The recipe id, comment id and lang are inserted unencoded,
                    // so for id 7 and recipe 12 the query ends in recipeid=12&id=7&lang= followed
                    // by the language.
                    val deleteCommentUrl = if(foodId == "-") {
                        "${activity.contentServer}${activity.getString(R.string.server_folder)}/commoncodes/communitydelete.php?email=${URLEncoder.encode(activity.email, "UTF-8")}&recipeid=$foodId&id=$commentId&lang=${activity.lang}"
                    } else {
                        "${activity.contentServer}${activity.getString(R.string.server_folder)}/commoncodes/communitydelete.php?email=${URLEncoder.encode(activity.email, "UTF-8")}&recipeid=$foodId&id=$commentId&lang=${activity.lang}"
                    }

                    // loadComments receives the delete URL itself, so the delete and the reload of
                    // the list go through the same call.
                    activity.loadComments(deleteCommentUrl)
                }
                else -> with(target as ChatAdapter) {
                    // Only replies (alignment 1) offer the clear dialog. Other items ignore the tap.
                    if(items[position].alignment == 1) {
                        // The dialog has only a positive button, so closing it any other way
                        // clears nothing.
                        com.google.android.material.dialog.MaterialAlertDialogBuilder(activity).also { builder ->
                            builder.setTitle(R.string.clear_buttontext)
                            // DialogActionListener gets this chat adapter and action code 5.
                            builder.setPositiveButton(R.string.clear, DialogActionListener(this, 5))
                            builder.create().show()
                        }
                    }
                }
            }
        }
}
