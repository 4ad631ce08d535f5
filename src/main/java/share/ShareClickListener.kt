package share

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zipoapps.premiumhelper.PremiumHelper

/**
 * Shares a video through the system chooser as its YouTube link (type "video"); any other type
 * shares the id as it is, followed by extra.
 */
class ShareClickListener(private val activity: Activity) {
    fun onClick(context: Context, id: String, type: String, extra: String) {
        val text = if (type == "video") "https://www.youtube.com/watch?v=$id" else id + extra
        val shareIntent = Intent().also { intent ->
            intent.action = Intent.ACTION_SEND; intent.putExtra(Intent.EXTRA_TEXT, text); intent.type = "text/plain"
        }
        PremiumHelper.getInstance().ignoreNextAppStart()
        context.startActivity(Intent.createChooser(shareIntent, null))
    }
}
