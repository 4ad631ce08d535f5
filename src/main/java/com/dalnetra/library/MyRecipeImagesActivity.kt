/*
 * Lists the recipe photos sent by the signed-in user. onCreate picks and stores the theme, then
 * binds the toolbar, progress bar, two empty-state views and a grid. It builds the
 * recipeimages.php address from the stored email and reads it on the IO dispatcher. The pending
 * reply and this activity then go to LoadRecipeImagesCoroutine on the main thread. The images list
 * starts empty, and nothing in this class adds to it.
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
import app.recipebook.ui.LoadRecipeImagesCoroutine
import app.recipebook.ui.MyRecipeImage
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
 * The recipe photos the signed-in user sent (recipeimages.php), each with its review status; a
 * card opens the photo with delete and show-recipe buttons.
 */
class MyRecipeImagesActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var progressBar: View
    lateinit var tv1: View
    lateinit var tv2: View
    lateinit var myrecipeimages: RecyclerView
    val images = ArrayList<MyRecipeImage>()
    lateinit var contentServer: String
    lateinit var email: String
    var themeMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light and 2 forces dark. The stored style
        // also picks the delete dialog's theme.
        themeMode = when (sp.getInt("theme_selection", 0)) {
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            2 -> 1
            else -> 0
        }
        val style = if (themeMode == 1) R.style.DarkTheme else R.style.AppTheme
        // commit writes synchronously, so the stored style is in place before the screen
        // continues; selection 0 on a night-mode device stores DarkTheme.
        sp.edit().putInt("theme", style).commit()
        setTheme(style)
        setContentView(R.layout.activity_my_recipe_images)
        toolbar = findViewById(R.id.myRecipeImagesToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = findViewById(R.id.myRecipeImagesProgress)
        tv1 = findViewById(R.id.myRecipeImagesEmptyText1)
        tv2 = findViewById(R.id.myRecipeImagesEmptyText2)
        myrecipeimages = findViewById(R.id.myrecipeimages)
        // The column count comes from the sp_count integer resource, so it can differ per resource
        // qualifier such as screen size.
        myrecipeimages.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.sp_count))

        contentServer = PrefsFlags.getString("content_server_new", "https://content-server.example/")
        email = sp.getString("email", "").toString()
        val urlString = contentServer + getString(R.string.content_server_protocol) +
                "/commoncodes/recipeimages.php?usermail=" + URLEncoder.encode(email, "UTF-8")
        // A malformed address leaves url null, and the read below then yields null instead of
        // text.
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
        // On the main thread LoadRecipeImagesCoroutine receives the pending reply. Both jobs
        // belong to lifecycleScope and end with the activity.
        lifecycleScope.launch(Dispatchers.Main) {
            LoadRecipeImagesCoroutine(result, this@MyRecipeImagesActivity).load()
        }

        // Analytics failures are swallowed so the screen still opens. The event name is app_name
        // plus a fixed suffix.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MyRecipeImagesActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_My_Recipe_Images_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up closes the screen; the item is still passed on to super.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
