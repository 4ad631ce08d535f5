/*
 * Shows a paged grid of story items from a JSON feed, showing a locally cached reply at once when
 * there is one and then requesting a fresh copy. onCreate picks a theme from saved preferences or
 * the system night mode, builds the grid and calls fetchPage for the bare feed URL. A scroll
 * listener raises page and calls fetchPage again as the end of the list comes near. parseStories
 * appends to the shared stories list that the adapter displays, and isLoading stops a second page
 * request from starting while one is in flight.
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

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.StoryItem
import app.recipebook.ui.StoryListAdapter

import config.PrefsFlags

class VideoGridActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var database: RecipeDatabase
    lateinit var recyclerVideos: RecyclerView
    lateinit var lang: String
    /**
     * 0 selects the blue theme and 1 the dark theme; onCreate sets it before choosing which style
     * to pass to setTheme.
     */
    var themeMode = 0
    lateinit var progressBar: LinearProgressIndicator
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var contentServer: String
    /**
     * Set when a scroll triggers a page. On the uncached path it stays true until fetchPage's
     * main-thread coroutine ends. On the cached path it is cleared at once, so the next page can
     * be triggered while this page's network refresh is still running.
     */
    var isLoading = false
    var lastVisiblePosition: Int = 0
    /**
     * Every parsed item from every page is appended here, and the adapter is built over this same
     * list, so new rows appear by appending and then notifying the adapter.
     */
    val stories = ArrayList<StoryItem>()
    /**
     * Handed to the adapter along with stories; this class never adds to it.
     */
    val savedStories = ArrayList<StoryItem>()
    lateinit var adapter: StoryListAdapter
    /**
     * Number of positions from the end at which the next page is requested.
     */
    val prefetchDistance = 4
    /**
     * Number of the last page requested. The first request uses the bare feed URL, and each scroll
     * trigger adds one before building "&page=N".
     */
    var page = 0

    /**
     * Reads the "data" array and appends one StoryItem per entry, taking six string fields by key.
     * A missing key, a non-string value or bad JSON throws inside the try, which ends parsing
     * silently: items already appended stay in the list and nothing reaches the caller.
     */
    fun parseStories(jsonResponse: String) {

        try {

            val json = JSONObject(jsonResponse).get("data") as JSONArray

            for (x in 0..<json.length() - 1) {
                val obj = json.get(x) as JSONObject
                stories.add(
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
        } catch (e: Exception) {
        }
    }

    /**
     * VideoGridLoadFromServerCoroutine applies the reply: with nothing cached for url, action 0
     * installs a new adapter and any other value appends and notifies the existing one; the reply
     * is then cached. A failed fetch (Unit) with nothing cached offers a retry. The progress bar
     * is hidden and isLoading reset when the request ends.
     */
    fun fetchPage(action: Int, url: String) {

        // Stays null if url is malformed, and the null is still passed on to FetchResultCoroutine.
        var contentFeed: URL? = null
        try {
            contentFeed = URL(url)
        } catch (_: MalformedURLException) {
        }

        // Download on the IO dispatcher, then update the list on the main thread
        val response = lifecycleScope.async(Dispatchers.IO) {
            FetchResultCoroutine(contentFeed).fetch()
        }
        // The Deferred is handed to the loader without being awaited here. The progress bar and
        // isLoading are only reset after load() returns. Both coroutines run in lifecycleScope, so
        // they are cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            VideoGridLoadFromServerCoroutine(response, this@VideoGridActivity, url, action).load()
            progressBar.visibility = View.GONE
            isLoading = false
        }
    }

    /**
     * The theme must be chosen and applied with setTheme before setContentView, so that the layout
     * inflates with that style.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences = getSharedPreferences("pref", 0)
        val theme = preferences.getInt("theme_selection", 0)

        contentServer = PrefsFlags.getString("content_server_new", "https://content.example/")

        lang = preferences.getString("lang", "").toString()

        val editor = getSharedPreferences("pref", 0).edit()

        // theme_selection 1 forces blue, 2 forces dark, and 0 follows the system night mode. The
        // chosen style id is stored under "theme" with commit(), which writes synchronously. Any
        // other value writes nothing and leaves themeMode at 0.
        when (theme) {
            1 -> {
                editor.putInt(
                    "theme", R.style.BlueTheme
                )
                themeMode = 0
                editor.commit()
            }

            2 -> {
                editor.putInt(
                    "theme", R.style.DarkTheme
                )
                themeMode = 1
                editor.commit()
            }

            // Example: theme_selection 0 on a device in night mode takes the UI_MODE_NIGHT_YES
            // branch, so DarkTheme is stored and themeMode becomes 1.
            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    editor.putInt(
                        "theme",
                        R.style.BlueTheme
                    )
                    editor.commit()
                    themeMode = 0
                }

                Configuration.UI_MODE_NIGHT_YES -> {
                    editor.putInt(
                        "theme",
                        R.style.DarkTheme
                    )
                    editor.commit()
                    themeMode = 1
                }

                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    editor.putInt(
                        "theme",
                        R.style.BlueTheme
                    )
                    editor.commit()
                    themeMode = 0
                }

                else -> {
                }
            }
        }

        if (themeMode == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.BlueTheme)
        }

        // END OF THEMING

        setContentView(R.layout.recipe_grid_activity)

        database = RecipeDatabase(this)

        this.findViewById<AppBarLayout>(R.id.header)
        toolbar = findViewById(R.id.toolbar)
        recyclerVideos = findViewById(R.id.recyclerViewVideos)
        progressBar = findViewById(R.id.indeterminateBar)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar.title = getString(R.string.videos)

        // The column count comes from an integer resource, so it can differ between
        // configurations.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_columns))
        recyclerVideos.layoutManager = gridLayoutManager

        val main = getString(R.string.main)
        val settingsSetup = getString(R.string.settings_setup)

        // This URL is also the key for the local cache in database, and page URLs extend it with
        // "&page=N".
        val list_url = "$contentServer$main/commoncodes/videofeed.php?lang=$lang&appvideos=$settingsSetup"

        // On a cache hit the saved reply is shown at once and the adapter is created here. Without
        // a hit, the spinner shows until fetchPage ends.
        if (database.getCount(list_url) > 0) {

            progressBar.visibility = View.GONE

            parseStories(database.getData(list_url))

            adapter = StoryListAdapter(this, this, stories, savedStories)
            recyclerVideos.adapter = adapter

        } else {

            progressBar.visibility = View.VISIBLE
        }

        // Runs on both branches, so a cached list is always refreshed from the network.
        fetchPage(0, list_url)

        recyclerVideos.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition()
                val itemCount = gridLayoutManager.itemCount

                // This fires when the last visible item is at most prefetchDistance from the end.
                // With 14 items, that means the last visible position is 10 or more.
                if (!isLoading && itemCount <= (lastVisiblePosition + prefetchDistance)) {

                    // page is raised before the URL is built, so the first scroll-triggered
                    // request asks for page 1.
                    page++

                    val page_url = "$list_url&page=$page"

                    isLoading = true

                    // A cached page is appended and shown at once, and isLoading is cleared.
                    // fetchPage(1, page_url) still runs afterwards for the same URL.
                    if (database.getCount(page_url) > 0) {

                        progressBar.visibility = View.GONE

                        parseStories(database.getData(page_url))

                        adapter.notifyDataSetChanged()

                        isLoading = false

                    } else {

                        progressBar.visibility = View.VISIBLE
                    }

                    fetchPage(1, page_url)
                }
            }
        })

        //----------------------------------------------
        // FireBase Analytics

        try {
            // Any exception from analytics is swallowed, so logging can never stop onCreate. The
            // event name is the app_name string followed by "_Video_Grid_Activity".
            val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideoGridActivity")
            val n = getString(R.string.app_name)
            analytics.logEvent("${n}_Video_Grid_Activity", bundle)
        } catch (_: Exception) {
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handles the up arrow enabled in onCreate by closing this screen; the call still falls
        // through to super.
        if (item.itemId == android.R.id.home) {

            finish()
        }

        return super.onOptionsItemSelected(item)
    }

}
