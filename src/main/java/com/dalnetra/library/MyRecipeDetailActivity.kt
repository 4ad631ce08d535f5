/*
 * Shows one recipe the user made. onCreate picks the theme, binds every view into the public
 * fields, and reads the url, id and pageTitle extras. It then wires delete and edit, reads the url
 * on the IO dispatcher, and hands the pending reply and this activity to LoadRecipeCoroutine on
 * the main thread. The text fields start empty; edit copies whatever they hold at that moment into
 * the form's extras. Both coroutines belong to lifecycleScope, so they end when the activity is
 * destroyed.
 */
package com.dalnetra.library

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.ui.LoadRecipeCoroutine
import app.recipebook.ui.SwitchClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import config.PrefsFlags
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * One of the user's own recipes, loaded from the url extra (myrecipedetail.php): share, unit chart,
 * nutrition, print, ingredients to the shopping list, favourites, edit and delete.
 */
class MyRecipeDetailActivity : AppCompatActivity() {
    /**
     * Bound in onCreate right after setContentView; reading one of these lateinit views before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var progressBar: View
    lateinit var detailcontentRelativelayout: View
    lateinit var nutrifactsLinearlayout: View
    lateinit var sharerecipeLinearlayout: View
    lateinit var unitchartLinearlayout: View
    lateinit var printLinearlayout: View
    lateinit var recipeImageview: ImageView
    lateinit var recipenameTextview: TextView
    lateinit var durationTextview: TextView
    lateinit var sertext: TextView
    lateinit var calorytext: TextView
    lateinit var directionsTextview: TextView
    lateinit var ingredientcount: TextView
    lateinit var directioncount: TextView
    lateinit var recipefavoritesTextview: TextView
    lateinit var recipeviewsTextview: TextView
    lateinit var ingredientlist: RecyclerView
    private lateinit var favoriteButton: View
    /**
     * Starts null and is never assigned in this class, so any use needs a null check.
     */
    var webView: WebView? = null

    lateinit var urlString: String
    lateinit var id: String
    lateinit var pageTitle: String
    lateinit var lang: String
    lateinit var contentServer: String
    /**
     * These start empty. The edit button sends whatever they hold when tapped, so a tap before
     * they are filled sends empty strings.
     */
    var recipename = ""
    var imageurl = ""
    var directions = ""
    var ingredients = ""
    var duration = ""
    var servings = ""
    var calories = ""
    var nutritionalfacts = ""
    var favcount = ""
    var recipeviews = ""
    var categories = ""
    /**
     * 1 selects DarkTheme; any other value selects AppTheme.
     */
    var themeMode = 0

    /**
     * Gives other classes the favourite view while the field itself stays private.
     */
    fun getFavoriteButton(): View {
        return favoriteButton
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light and 2 forces dark.
        themeMode = when (sp.getInt("theme_selection", 0)) {
            // Example: selection 0 on a device in night mode gives themeMode 1 and so DarkTheme;
            // selection 0 in day mode gives 0 and AppTheme.
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            2 -> 1
            else -> 0
        }
        // The theme must be set before setContentView so the inflated views take its attributes.
        setTheme(if (themeMode == 1) R.style.DarkTheme else R.style.AppTheme)
        setContentView(R.layout.activity_my_recipe_detail)
        toolbar = findViewById(R.id.myRecipeDetailToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = findViewById(R.id.myRecipeDetailProgress)
        detailcontentRelativelayout = findViewById(R.id.detailcontentRelativelayout)
        nutrifactsLinearlayout = findViewById(R.id.nutrifactsLinearlayout)
        sharerecipeLinearlayout = findViewById(R.id.sharerecipeLinearlayout)
        unitchartLinearlayout = findViewById(R.id.unitchartLinearlayout)
        printLinearlayout = findViewById(R.id.printLinearlayout)
        recipeImageview = findViewById(R.id.recipeImageview)
        recipenameTextview = findViewById(R.id.recipenameTextview)
        durationTextview = findViewById(R.id.durationTextview)
        sertext = findViewById(R.id.sertext)
        calorytext = findViewById(R.id.calorytext)
        directionsTextview = findViewById(R.id.directionsTextview)
        ingredientcount = findViewById(R.id.ingredientcount)
        directioncount = findViewById(R.id.directioncount)
        recipefavoritesTextview = findViewById(R.id.recipefavoritesTextview)
        recipeviewsTextview = findViewById(R.id.recipeviewsTextview)
        ingredientlist = findViewById(R.id.ingredientlist)
        favoriteButton = findViewById(R.id.favoriteButton)

        // A missing "lang" yields the default empty string.
        lang = sp.getString("lang", "").toString()
        contentServer = PrefsFlags.getString("content_server_new", "https://content-server.example/")
        // A missing extra becomes the text "null".
        urlString = "${intent.getStringExtra("url")}"
        id = "${intent.getStringExtra("id")}"
        pageTitle = "${intent.getStringExtra("pageTitle")}"
        toolbar.title = pageTitle

        // The stored email, or an empty string when none is stored, goes to SwitchClickListener
        // with the code 1.
        findViewById<View>(R.id.deleteRecipeButton).setOnClickListener(SwitchClickListener(1, this, sp.getString("email", "")))
        // Edit opens the recipe form filled with what was loaded; the form sends it as an update.
        findViewById<View>(R.id.editRecipeButton).setOnClickListener {
            val intent = Intent(this, AddMyRecipeActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("recipename", recipename)
            intent.putExtra("imageurl", imageurl)
            intent.putExtra("servings", servings)
            intent.putExtra("duration", duration)
            intent.putExtra("calories", calories)
            intent.putExtra("ingredients", ingredients)
            intent.putExtra("directions", directions)
            intent.putExtra("nutritionalfacts", nutritionalfacts)
            intent.putExtra("categories", categories)
            startActivity(intent)
        }

        // For a missing extra the text is "null", which has no protocol, so URL throws
        // MalformedURLException and url stays null. The read below then skips readText and the
        // reply is null.
        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }
        // Yields the page text, null without a URL, or Unit when reading fails
        val result = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }
        // Runs on the main thread, where LoadRecipeCoroutine receives the still pending reply
        // together with this activity.
        lifecycleScope.launch(Dispatchers.Main) {
            LoadRecipeCoroutine(result, this@MyRecipeDetailActivity).run()
        }

        // Analytics failures are swallowed so they cannot stop the screen from opening. The event
        // name is app_name followed by a fixed suffix.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MyRecipeDetailActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_My_Recipe_Detail_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up closes the screen; the item is still passed to super and its result returned.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
