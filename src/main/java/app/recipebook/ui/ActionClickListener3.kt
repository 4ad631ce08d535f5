/*
 * Handles four kinds of tap in one listener. The kind value picks the branch, and target and
 * payload are cast to whatever that branch expects, so a listener built with a mismatched pair
 * throws ClassCastException when clicked. Kinds 0 and 1 move a position held by HomeActivity back
 * or forward, then either rebind the dialog content or dismiss the dialog at the edge. Kind 2
 * copies a suggestion into the search view and runs the search. Any other kind toggles a story
 * bookmark row in the kitchenstories table, using an IntRef shared with the caller as the saved
 * flag.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.VideoPreviewActivity
import kotlin.jvm.internal.Ref

/**
 * Click listeners for the dialog navigation arrows, search suggestions and the story bookmark button.
 */
class ActionClickListener3(
    val kind: Int,
    val target: Any,
    val payload: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // back arrow: closes the dialog when moving before the first item
                val h = target as HomeActivity
                // The position is decremented first and then clamped. From position 0 it becomes
                // -1, is reset to 0, and the dialog closes instead of binding an item out of
                // range.
                h.photoPosition -= 1
                if (h.photoPosition < 0) {
                    h.photoPosition = 0
                    (payload as Dialog).dismiss()
                } else {
                    h.bindUserPhoto(h.photoPosition)
                }
            }
            1 -> {
                // story next arrow: after the last story the dialog closes and the first story is marked as seen
                val h = target as HomeActivity
                // With three stories, positions 0 to 2 bind normally. A tap at 2 makes the
                // position 3, which exceeds size - 1 = 2, so it wraps to 0 and the dialog closes.
                h.kitchenStoryPosition++
                if (h.kitchenStoryPosition > h.kitchenStories.size - 1) {
                    h.kitchenStoryPosition = 0
                    ((payload as Ref.ObjectRef<*>).element as Dialog).dismiss()
                    val prefsSaved = h.getSharedPreferences("pref", Context.MODE_PRIVATE)
                    val editor = prefsSaved.edit()
                    // Only the URL of story 0 is stored under kitchenstoryseen, whichever story
                    // was shown last. commit writes it before the border is changed.
                    editor.putString("kitchenstoryseen", h.kitchenStories[0].storyUrl)
                    editor.commit()
                    h.storyImage2.setBackgroundResource(R.drawable.orangeborder)
                } else {
                    h.bindKitchenStory(h.kitchenStoryPosition)
                }
            }
            2 -> {
                // search suggestion tap
                val h = target as SearchSuggestionAdapter
                val search = payload as String
                // The second argument is false, so this only places the text in the field. The
                // search itself is started once, by performSearch.
                h.activity.searchView.setQuery(search, false)
                h.activity.performSearch(search)
            }
            else -> {
                // save/remove story bookmark
                val activity = payload as VideoPreviewActivity
                val saveFlag = target as Ref.IntRef
                // A positive flag means the story is currently saved, so this branch deletes its
                // row. Zero or a negative value takes the insert branch.
                if (saveFlag.element > 0) {
                    val dbHelper = activity.database
                    val storyUrl: String = activity.videoId
                    val database = dbHelper.writableDatabase
                    val whereClause = "storyurl = ?"
                    val whereArgs = arrayOf(
                        storyUrl
                    )
                    // Deletes every row whose storyurl equals the video id, so repeated inserts of
                    // the same story are all removed together.
                    database.delete("kitchenstories", whereClause, whereArgs)
                    database.close()
                    activity.storyBookmark.setImageResource(R.drawable.icon_bookmark)
                    // Resetting the shared IntRef makes the next tap on the same button take the
                    // insert branch.
                    saveFlag.element = 0
                    val parentLayout = activity.parentLayout
                    val snackbar = Snackbar
                        .make(
                            parentLayout,
                            activity.getString(R.string.remove_favorite),
                            Snackbar.LENGTH_SHORT
                        )
                    snackbar.show()
                } else {
                    val dbHelper = activity.database
                    val storyUrl: String = activity.videoId
                    val storyImageUrl = activity.storyImageUrl
                    val author = activity.author
                    val authorImage = activity.authorImageUrl
                    val storyTitle = activity.storyTitle
                    val database = dbHelper.writableDatabase
                    val newRecordDownload = ContentValues()
                    newRecordDownload.put("storyurl", storyUrl)
                    newRecordDownload.put("storyimgurl", storyImageUrl)
                    newRecordDownload.put("auther", author)
                    newRecordDownload.put("autherimg", authorImage)
                    newRecordDownload.put("storytitle", storyTitle)
                    newRecordDownload.put("storydesc", "")
                    database.insert("kitchenstories", null, newRecordDownload)
                    database.close()
                    activity.storyBookmark.setImageResource(R.drawable.favorite)
                    // Setting the flag to 1 makes the next tap delete the row that was just
                    // inserted.
                    saveFlag.element = 1
                    val parentLayout = activity.parentLayout
                    val snackbar = Snackbar.make(parentLayout, activity.getString(R.string.favorite_saved), Snackbar.LENGTH_SHORT)
                    // The Undo action is given to ActionClickListener4, built with this activity
                    // and kind 4.
                    snackbar.setAction(activity.getString(R.string.undo), ActionClickListener4(activity, 4))
                    snackbar.show()
                }
            }
        }
    }
}
