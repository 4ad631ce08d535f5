/*
 * Runs the search screen. Typing refreshes a suggestion list from past searches kept in
 * RecipeDatabase. Submitting stores the query, resets the results to a header row, and fetches the
 * videos and the first recipe page. Each fetch first shows any reply cached under the same URL,
 * then reads the URL on the IO dispatcher through FetchResultCoroutine and hands the pending reply
 * to a coroutine class on the main thread. recipesUrl, page and loading are shared by
 * performSearch, loadRecipes and the scroll listener so that further pages are asked for one at a
 * time.
 */
package com.dalnetra.library

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.SearchView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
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

import app.recipebook.ui.RecipeCard
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.SearchCloseListener
import app.recipebook.ui.SearchResultsAdapter
import app.recipebook.ui.SearchSuggestionAdapter
import app.recipebook.ui.SearchVideosCoroutine
import app.recipebook.ui.StoryItem
import app.recipebook.ui.SuggestionItem

import config.PrefsFlags

/**
 * Search: past searches are offered as suggestions while typing; a search lists the recipes found
 * (paged while scrolling) under a strip of the videos found, whose "more" opens the video search.
 * Both replies are cached by URL like every other list.
 */
class SearchActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var searchView: SearchView
    lateinit var database: RecipeDatabase
    lateinit var searchRecycler: RecyclerView
    lateinit var suggestionRecycler: RecyclerView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var adapter: SearchResultsAdapter
    lateinit var suggestionAdapter: SearchSuggestionAdapter
    lateinit var contentServer: String
    lateinit var lang: String
    var region = ""
    var themeMode = 0
    /** True while a results page is being fetched, so scrolling asks for one page at a time. */
    var loading = false
    /**
     * Number of the last results page asked for; 0 is the first page, which is fetched without a
     * page parameter.
     */
    var page = 0
    /**
     * Stays empty until the first search, which keeps the scroll listener from paging before then.
     */
    var recipesUrl = ""
    /**
     * Shared with SearchResultsAdapter; after a search, index 0 holds the "top" placeholder card.
     */
    val recipes = ArrayList<RecipeCard>()
    val videos = ArrayList<StoryItem>()
    val suggestions = ArrayList<SuggestionItem>()

    /**
     * Appends the recipes found ("data", last entry skipped) to the results, in the grid's card
     * shape.
     */
    fun parseRecipes(body: String) {
        // Example: a data array of 5 entries gives indices 0 to 3 and so 4 cards, and an empty
        // array gives none. A missing key or a non-string value ends the loop at that entry,
        // keeping the cards already added. The adapter is not notified here; loadRecipes does
        // that.
        try {
            val json = JSONObject(body).get("data") as JSONArray
            for (i in 0 until json.length() - 1) {
                val item = json.get(i) as JSONObject
                recipes.add(
                    RecipeCard(
                        item.get("id") as String,
                        item.get("source") as String,
                        item.get("qsource") as String,
                        item.get("duration") as String,
                        item.get("calories") as String,
                        item.get("favcount") as String
                    )
                )
            }
        } catch (_: Exception) {
        }
    }

    /** Fills the videos strip from a video search reply ("data", last entry skipped). */
    fun parseVideos(body: String) {
        // Same skipping rule as parseRecipes. The adapter is notified even when parsing fails,
        // since the strip is drawn by the same results adapter that holds videos.
        try {
            val json = JSONObject(body).get("data") as JSONArray
            for (x in 0 until json.length() - 1) {
                val obj = json.get(x) as JSONObject
                videos.add(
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
        adapter.notifyDataSetChanged()
    }

    /** The past searches containing text, newest first. */
    fun showSuggestions(text: String) {
        // Clearing first means each keystroke shows only the matches for the current text. The
        // list is made visible even when nothing matches.
        suggestions.clear()
        for (search in database.getSearches(text)) {
            suggestions.add(SuggestionItem(search))
        }
        suggestionAdapter.notifyDataSetChanged()
        suggestionRecycler.visibility = View.VISIBLE
    }

    /**
     * Stores the search, then shows its results: the videos header row ("top") and the recipes,
     * each from the cache at once and refreshed from the server.
     */
    fun performSearch(query: String) {
        // The query is stored before any fetch, so it becomes a suggestion even if both fetches
        // fail.
        database.addSearch(query)
        suggestionRecycler.visibility = View.GONE
        searchView.clearFocus()

        // A new search restarts paging at 0 and drops the previous recipes and videos before the
        // placeholder is added.
        page = 0
        recipes.clear()
        videos.clear()
        recipes.add(RecipeCard("top", "", "", "", "", ""))
        // A fresh adapter is built so that it carries this query.
        adapter = SearchResultsAdapter(this, this, query, videos, recipes)
        searchRecycler.adapter = adapter

        // Encoded once and used in both addresses; lang and region are inserted as stored, without
        // encoding.
        val search = URLEncoder.encode(query, "UTF-8")
        recipesUrl = contentServer + getString(R.string.jsonurl) + "/commoncodes/searchrecipes.php?lang=" + lang +
                "&region=" + region + "&search=" + search
        val videosUrl = contentServer + getString(R.string.main) + "/commoncodes/searchvideos.php?lang=" + lang +
                "&search=" + search

        // Cached videos are shown first. SearchVideosCoroutine then handles the network reply with
        // the same URL, which is also the cache key.
        if (database.getCount(videosUrl) > 0) {
            parseVideos(database.getData(videosUrl))
        }
        val videoReply = lifecycleScope.async(Dispatchers.IO) { FetchResultCoroutine(toUrl(videosUrl)).fetch() }
        lifecycleScope.launch(Dispatchers.Main) {
            SearchVideosCoroutine(this@SearchActivity, videosUrl, videoReply).run()
        }

        // Action 0 marks the first page; the scroll listener passes 1 for later pages.
        loadRecipes(0, recipesUrl)
    }

    /** Shows a cached results page at once, then lets SearchLoadRecipesCoroutine apply the reply. */
    fun loadRecipes(action: Int, url: String) {
        // With a cached page the rows appear at once and loading is cleared, so scrolling may ask
        // for the next page before this reply arrives. Without a cached page only the progress bar
        // shows, and loading stays as the caller left it.
        if (database.getCount(url) > 0) {
            progressBar.visibility = View.GONE
            parseRecipes(database.getData(url))
            searchRecycler.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
            loading = false
        } else {
            progressBar.visibility = View.VISIBLE
        }
        // The server is read even after a cache hit. toUrl turns a malformed url into null, and
        // FetchResultCoroutine then yields null.
        val reply = lifecycleScope.async(Dispatchers.IO) { FetchResultCoroutine(toUrl(url)).fetch() }
        lifecycleScope.launch(Dispatchers.Main) {
            SearchLoadRecipesCoroutine(reply, this@SearchActivity, url, action).load()
        }
    }

    /**
     * Returns null instead of throwing when the text is not a valid URL.
     */
    private fun toUrl(url: String): URL? {
        try {
            return URL(url)
        } catch (_: MalformedURLException) {
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Mode 0 is Context.MODE_PRIVATE.
        val preferences = getSharedPreferences("pref", 0)
        val theme = preferences.getInt("theme_selection", 0)
        lang = preferences.getString("lang", "").toString()
        region = preferences.getString("region", "").toString()
        contentServer = PrefsFlags.getString("content_server_new", "https://content.example/")

        // 1 light, 2 dark, 0 follows the system night mode; the chosen style is stored as "theme".
        themeMode = when (theme) {
            2 -> 1
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            else -> 0
        }
        // The chosen style is saved under "theme" with a synchronous commit, before setTheme and
        // setContentView.
        val style = if (themeMode == 1) R.style.AppTheme_Dark else R.style.AppTheme
        getSharedPreferences("pref", 0).edit().putInt("theme", style).commit()
        setTheme(style)

        setContentView(R.layout.activity_search)

        // Created before the listeners and the showSuggestions call below, all of which read it.
        database = RecipeDatabase(this)
        toolbar = findViewById(R.id.toolbar)
        searchView = findViewById(R.id.searchView)
        searchRecycler = findViewById(R.id.searchRecycler)
        suggestionRecycler = findViewById(R.id.suggestionRecycler)
        progressBar = findViewById(R.id.indeterminateBar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        suggestionRecycler.layoutManager = LinearLayoutManager(this)
        suggestionAdapter = SearchSuggestionAdapter(this, this, suggestions)
        suggestionRecycler.adapter = suggestionAdapter

        val layoutManager = LinearLayoutManager(this)
        searchRecycler.layoutManager = layoutManager
        // Starts with an empty query and empty lists; performSearch replaces it on each search.
        adapter = SearchResultsAdapter(this, this, "", videos, recipes)
        searchRecycler.adapter = adapter

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                performSearch(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                showSuggestions(newText)
                return true
            }
        })
        searchView.setOnCloseListener(SearchCloseListener(this))
        // Opens the field expanded rather than as an icon.
        searchView.isIconified = false
        // Fills the suggestion list for the empty text before anything is typed.
        showSuggestions("")

        // The next results page is asked for when the last row shown is within 4 of the end.
        searchRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 20 rows and row 16 the last one visible, 20 <= 16 + 4 holds.
                // Loading is set, page becomes 1, and recipesUrl plus "&page=1" is requested.
                // Loading then blocks further requests until it is cleared.
                if (!loading && recipesUrl != "" && layoutManager.itemCount <= layoutManager.findLastVisibleItemPosition() + 4) {
                    loading = true
                    page++
                    loadRecipes(1, "$recipesUrl&page=$page")
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up closes the screen; the item is still passed to super and its result returned.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
