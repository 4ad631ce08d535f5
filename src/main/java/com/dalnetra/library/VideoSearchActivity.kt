/*
 * Shows the videos found for the "search" extra. It reads theme_selection and lang from "pref",
 * then builds the request URL from the content server, the main string, the language and the
 * URL-encoded search term. When RecipeDatabase holds a copy for that exact URL, the copy is parsed
 * into videoItems and shown at once with the progress bar hidden. Otherwise only the progress bar
 * shows. In both cases the fetch starts on the IO dispatcher as a Deferred, and VideoSearchLoader
 * gets that Deferred, the activity and the URL on the main thread.
 */
package com.dalnetra.library

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.LinearProgressIndicator

import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.StoryItem
import app.recipebook.ui.StoryListAdapter
import app.recipebook.ui.VideoSearchLoader

import config.PrefsFlags

/**
 * The videos found for the "search" extra (the search screen's "more"), from the cache at once and
 * refreshed from the server by VideoSearchLoader.
 */
class VideoSearchActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var database: RecipeDatabase
    lateinit var recyclervideos: RecyclerView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var contentServer: String
    var themeMode = 0
    /**
     * The list the adapter shows. parseSearchResults only appends to it, so each call adds to what
     * is already there. extraItems goes to the adapter as its second list and is never filled
     * here.
     */
    val videoItems = ArrayList<StoryItem>()
    val extraItems = ArrayList<StoryItem>()

    /** Appends the videos of a reply's "data" (the last entry is skipped, as everywhere). */
    fun parseSearchResults(body: String) {
        try {
            // A reply without a "data" array, or an entry whose fields are not all strings, throws
            // into the empty catch. Entries added before the failure stay in videoItems.
            val json = JSONObject(body).get("data") as JSONArray
            // Example: a "data" array of 4 entries adds indices 0 to 2. An array of 0 or 1 entries
            // adds nothing.
            for (x in 0 until json.length() - 1) {
                val obj = json.get(x) as JSONObject
                videoItems.add(
                    StoryItem(
                        obj.get("storyurl") as String,
                        obj.get("storyimgurl") as String,
                        obj.get("storytitle") as String,
                        obj.get("storydesc") as String,
                        obj.get("auther") as String,
                        obj.get("autherimg") as String
                    )
                )
            }
        } catch (_: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences = getSharedPreferences("pref", 0)
        val theme = preferences.getInt("theme_selection", 0)
        val lang = preferences.getString("lang", "").toString()
        contentServer = PrefsFlags.getString("content_server_new", "https://content.example/")

        // 1 light, 2 dark, 0 follows the system night mode; the chosen style is stored as "theme".
        themeMode = when (theme) {
            // Selection 1 and any unknown value fall through to else, the light BlueTheme.
            2 -> 1
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            else -> 0
        }
        val style = if (themeMode == 1) R.style.DarkTheme else R.style.BlueTheme
        // The style is committed synchronously and before setTheme, so "theme" holds the style in
        // use on this screen.
        getSharedPreferences("pref", 0).edit().putInt("theme", style).commit()
        setTheme(style)

        setContentView(R.layout.activity_video_search)

        database = RecipeDatabase(this)
        toolbar = findViewById(R.id.toolbar)
        recyclervideos = findViewById(R.id.recyclervideos)
        progressBar = findViewById(R.id.indeterminateBar)

        val search = intent.getStringExtra("search").toString()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = search

        recyclervideos.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_columns))

        // Only the search term is encoded. Example: "chicken soup" becomes "chicken+soup".
        val url = contentServer + getString(R.string.main) + "/commoncodes/searchvideos.php?lang=" + lang +
                "&search=" + URLEncoder.encode(search, "UTF-8")

        // The full URL is the cache key for both getCount and getData. On a miss, no adapter is
        // set here.
        if (database.getCount(url) > 0) {
            progressBar.visibility = View.GONE
            parseSearchResults(database.getData(url))
            recyclervideos.adapter = StoryListAdapter(this, this, videoItems, extraItems)
        } else {
            progressBar.visibility = View.VISIBLE
        }

        // A malformed URL leaves contentFeed null, and that null is still passed to
        // FetchResultCoroutine.
        var contentFeed: URL? = null
        try {
            contentFeed = URL(url)
        } catch (_: MalformedURLException) {
        }
        // async starts the network fetch at once on the IO dispatcher, in parallel with the work
        // on the main thread. Both coroutines belong to lifecycleScope, so they are cancelled when
        // the activity is destroyed.
        val response = lifecycleScope.async(Dispatchers.IO) {
            FetchResultCoroutine(contentFeed).fetch()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            VideoSearchLoader(this@VideoSearchActivity, url, response).loadVideos()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
