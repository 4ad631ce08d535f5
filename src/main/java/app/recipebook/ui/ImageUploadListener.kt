/*
 * Handles completion of a task that yields a Uri. On success it stores the Uri as the activity's
 * imageUrl, shows the recipe image view and loads the image into it with Glide, caching every disk
 * variant, then hides the progress view. On failure it hides the progress view and shows the
 * tryagain toast.
 */
package app.recipebook.ui

import android.net.Uri
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.R

class ImageUploadListener(
    val activity: AddMyRecipeActivity
) : OnCompleteListener<Uri> {

    override fun onComplete(task: Task<Uri>) {
        if (task.isSuccessful) {
            activity.imageUrl = task.result.toString()

            activity.recipeImage().visibility = View.VISIBLE

            Glide.with(activity)
                .load(activity.imageUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(activity.recipeImage())

            activity.uploadProgress().visibility = View.GONE
        } else {
            activity.uploadProgress().visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.tryagain), Toast.LENGTH_SHORT).show()
        }
    }
}
