/*
 * Once the dialog is shown, finds its bottom-sheet container and registers a global layout
 * listener built from that container and its BottomSheetBehavior. If no container is found,
 * nothing is registered, and a dialog that is not a BottomSheetDialog makes the cast throw.
 */
package app.gemini

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        (di as BottomSheetDialog).findViewById<FrameLayout?>(R.id.design_bottom_sheet)?.also { frameLayout ->

            frameLayout.viewTreeObserver.addOnGlobalLayoutListener(
                BottomSheetGlobalLayoutListener(
                    frameLayout,
                    BottomSheetBehavior.from(frameLayout)
                )
            )
        }
    }
}
