/*
 * Awaits an upload reply and treats it as successful when its text contains "success"; it then
 * shows a success dialog, and otherwise it shows an error toast. The progress bar is hidden on
 * both paths.
 */
package app.recipebook.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.Toast
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R
import kotlinx.coroutines.Deferred

class UploadImageInfoCoroutine internal constructor(
    private val reply: Deferred<Any?>,
    private val activity: DetailActivity
) {
    suspend fun upload() {
        val responseData = reply.await()
        // A null reply becomes "null" in the template, as does Unit, which becomes "kotlin.Unit",
        // and both take the error path.
        val responseBool = "$responseData".contains("success")
        if (responseBool){
            activity.progressBar.visibility = View.GONE

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.success))

            builder.setMessage(activity.getString(R.string.image_uploaded_successfully))

            builder.setPositiveButton(
                activity.getString(R.string.accept),
                DismissDialogListener(0)
            )

            builder.create().show()
            
        }
        else{
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.an_error_occurred), Toast.LENGTH_SHORT)
                .show()

        }
    }
}
