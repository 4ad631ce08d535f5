/*
 * Handles share and navigation clicks, with kind choosing the types of host and extra. Kinds 0 and
 * 2 share extra as plain text through a system chooser, from the favorite recipe screen or the own
 * recipe screen. Both call PremiumHelper's ignoreNextAppStart before starting the chooser. Kind 1
 * steps the home recipe story forward. Kind 3 closes an AlertDialog and hides the profile progress
 * bar. Any other kind passes extra to the GeminiCallbacks item callback.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import app.gemini.GeminiCallbacks
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R
import com.dalnetra.library.UserProfileActivity
import com.zipoapps.premiumhelper.PremiumHelper

class ShareAndNavClickListener(private val kind: Int, private val target: Any, private val payload: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val host = target; val extra = payload
        when (kind) {
            0 -> {
                val shareIntent = Intent().also { intent ->
                    intent.action = Intent.ACTION_SEND; intent.putExtra(Intent.EXTRA_TEXT, extra as String); intent.type = "text/plain"
                }
                PremiumHelper.getInstance().ignoreNextAppStart()
                val actualIntent = Intent.createChooser(shareIntent, null)
                (host as FavoriteDetailActivity).startActivity(actualIntent)
            }
            1 -> {
                (host as HomeActivity).recipePosition++
                if (host.recipePosition > host.userRecipes.size - 1) {
                    host.recipePosition = 0; (extra as Dialog).dismiss()
                    // commit writes synchronously, so the seen id is saved before the image
                    // changes.
                    host.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().also { editor -> editor.putString("recipestoryseen", host.userRecipes[0].id) }.commit()
                    host.storyImage5.setBackgroundResource(R.drawable.redirclip)
                } else host.bindUserRecipe(host.recipePosition)
            }
            2 -> {
                val shareIntent = Intent().also { intent ->
                    intent.action = Intent.ACTION_SEND; intent.putExtra(Intent.EXTRA_TEXT, extra as String); intent.type = "text/plain"
                }
                val actualIntent = Intent.createChooser(shareIntent, null)
                PremiumHelper.getInstance().ignoreNextAppStart()
                (host as MyRecipeDetailActivity).startActivity(actualIntent)
            }
            3 -> {
                (host as androidx.appcompat.app.AlertDialog).dismiss()
                (extra as UserProfileActivity).progressBar.setVisibility(View.GONE)
            }
            else -> (host as GeminiCallbacks).onItemClick.invoke(extra as String)
        }
    }
}
