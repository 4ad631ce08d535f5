/*
 * Routes bottom navigation taps to other screens, with kind choosing between two menus: 0 for the
 * home screen, and any other value for the bookmarked videos screen. Target is cast to that
 * screen's class. From home, each destination is started on top and home stays below it. From the
 * bookmarked videos screen, home is brought forward and the screens under it are finished, while
 * the bookmark item closes the current screen.
 */
package app.recipebook.ui

import android.content.Intent
import android.view.MenuItem
import com.google.android.material.navigation.NavigationBarView
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity
import com.dalnetra.library.ShoppinglistActivity
import com.dalnetra.library.VideosActivity
import com.dalnetra.library.VideosBookmarkedActivity

/**
 * The bottom navigation of the home and bookmarked-videos screens; target is the screen.
 */
class MenuOrCallbackListener(
    private val target: Any,
    private val kind: Int
) : NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                val activity = target as HomeActivity
                val id = item.itemId
                // Tapping home while already on home does nothing, and the bookmark item here
                // opens VideosActivity.
                if (id != R.id.menu_home) {
                    when {
                        id == R.id.menu_bookmark -> {
                            activity.startActivity(Intent(activity, VideosActivity::class.java))
                        }
                        id == R.id.menu_favorite -> {
                            activity.startActivity(Intent(activity, FavoritesActivity::class.java))
                        }
                        id == R.id.menu_shopping_list -> {
                            activity.startActivity(Intent(activity, ShoppinglistActivity::class.java))
                        }
                        id == R.id.menu_recipe_store -> {
                            activity.startActivity(Intent(activity, RecipeStoreActivity::class.java))
                        }
                    }
                }
            }
            else -> {
                val activity = target as VideosBookmarkedActivity
                val id = item.itemId
                when {
                    id == R.id.menu_home -> {
                        // REORDER_TO_FRONT reuses an existing home instance instead of adding
                        // another. finishAffinity then finishes this screen together with the
                        // activities beneath it in the task.
                        val intent = Intent(activity, HomeActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        activity.startActivity(intent)
                        activity.finishAffinity()
                    }
                    id == R.id.menu_bookmark -> {
                        // The bookmark item closes this screen, returning to whatever lies beneath
                        // it.
                        activity.finish()
                    }
                    id == R.id.menu_recipe_store -> {
                        activity.startActivity(Intent(activity, RecipeStoreActivity::class.java))
                    }
                    id == R.id.menu_favorite -> {
                        activity.startActivity(Intent(activity, FavoritesActivity::class.java))
                    }
                    id == R.id.menu_shopping_list -> {
                        activity.startActivity(Intent(activity, ShoppinglistActivity::class.java))
                    }
                }
            }
        }
        // Every item counts as handled, so it shows as selected.
        return true
    }
}
