package app.recipebook.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.recipebook.controls.ControlHost
import app.recipebook.views.ClickProxy
import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.VideoPreviewActivity
import com.dalnetra.library.VideosBookmarkedActivity
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity
import com.zipoapps.premium.start_like_pro.StartLikeProActivity
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.settings.secret.PhSecretSettingsActivity
import kotlin.jvm.internal.Ref

/** Click listener dispatched by an `int` selector. */
class ActionClickListener4(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {
    /**
     * kind picks the branch, and target must be the type that branch casts to, or the cast throws
     * ClassCastException.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val activity = target as AddMyRecipeActivity
                activity.or.visibility = View.GONE
                activity.editUrl.visibility = View.GONE
                val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                activity.pickMediaLauncher.launch(request)
            }

            1 -> {
                // The dialog is held in a shared reference so the navigation listeners can reach it
                val dialog = Ref.ObjectRef<Dialog>()
                val activity = target as HomeActivity
                // themeMode 1 gives the black fullscreen theme; any other value gives the light
                // one.
                if (activity.themeMode == 1) {
                    dialog.element = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                } else {
                    dialog.element = Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                }
                // Must come before setContentView: Android rejects window features requested after
                // content is set.
                dialog.element.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.element.setContentView(2131558501)
                // These lookups need the content view set above; before that they return null.
                activity.dialogImage = dialog.element.findViewById<ImageView>(2131361922)
                activity.dialogText = dialog.element.findViewById<TextView>(2131361924)
                activity.itemImage = dialog.element.findViewById<ImageView>(2131362909)
                activity.viewleft = dialog.element.findViewById(2131362930)
                activity.viewright = dialog.element.findViewById(2131362931)
                activity.itemText = dialog.element.findViewById<TextView>(2131362920)
                activity.itemButton = dialog.element.findViewById<Button>(2131362935)
                activity.closebuttonImageview = dialog.element.findViewById<ImageView>(2131362022)
                activity.titleTextView().text = activity.getString(2131952400)
                // Both arrow listeners and the close button get the same dialog reference, so any
                // of them can dismiss it.
                activity.viewleft.setOnClickListener(TargetPairClickListener(2, activity, dialog))
                activity.viewright.setOnClickListener(TargetPairActionListener(2, activity, dialog))
                activity.showItem(activity.currentIndex)
                activity.closebuttonImageview.setOnClickListener(SingleTargetClickListener(dialog, 1))
                // Shown last, once the content, fields and listeners are all in place.
                dialog.element.show()
            }

            2 -> {
                val context: Context = target as MyRecipeDetailActivity
                context.startActivity(Intent(context, FavoritesActivity::class.java))
            }

            3 -> {
                val supportFragmentManager = (target as SettingsActivity).supportFragmentManager
                PremiumHelper.getInstance().showRateDialog(supportFragmentManager)
            }

            4 -> {
                val context: Context = target as VideoPreviewActivity
                context.startActivity(Intent(context, VideosBookmarkedActivity::class.java))
            }

            5 -> (target as ControlHost).controller().handleClick()

            6 -> com.applovin.impl.mediation.debugger.ui.testmode.a_2.a(
                target as com.applovin.impl.mediation.debugger.ui.testmode.a_2,
                v
            )

            7 -> {
                val picker = target as com.google.android.material.datepicker.q_2
                picker.B.isEnabled = picker.b().N()
                picker.z.toggle()
                // Toggles o between 0 and 1; any value other than 1 becomes 1.
                picker.o = if (picker.o == 1) 0 else 1
                picker.f(picker.z)
                picker.e()
            }

            8 -> IntegrationInspectorActivity.d(target as IntegrationInspectorActivity, v)

            9 -> {
                val linkedView = (target as ClickProxy).linkedView
                // A disabled linked view ignores the forwarded click.
                if (linkedView.isEnabled) {
                    linkedView.performClick()
                }
            }

            else -> {
                // Every kind outside 0–9 lands here, so an unexpected kind still needs a
                // PhSecretSettingsActivity target.
                val context: Context = target as PhSecretSettingsActivity
                context.startActivity(Intent(context, StartLikeProActivity::class.java))
            }
        }
    }
}
