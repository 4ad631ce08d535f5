/*
 * Handles clicks for three unrelated screens by branching on action and casting target and payload
 * to the types that branch needs. Action 0 expects an AddMyRecipeActivity and a Dialog. Action 1
 * expects a GridActivity and a SharedPreferences.Editor. Action 2 expects a HomeActivity and a
 * Ref.ObjectRef holding a Dialog. Action 0 copies stored text into the step inputs and shows the
 * dialog, action 1 builds a sort dialog preselected from sortOrder, and action 2 moves the video
 * feed back one story. Any other action value does nothing.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.GridActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import kotlin.jvm.internal.Ref

/**
 * The casts in onClick run on every click, so a target or payload of the wrong type for the action
 * throws ClassCastException when the view is tapped.
 */
class DispatchClickListener(
    val action: Int,
    val target: Any,
    val payload: Any,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // Action 0 fills the eight step fields from nutritionFacts before showing the dialog.
            0 -> {
                val activity = target as AddMyRecipeActivity
                val dialog = payload as Dialog
                try {
                    // The value of eight dashes joined by <br> marks every step as empty, so all
                    // eight inputs are cleared. Text that is neither this value nor contains <br>
                    // leaves the inputs as they are.
                    if (activity.nutritionFacts == "-<br>-<br>-<br>-<br>-<br>-<br>-<br>-") {
                        activity.step1Input().setText("")
                        activity.step2Input().setText("")
                        activity.step3Input().setText("")
                        activity.step4Input().setText("")
                        activity.step5Input().setText("")
                        activity.step6Input().setText("")
                        activity.step7Input().setText("")
                        activity.step8Input().setText("")
                    } else if (activity.nutritionFacts.contains("<br>")) {
                        // Example: "Chop<br>-<br>Boil<br>-<br>-<br>-<br>-<br>-" fills step 1 with
                        // Chop and step 3 with Boil, and clears the rest. With fewer than eight
                        // pieces, an out-of-range index throws into the catch below, so the dialog
                        // is not shown.
                        val instructions = activity.nutritionFacts.split(Regex("<br>")).toTypedArray()
                        if (instructions[0] == "-") activity.step1Input().setText("") else activity.step1Input().setText(instructions[0])
                        if (instructions[1] == "-") activity.step2Input().setText("") else activity.step2Input().setText(instructions[1])
                        if (instructions[2] == "-") activity.step3Input().setText("") else activity.step3Input().setText(instructions[2])
                        if (instructions[3] == "-") activity.step4Input().setText("") else activity.step4Input().setText(instructions[3])
                        if (instructions[4] == "-") activity.step5Input().setText("") else activity.step5Input().setText(instructions[4])
                        if (instructions[5] == "-") activity.step6Input().setText("") else activity.step6Input().setText(instructions[5])
                        if (instructions[6] == "-") activity.step7Input().setText("") else activity.step7Input().setText(instructions[6])
                        if (instructions[7] == "-") activity.step8Input().setText("") else activity.step8Input().setText(instructions[7])
                    }
                    dialog.show()
                    // The dismiss listener is set on every click and replaces any earlier one on
                    // the same dialog.
                    dialog.setOnDismissListener(AddRecipeDismissListener(activity))
                } catch (e: Exception) { }
            }
            1 -> {
                val activity = target as GridActivity
                // A new untitled dialog is inflated from sort_filter on each click, so no earlier
                // selection state carries over.
                val sortDialog = Dialog(activity)
                sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                sortDialog.setContentView(R.layout.sort_filter)
                val sortOptions = sortDialog.findViewById<RadioGroup>(R.id.filterGroup)
                val radio0 = sortDialog.findViewById<RadioButton>(R.id.radio0)
                val radio1 = sortDialog.findViewById<RadioButton>(R.id.radio1)
                val radio2 = sortDialog.findViewById<RadioButton>(R.id.radio2)

                // sortOrder 1 and 2 check their own buttons, and any other value, including 0,
                // checks radio0.
                when (activity.sortOrder) {
                    1 -> radio1.isChecked = true
                    2 -> radio2.isChecked = true
                    else -> radio0.isChecked = true
                }

                // The listener is attached only after the preselection, so setting isChecked above
                // does not trigger it.
                val listener = SortOrderListener(payload as SharedPreferences.Editor, activity, sortDialog)
                sortOptions.setOnCheckedChangeListener(listener)
                sortDialog.show()
            }
            // Action 2 steps back one video-feed story. Going back from story 0 clamps to 0 and
            // dismisses the dialog instead of showing a story.
            2 -> {
                // dialogRef.element is read at click time, so the dialog may be stored in the ref
                // after this listener is created.
                val dialogRef = payload as Ref.ObjectRef<*>
                val context = target as HomeActivity
                // Example: from position 3 a click binds story 2. From 0 the position drops to -1,
                // is reset to 0, and the dialog is dismissed.
                context.videoFeedPosition -= 1
                if (context.videoFeedPosition < 0) {
                    context.videoFeedPosition = 0
                    (dialogRef.element as Dialog).dismiss()
                } else {
                    context.bindVideoFeed(context.videoFeedPosition)
                }
            }
        }
    }
}
