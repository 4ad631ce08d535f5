/*
 * Gives button feedback in one of two ways: a haptic pulse through the window's root view, or a
 * vibration of a given length from the system vibrator service.
 */
package util

import android.app.Activity
import android.content.Context
import android.os.Vibrator
import android.view.HapticFeedbackConstants

/** Touch feedback for the detail and video screens' buttons. */
object HapticHandler {
    @JvmStatic
    fun tapFeedback(activity: Activity) {
        activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    @JvmStatic
    fun vibrate(activity: Activity, durationMs: Long) {
        (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(durationMs)
    }
}
