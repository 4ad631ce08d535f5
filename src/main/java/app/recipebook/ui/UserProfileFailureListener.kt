/*
 * Receives exceptions from failed Play services tasks and takes no action on them.
 */
package app.recipebook.ui

import com.google.android.gms.tasks.OnFailureListener

class UserProfileFailureListener() : OnFailureListener {
    override fun onFailure(exception: java.lang.Exception) {
    }
}
