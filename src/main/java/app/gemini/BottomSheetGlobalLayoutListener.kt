package app.gemini

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Once the sheet is laid out, it opens fully (so the name fields sit above the keyboard) and the
 * listener removes itself.
 */
class BottomSheetGlobalLayoutListener(
    private val frameLayout: FrameLayout,
    private val behavior: BottomSheetBehavior<FrameLayout>
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        frameLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
