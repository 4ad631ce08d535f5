package app.recipebook.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import com.applovin.impl.v4
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity
import com.dalnetra.library.ShoppinglistActivity
import com.dalnetra.library.VideosActivity
import com.dalnetra.library.VideosBookmarkedActivity

/**
 * One object serves many callback interfaces. Each callback casts target to the type it needs, so
 * an instance only works for the callbacks that match its target and kind.
 */
class MenuOrCallbackListener(
    private val target: Any,
    private val kind: Int
) : I2.g.b, q.a, com.vungle.ads.internal.h.b, g8.a, t3.d, Preference.OnPreferenceClickListener,
    r6.u.b, R3.a.a {

    override fun a(bundle: Bundle) {
        val code = bundle.getInt("RESULT")
        // Only this exact result code invokes target. Every other code is ignored.
        if (code == 13627834) {
            (target as X6.e).invoke()
        }
    }

    override fun apply(input: Any?): Any? {
        return com.applovin.impl.sdk.ad.b.x(target as com.applovin.impl.sdk.ad.b, input as v4)
    }

    /**
     * kind 0 handles the home screen's menu, and any other kind handles the bookmarked videos
     * screen.
     */
    override fun c(item: MenuItem) {
        when (kind) {
            0 -> {
                val activity = target as HomeActivity
                val id = item.itemId
                // Choosing home on the home screen does nothing. Every other item opens its screen
                // on top.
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
                        val intent = Intent(activity, HomeActivity::class.java)
                        // REORDER_TO_FRONT brings an existing home screen forward instead of
                        // stacking a new one. finishAffinity() then closes this screen and those
                        // below it that share its affinity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        activity.startActivity(intent)
                        activity.finishAffinity()
                    }
                    id == R.id.menu_bookmark -> {
                        // Choosing bookmark on this screen just goes back.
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
    }

    override fun d(provider: R3.b) {
        (provider.get() as h4.a).a(target as w3.c)
        // Level 3 is Log.DEBUG, so this line is written only when debug logging is enabled for the
        // tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
        }
    }

    override fun f(transportInfo: t3.t): Any? {
        return RemoteConfigRegistrar.a(target as t3.s, transportInfo)
    }

    override fun onPreferenceClick(pref: Preference): Boolean {
        // A Context that isn't an AppCompatActivity skips the call, but the click is still
        // reported as handled.
        val activity = (target as Context) as? AppCompatActivity
        val fm = activity?.getSupportFragmentManager()
        if (fm != null) {
            com.zipoapps.premiumhelper.d.l(com.zipoapps.premiumhelper.d.a.a(), fm, "preferences", 10)
        }
        return true
    }

    override fun get(): Any {
        return target as X5.f
    }

    /**
     * kind 4 goes to K, and every other kind to h0.
     */
    override fun onImpression(view: View) {
        when (kind) {
            4 -> com.vungle.ads.K.d(target as com.vungle.ads.K, view)
            else -> com.vungle.ads.h0.a(target as com.vungle.ads.h0, view)
        }
    }

}
