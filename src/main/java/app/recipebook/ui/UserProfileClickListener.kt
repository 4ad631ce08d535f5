/*
 * Routes two profile actions, both gated on a non-empty displayname in the "pref" preferences;
 * without one, a short toast shows the upload-permission message. Code 0 then opens
 * CommentsActivity with frompage set to community, and any other code opens
 * MyRecipeImagesActivity.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.dalnetra.library.CommentsActivity
import com.dalnetra.library.MyRecipeImagesActivity
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity

class UserProfileClickListener(val activity: UserProfileActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val userProfileActivity = activity
        when (action) {
            // A missing displayname key returns the default empty string, so a user who never set
            // a name gets the toast.
            0 -> if (userProfileActivity.getSharedPreferences("pref", 0).getString("displayname", "").equals("")) {
                Toast.makeText(userProfileActivity, userProfileActivity.getString(R.string.imageuploadpermission), Toast.LENGTH_SHORT).show()
            } else {
                val intentComments = Intent(userProfileActivity, CommentsActivity::class.java)
                intentComments.putExtra("frompage", "community")
                userProfileActivity.startActivity(intentComments)
            }
            else -> {
                // The same check as action 0, repeated for this branch.
                val sharedpreferences = userProfileActivity.getSharedPreferences("pref", 0)
                if (sharedpreferences.getString("displayname", "").equals("")) {
                    Toast.makeText(userProfileActivity, userProfileActivity.getString(R.string.imageuploadpermission), Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent(userProfileActivity, MyRecipeImagesActivity::class.java)
                    userProfileActivity.startActivity(intent)
                }
            }
        }
    }
}
