/*
 * Shows an ingredient catalogue built from a JSON document fetched from the content server and
 * cached in RecipeDatabase under its URL. onCreate resolves and stores the theme, inflates the
 * layout and wires the bottom navigation. If a cached copy exists, it builds the lists from it at
 * once, and a coroutine then fetches the document on the IO dispatcher and either refreshes the
 * cache or does the first build. loadRecipes fills items and the per-category counters that
 * setupLists passes to RecipeStoreAdapter, so it must run first. finderIntent turns bottomItems
 * into the recipe finder query.
 */
package com.dalnetra.library

import config.PrefsFlags
import app.recipebook.ui.HomeRedirectListener
import app.recipebook.ui.RecipeAdapter
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.RecipeImageItem
import app.recipebook.ui.RecipeSpanSizeLookup
import app.recipebook.ui.RecipeStoreAdapter

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class RecipeStoreActivity : AppCompatActivity() {
    /**
     * Resolved theme, 0 for the default theme and 1 for the dark one; set in onCreate and sent to
     * other screens as themePref.
     */
    private var themeMode: Int = 0
    lateinit var db: RecipeDatabase
    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var list: RecyclerView
    lateinit var bottomlist: RecyclerView
    lateinit var containerLayout: LinearLayout
    lateinit var find_recipe: FloatingActionButton
    /**
     * Entries parsed per category, handed to RecipeStoreAdapter; they are never reset, so each
     * loadRecipes call adds to them.
     */
    var vegetableCount : Int = 0
    var fruitCount : Int = 0
    var nonVegCount : Int = 0
    var otherCount : Int = 0
    private var preferenceCount : Int = 0
    /**
     * Flat grid data: a placeholder item before each category, followed by that category's
     * entries.
     */
    val items = ArrayList<RecipeImageItem>()
    /**
     * Backs both the horizontal list's adapter and the query built by finderIntent.
     */
    val bottomItems = ArrayList<RecipeImageItem>()
    lateinit var bottomAdapter: RecipeAdapter
    private lateinit var gridLayoutManager : GridLayoutManager
    private lateinit var linearLayoutManager : LinearLayoutManager
    /**
     * Read from preferences in onCreate; the catalogue URL and finderIntent both need it, so
     * neither may run earlier.
     */
    private lateinit var lang : String
    private var region : String = ""
    lateinit var contentServer: String

    /**
     * A missing or non-array key among the five arrays throws and the outer catch leaves items
     * untouched; a bad entry throws inside the inner try and keeps what was added so far, skipping
     * the rest.
     */
    private fun loadRecipes(result : String) {
        try {

            // create a JSONObject from a JSON string
            val jsonObject = JSONObject(result)
            // access a value on the JSONObject
            var andyValue = jsonObject.get("vegetables") as JSONArray
            val vegetables  = andyValue
            andyValue = jsonObject.get("fruits") as JSONArray
            val fruits = andyValue
            andyValue = jsonObject.get("non-veg") as JSONArray
            val nonveg = andyValue
            andyValue = jsonObject.get("other") as JSONArray
            val other = andyValue
            andyValue = jsonObject.get("preference") as JSONArray
            val preference = andyValue
            try {
                // A placeholder with "title" in all three fields marks the start of a section;
                // five are added, one per category.
                items.add(RecipeImageItem("title", "title", "title"))
                // The range stops at length - 2, so the last element is not read: an array of 5
                // gives indices 0..3, four entries, and an array of 0 or 1 gives an empty range.
                for (i in 0..vegetables.length() - 2) {
                    val jsonValue = vegetables.get(i) as JSONObject
                    // Each entry needs string values for ing, langing and imgurl; the counter is
                    // only raised once all three casts succeed, so counts match the entries added.
                    val ing = jsonValue.get("ing") as String
                    val langingValue = jsonValue.get("langing") as String
                    val imgUrl = jsonValue.get("imgurl") as String
                    vegetableCount++
                    items.add(RecipeImageItem(ing, langingValue, imgUrl))
                }

                items.add(RecipeImageItem("title", "title", "title"))
                for (i in 0..fruits.length() - 2) {
                    val jsonValue = fruits.get(i) as JSONObject
                    val ing = jsonValue.get("ing") as String
                    val langingValue = jsonValue.get("langing") as String
                    val imgUrl = jsonValue.get("imgurl") as String
                    fruitCount++
                    items.add(RecipeImageItem(ing, langingValue, imgUrl))
                }

                items.add(RecipeImageItem("title", "title", "title"))
                for (i in 0..nonveg.length() - 2) {
                    val jsonValue = nonveg.get(i) as JSONObject
                    val ing = jsonValue.get("ing") as String
                    val langingValue = jsonValue.get("langing") as String
                    val imgUrl = jsonValue.get("imgurl") as String
                    nonVegCount++
                    items.add(RecipeImageItem(ing, langingValue, imgUrl))
                }

                items.add(RecipeImageItem("title", "title", "title"))
                for (i in 0..other.length() - 2) {
                    val jsonValue = other.get(i) as JSONObject
                    val ing = jsonValue.get("ing") as String
                    val langingValue = jsonValue.get("langing") as String
                    val imgUrl = jsonValue.get("imgurl") as String
                    otherCount++
                    items.add(RecipeImageItem(ing, langingValue, imgUrl))
                }

                items.add(RecipeImageItem("title", "title", "title"))
                for (i in 0..preference.length() - 2) {
                    val jsonValue = preference.get(i) as JSONObject
                    val ing = jsonValue.get("ing") as String
                    val langingValue = jsonValue.get("langing") as String
                    val imgUrl = jsonValue.get("imgurl") as String
                    preferenceCount++
                    items.add(RecipeImageItem(ing, langingValue, imgUrl))
                }

            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The recipe finder: the grid of recipes made with the chosen items, each name followed by "|"
     * as the long press sends one.
     */
    private fun finderIntent(): Intent {
        val chosen = StringBuilder()
        // Ids a and b give "a|b|"; an empty bottomItems gives an empty obj value.
        for (item in bottomItems) chosen.append(item.id).append("|")
        val intent = Intent(this, GridActivity::class.java)
        // The finder URL carries the chosen ids together with the language and region read in
        // onCreate.
        intent.putExtra("url", contentServer + getString(R.string.content_server_protocol) +
                "/commoncodes/recipefinderprocess.php?obj=" + chosen + "&lang=" + lang + "&region=" + region)
        intent.putExtra("pageTitle", getString(R.string.browsing_recipes))
        intent.putExtra("sortable", "no")
        return intent
    }

    private fun setupLists(){

        // Columns follow the screen_size resource: up to 2 gives 4, 3 or 4 gives 6, and above 4
        // gives 8, so a value of 3 yields 6.
        var spanCount = 4
        val screenSize = resources.getInteger(R.integer.screen_size)
        if (screenSize > 2) {
            spanCount = if (screenSize <= 4) 6 else 8
        }
        gridLayoutManager = GridLayoutManager(this, spanCount)
        // The span lookup gets the same column count as the layout manager.
        gridLayoutManager.spanSizeLookup = RecipeSpanSizeLookup(this, spanCount)
        list.layoutManager = gridLayoutManager
        // The counts are passed by value at this moment, so loadRecipes must already have run.
        val adapter = RecipeStoreAdapter(this, this, items, vegetableCount, fruitCount, nonVegCount, otherCount)
        list.adapter = adapter

        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bottomlist.layoutManager = linearLayoutManager
        bottomAdapter = RecipeAdapter(this, this, bottomItems)
        bottomlist.adapter = bottomAdapter

        find_recipe.setOnClickListener{
            startActivity(finderIntent())
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both preference handles below open the same "pref" file.
        val preferences = getSharedPreferences("pref", 0)
        val themeSelection = preferences.getInt("theme_selection", 0)
        lang = preferences.getString("lang","").toString()
        region = preferences.getString("region","").toString()
        val myPref = getSharedPreferences("pref", 0)
        val editor = myPref.edit()
        // Server base address, falling back to the given default when the flag is absent.
        contentServer = PrefsFlags.getString("content_server_new", "https://recipes.example/")
        // 0 follows the system night mode, 1 is the default theme, 2 the dark theme
        when (themeSelection) {
            // Any themeSelection other than 0, 1 or 2 stores nothing and leaves themeMode at 0, so
            // the default theme is used.
            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    editor.putInt("theme", R.style.AppTheme_Default)
                    // commit writes synchronously, so the stored theme is in place before other
                    // screens read it.
                    editor.commit()
                    themeMode = 0
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    editor.putInt("theme", R.style.AppTheme_Default)
                    editor.commit()
                    themeMode = 0
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    editor.putInt("theme", R.style.AppTheme)
                    editor.commit()
                    themeMode = 1
                }
            }
            1 -> {
                editor.putInt("theme", R.style.AppTheme_Default)
                editor.commit()
                themeMode = 0
            }
            2 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeMode = 1
            }
        }
        // setTheme has to come before setContentView for the theme to apply to the inflated views.
        if (themeMode == 1)
            setTheme(R.style.AppTheme)
        else
            setTheme(R.style.AppTheme_Default)
        setContentView(R.layout.activity_recipeholder_store)
        db = RecipeDatabase(this)
        val appBarLayout: AppBarLayout = findViewById(R.id.app_bar_layout)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progress_bar)
        list = findViewById(R.id.recipeList)
        bottomlist = findViewById(R.id.landscapeList)
        containerLayout = findViewById(R.id.ingredientLl)
        find_recipe = findViewById(R.id.butonCheck)
        setSupportActionBar(toolbar)
        toolbar.title = resources.getString(R.string.recipe_book)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        // The selection is set before the listener is attached, so it does not start the recipe
        // finder during creation.
        bottomNavigationView.selectedItemId = R.id.ingredient
        // Returning true lets the tapped item be shown as selected.
        bottomNavigationView.setOnItemSelectedListener(object : NavigationBarView.OnItemSelectedListener{
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // themePref carries the resolved theme (0 default, 1 dark) to the next screen.
                // The recipe finder is started without it. My list is the shopping list, the
                // favourites are FavoritesActivity and the cook book is the user's own recipes.
                val id = menuItem.itemId
                if (id == R.id.myList) {
                    val intent = Intent(this@RecipeStoreActivity, ShoppinglistActivity::class.java)
                    intent.putExtra("themePref",themeMode)
                    startActivity(intent)
                } else if (id == R.id.favList) {
                    val intent = Intent(this@RecipeStoreActivity, FavoritesActivity::class.java)
                    intent.putExtra("themePref",themeMode)
                    startActivity(intent)
                } else if (id == R.id.ingredient) {
                    startActivity(finderIntent())
                } else if (id == R.id.ingCook) {
                    val intent = Intent(this@RecipeStoreActivity, MyRecipesGridActivity::class.java)
                    intent.putExtra("themePref",themeMode)
                    startActivity(intent)
                }
                return true
            }
        })

        // The same URL is both the fetch address and the cache key in RecipeDatabase.
        val apiExtension = "/commoncodes/recipefinder.php?lang=" + lang
        val url = contentServer+getString(R.string.external_list_prefix)+ apiExtension

        val content = db.getCount(url)
        // With a cached copy the screen is built right away and the progress bar hidden; otherwise
        // it waits for the network.
        if (content > 0) {
            this.progressBar.visibility = View.GONE
            val result = db.getData(url)
            loadRecipes(result)
            setupLists()
        } else {
            this.progressBar.visibility = View.VISIBLE
        }
        // A malformed URL leaves u null, so the fetch below yields null.
        var u: URL? = null
        try {
            u = URL(url)
        } catch (e: MalformedURLException) {
        }
        // The try expression yields the decoded text, null, or Unit when an IOException is caught.
        val deferredResult = lifecycleScope.async(Dispatchers.IO) {
            try {
                val result = u?.let { it1 -> it1.readBytes() }
                result?.let { String(it, Charsets.UTF_8) }
            } catch (e: IOException) {
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            val result = deferredResult.await()
            // A response counts as valid only if its text contains the quoted key "vegetables";
            // null prints as "null" and Unit as "kotlin.Unit", so both fail. With no cached copy a
            // dialog is shown whose OK button is handled by HomeRedirectListener; with a cached
            // copy the screen keeps what it built.
            if (!result.toString().contains("\"vegetables\"", false)) {
                if (db.getCount(url) == 0) {
                    val alertDialog = AlertDialog.Builder(this@RecipeStoreActivity)
                    alertDialog.setMessage(getString(R.string.server_issue))
                    alertDialog.setPositiveButton(getString(R.string.ok),
                            HomeRedirectListener(this@RecipeStoreActivity))
                    alertDialog.show()
                }
                return@launch
            } else
                progressBar.visibility = View.GONE

            // When a cache existed the lists were already built from it, so a different response
            // only replaces the stored copy and shows on the next creation.
            val count: Int = db.getCount(url)
            if (count > 0) {
                val valueFromDb = db.getData(url)
                val resultFromServer = deferredResult.await().toString()
                if (resultFromServer == valueFromDb)
                    return@launch
                else {
                    db.updateData(url, deferredResult.await().toString())
                    return@launch
                }
            }
            // First load: build the screen from the response, then store it so later launches take
            // the cached path.
            if (count == 0) {
                val dbResult = deferredResult.await().toString()
                loadRecipes(dbResult)
                setupLists()
                // Insert result into database table.
                db.insertData(url, deferredResult.await().toString())
            }
        }
        // The event name is the screen_view string plus a fixed suffix; any failure while logging
        // is ignored.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString("screen_class", "RecipeStoreActivity")
            firebaseAnalytics.logEvent(getString(R.string.screen_view) + "_Recipe_Store_Activity", bundle)
        } catch (e: Exception) {
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in onCreate closes this screen.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Returning from a screen opened by another navigation item would leave that item checked,
        // so the ingredient item is checked again here.
        bottomNavigationView.menu.findItem(R.id.ingredient).isChecked = true
    }
}
