/*
 * Shows the recommended videos and a trending strip in one list. It applies the theme from
 * theme_selection and stores it as "theme". It creates the StoryListAdapter over the videos and
 * trending lists before any parsing, because parseVideos notifies that adapter. A cached reply
 * stored under the request URL is parsed at once with header 1, which puts the trending
 * placeholder first. The live fetch runs on the IO dispatcher as a Deferred, and RecommendsLoader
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.LinearProgressIndicator

import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.RecommendsLoader
import app.recipebook.ui.StoryItem
import app.recipebook.ui.StoryListAdapter

import config.PrefsFlags

/**
 * The recommended videos (the bottom navigation's videos tab). The cached copy shows at once;
 * RecommendsLoader caches the server's reply and offers a retry when nothing could be shown. The
 * trending row on top holds the server's trending strip, and its "more" opens the full video grid.
 */
class VideosActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var database: RecipeDatabase
    lateinit var recyclerVideos: RecyclerView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var adapter: StoryListAdapter
    lateinit var contentServer: String
    var themeMode = 0
    /**
     * The adapter holds both of these lists. parseVideos only appends to them and then notifies
     * the adapter, so repeated calls add to what is already there.
     */
    val videos = ArrayList<StoryItem>()
    val trending = ArrayList<StoryItem>()

    /**
     * Appends the reply's "data" videos (the last entry is skipped, as everywhere) and its
     * "trending" strip. header 1 first puts the trending row ("-") on top of the list.
     */
    fun parseVideos(header: Int, body: String) {
        try {
            val json = JSONObject(body)
            if (header == 1) {
                // The "-" item with empty fields is a placeholder at position 0 that marks the
                // trending row. It is added only after the body parses as JSON.
                videos.add(StoryItem("-", "", "", "", "", ""))
            }
            // A missing or non-array "data" throws at this line. The trending list is then not
            // parsed, but videos added earlier, including the placeholder, stay.
            addStories(json.get("data") as JSONArray, videos)
            // optJSONArray gives null when "trending" is missing or not an array. The empty
            // JSONArray then adds nothing instead of throwing.
            addStories(json.optJSONArray("trending") ?: JSONArray(), trending)
        } catch (_: Exception) {
        }
        // This is outside the try, so the adapter refreshes even after a parse error and shows
        // whatever was appended.
        adapter.notifyDataSetChanged()
    }

    private fun addStories(json: JSONArray, list: ArrayList<StoryItem>) {
        // Example: 3 entries add indices 0 and 1, and 0 or 1 entries add nothing. A non-object
        // entry or a non-string field throws out to parseVideos' catch.
        for (x in 0..<json.length() - 1) {
            val obj = json.get(x) as JSONObject
            list.add(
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
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences = getSharedPreferences("pref", 0)
        val theme = preferences.getInt("theme_selection", 0)
        val lang = preferences.getString("lang", "").toString()
        contentServer = PrefsFlags.getString("content_server_new", "https://content.example/")

        // 1 light, 2 dark, 0 follows the system night mode; the chosen style is stored as "theme".
        themeMode = when (theme) {
            // Selection 1 and any unknown value fall to else, the light BlueTheme. Selection 0
            // follows the system night flag.
            2 -> 1
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            else -> 0
        }
        val style = if (themeMode == 1) R.style.DarkTheme else R.style.BlueTheme
        // The style is committed synchronously before setTheme, which has to precede
        // setContentView.
        getSharedPreferences("pref", 0).edit().putInt("theme", style).commit()
        setTheme(style)

        setContentView(R.layout.activity_videos)

        database = RecipeDatabase(this)
        toolbar = findViewById(R.id.toolbar)
        recyclerVideos = findViewById(R.id.recyclerViewVideos)
        progressBar = findViewById(R.id.indeterminateBar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.video_feed_title)

        recyclerVideos.layoutManager = LinearLayoutManager(this)
        // The adapter must be assigned before parseVideos can run below. parseVideos calls
        // notifyDataSetChanged, and reading the uninitialized lateinit adapter would throw.
        adapter = StoryListAdapter(this, this, videos, trending)
        recyclerVideos.adapter = adapter

        // The whole URL, including the appvideos value from settings_setup, is the cache key used
        // by getCount and getData below.
        val url = contentServer + getString(R.string.main) + "/commoncodes/recommendedvideos.php?lang=" + lang +
                "&appvideos=" + getString(R.string.settings_setup)

        if (database.getCount(url) > 0) {
            progressBar.visibility = View.GONE
            parseVideos(1, database.getData(url))
        } else {
            progressBar.visibility = View.VISIBLE
        }

        // A malformed URL leaves contentFeed null, and that null is still handed to
        // FetchResultCoroutine.
        var contentFeed: URL? = null
        try {
            contentFeed = URL(url)
        } catch (_: MalformedURLException) {
        }
        // The fetch starts at once on the IO dispatcher while the cached copy is already showing.
        // Both coroutines are tied to lifecycleScope and end when the activity is destroyed.
        val response = lifecycleScope.async(Dispatchers.IO) {
            FetchResultCoroutine(contentFeed).fetch()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            RecommendsLoader(response, this@VideosActivity, url).loadRecommends()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
