package app.recipebook.ui

import android.app.Dialog
import android.view.View
import com.dalnetra.library.HomeActivity
import kotlin.jvm.internal.Ref

/** Moves to the previous kitchen story and closes the preview dialog at the start. */
class HomeDecrementListener(
    val activity: HomeActivity,
    val dialogRef: Ref.ObjectRef<Dialog?>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Going back from the first story closes the dialog and leaves the position at 0.
        // Otherwise the previous story is bound.
        activity.kitchenStoryPosition -= 1
        if (activity.kitchenStoryPosition < 0) {
            activity.kitchenStoryPosition = 0
            (dialogRef.element as Dialog).dismiss()
        } else {
            activity.bindKitchenStory(activity.kitchenStoryPosition)
        }
    }
}
