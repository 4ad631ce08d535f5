/*
 * Lists, in a grid, the recipes the signed-in user created. onCreate picks the theme, binds the
 * views and gives the add button a RecipeClickListener3 with code 3. It then builds the
 * myrecipes.php address from the stored email and reads it on the IO dispatcher. The pending reply
 * and this activity go to LoadRecipesFromServer on the main thread. Unlike the images screen, the
 * chosen style is not written back to preferences.
 */
package com.dalnetra.library

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.ui.ListItemData
import app.recipebook.ui.LoadRecipesFromServer
import app.recipebook.ui.RecipeClickListener3
import com.google.firebase.analytics.FirebaseAnalytics
import config.PrefsFlags
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The signed-in user's own recipes from myrecipes.php; a card opens the recipe, the add button the
 * new-recipe form.
 */
class MyRecipesGridActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var progressBar: View
    lateinit var tv1: View
    lateinit var tv2: View
    lateinit var myrecipeslist: RecyclerView
    /**
     * Public and empty at start; nothing in this class adds to it.
     */
    val recipeList = ArrayList<ListItemData>()
    var themeMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light and 2 forces dark.
        themeMode = when (sp.getInt("theme_selection", 0)) {
            // Example: selection 0 on a night-mode device gives themeMode 1 and DarkTheme;
            // selection 1 or any unknown value gives AppTheme.
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            2 -> 1
            else -> 0
        }
        setTheme(if (themeMode == 1) R.style.DarkTheme else R.style.AppTheme)
        setContentView(R.layout.activity_my_recipes_grid)
        toolbar = findViewById(R.id.myRecipesToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = findViewById(R.id.myRecipesProgress)
        tv1 = findViewById(R.id.myRecipesEmptyText1)
        tv2 = findViewById(R.id.myRecipesEmptyText2)
        myrecipeslist = findViewById(R.id.myrecipeslist)
        // The column count comes from the sp_count integer resource, so it can vary with resource
        // qualifiers.
        myrecipeslist.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.sp_count))
        findViewById<View>(R.id.myRecipesAddButton).setOnClickListener(RecipeClickListener3(this, 3))

        val contentServer = PrefsFlags.getString("content_server_new", "https://content-server.example/")
        val email = sp.getString("email", "").toString()
        val urlString = contentServer + getString(R.string.content_server_protocol) +
                "/commoncodes/myrecipes.php?email=" + URLEncoder.encode(email, "UTF-8")
        // A malformed address leaves url null, so the read below yields null rather than text.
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
        // LoadRecipesFromServer gets the pending reply on the main thread; both jobs end with the
        // activity's lifecycleScope.
        lifecycleScope.launch(Dispatchers.Main) {
            LoadRecipesFromServer(result, this@MyRecipesGridActivity).run()
        }

        // Analytics errors are ignored so they cannot block the screen; the event is app_name plus
        // a fixed suffix.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MyRecipesGridActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_My_Recipes_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up finishes the activity; the item still reaches super.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
