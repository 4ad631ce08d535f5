/*
 * Click handler for DetailActivity. Action 0 opens the favorites screen. Any other action opens
 * the image picker, but only for a user with a stored display name.
 */
package app.recipebook.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.UserProfileActivity
import com.dalnetra.library.R

class NavClickListener(
    val activity: DetailActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (action == 0) {
            activity.startActivity(Intent(activity, FavoritesActivity::class.java))
        } else {
            val sharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
            val displayName = sharedPreferences.getString("displayname", "")
            
            // An empty stored display name counts as signed out. The user is told to sign in and
            // is sent to the profile screen instead of the picker.
            if (displayName == "") {
                Toast.makeText(activity, activity.getString(R.string.sign_in_first), Toast.LENGTH_SHORT).show()
                activity.startActivity(Intent(activity, UserProfileActivity::class.java))
            } else {
                // ImageOnly limits the system picker to images. The chosen item is delivered to
                // the activity's registered launcher callback.
                val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                activity.imagePickerLauncher.launch(request)
            }
        }
    }
}
