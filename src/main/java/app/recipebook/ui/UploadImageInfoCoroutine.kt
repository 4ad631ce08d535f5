package app.recipebook.ui

import G8.O_2
import android.view.View
import android.widget.Toast
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R

class UploadImageInfoCoroutine internal constructor(
    private val coroutine: O_2,
    private val activity: DetailActivity
) {
    suspend fun upload() {
        val responseData = coroutine.u()
        // Any response whose text contains "success" counts as success. The progress bar is hidden
        // on both outcomes.
        val responseBool = "$responseData".contains("success")
        if (responseBool){
            activity.progressBar.visibility = View.GONE

            val builder = androidx.appcompat.app.d_2.a_2(activity)
            val params = builder.a
            params.d = activity.getString(R.string.success)
            
            params.f = activity.getString(R.string.image_uploaded_successfully)

            builder.b(
                activity.getString(R.string.accept),
                DismissDialogListener(0)
            )

            builder.a().show()
            
        }
        else{
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.an_error_occurred), Toast.LENGTH_SHORT)
                .show()

        }
    }
}
