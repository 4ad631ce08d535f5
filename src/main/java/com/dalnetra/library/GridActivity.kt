/*
 * Shows a grid of recipe cards parsed from JSON pages, with a local cache looked up by the full
 * request URL. onCreate resolves the theme from preferences and builds the request URL. It shows
 * any cached copy of the first page through parseRecipes and showRecipes, then calls fetchPage to
 * download that page again in any case. fetchPage reads the reply on the IO dispatcher and hands
 * it to GridLoadFromServerCoroutine on the main thread. When paging is on, two scroll listeners
 * share the loading and paused flags: one requests the next page near the end of the grid, the
 * other clears both once the user scrolls again.
 */
package com.dalnetra.library

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.ui.DispatchClickListener
import app.recipebook.ui.GridRecipeAdapter
import app.recipebook.ui.RecipeCard
import app.recipebook.ui.RecipeDatabase
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class GridActivity : AppCompatActivity() {

    lateinit var db: RecipeDatabase
    lateinit var progressBar: LinearProgressIndicator
    lateinit var gridlist: RecyclerView
    lateinit var toolbar: Toolbar
    lateinit var sortbtn: ImageView
    lateinit var parentLayout: View
    lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Assigned only in showRecipes; the scroll listener's cached branch calls notifyDataSetChanged
     * on it, so showRecipes must have run before a later page is read from the cache.
     */
    lateinit var adapter: GridRecipeAdapter

    // Theme toggle variable
    var themeMode = 0

    /**
     * Request URL and cache key for the first page; each later page appends &page=N to it.
     */
    lateinit var urlString: String
    lateinit var baseUrl: String
    lateinit var pageTitle: String
    lateinit var sortable: String
    lateinit var paging: String
    /**
     * Shared by parseRecipes and the adapter: cards are appended in place, and the grid shows them
     * after notifyDataSetChanged or a new adapter.
     */
    val recipes = ArrayList<RecipeCard>()
    var loading = false
    /**
     * Set once a later page has been applied; only a scroll with a non-zero dy clears it, together
     * with loading.
     */
    var paused = false
    val pageThreshold = 4
    var itemCount = 0
    /**
     * Last later page requested; it rises by one per trigger and is never reset, so the first
     * later request is page 1.
     */
    var page = 0
    var sortOrder = 0

    /**
     * Appends to recipes and never clears it, so each call adds after the cards already there. All
     * six fields must be JSON strings. A missing key, a value of another type or text that is not
     * a JSON object ends the loop silently, and the cards added before the failure stay. For
     * example, a data array of 5 entries gives at most 4 cards, from indices 0 to 3, and an array
     * of 0 or 1 entries gives none.
     */
    fun parseRecipes(str: String?) {
        try {
            val index = recipes.size
            val obj = JSONObject(str)
            val jsonArray = obj.get("data") as JSONArray
            // The last array entry is not read as a recipe
            for (i in 0 until jsonArray.length() - 1) {
                val item = jsonArray.get(i) as JSONObject
                val id = item.get("id") as String
                val source = item.get("source") as String
                val qsource = item.get("qsource") as String
                val duration = item.get("duration") as String
                val calories = item.get("calories") as String
                val favcount = item.get("favcount") as String
                recipes.add(
                    RecipeCard(
                        id,
                        source,
                        qsource,
                        duration,
                        calories,
                        favcount
                    )
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Downloads urlarg on the IO dispatcher, then GridLoadFromServerCoroutine applies the reply on
     * the main thread. The page argument here shadows the page field.
     */
    fun fetchPage(page: Int, urlarg: String) {
        // Calls in this class pass 0 for the first page and 1 for each later one, so this argument
        // only marks a later page; the real page number is already in urlarg.
        if (page > 0) loading = true
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }
        // Network access is refused on the main thread, so the read runs on the IO dispatcher; the
        // deferred result is the reply text, or an empty string when an IOException is thrown.
        val asyncLoadURL = lifecycleScope.async(Dispatchers.IO) {
            var str = ""
            try {
                var bufferedInputStream = BufferedInputStream(url?.openStream())
                val buffer = ByteArray(1024)
                // Decoded once at the end, so a character split between two reads stays whole.
                val bytes = ByteArrayOutputStream()
                while (true) {
                    val bytesRead = bufferedInputStream.read(buffer, 0, 1024)
                    if (bytesRead == -1) break
                    bytes.write(buffer, 0, bytesRead)
                }
                bufferedInputStream.close()
                str = bytes.toString("UTF-8")
            } catch (e: IOException) {
                str = ""
            }
            return@async str
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // A page whose cached copy is on screen already only refreshes the cache, so its cards
            // are not added twice. An empty result (failed download) with no cache opens the retry
            // dialog.
            GridLoadFromServerCoroutine(asyncLoadURL, this@GridActivity, urlarg, page).load()
            // A layout that shows other cards (this page, the progress bar hiding) reaches the
            // scroll listener as a scroll of 0: past page 1, only the user's scrolling pages on.
            if (page > 0) { loading = true; paused = true }
        }
    }

    /**
     * Makes a new adapter over the shared recipes list on every call and attaches it to the grid;
     * an empty list still gets an adapter, after a long toast with the no_data string.
     */
    fun showRecipes() {
        if (recipes.size == 0) {
            Toast.makeText(
                this,
                this.getString(R.string.no_data),
                Toast.LENGTH_LONG
            ).show()
        }
        adapter = GridRecipeAdapter(this, this, recipes)
        gridlist.setAdapter(adapter)
    }

    /**
     * Order matters: setTheme runs before setContentView so the inflated views take the chosen
     * theme, views are looked up only after inflation, and the cache is read before fetchPage so
     * stored cards show while the download runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Grid Activity with theme settings
        val sp: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        // theme_selection 0 follows the system night mode, 1 forces the light AppTheme and 2 the
        // DarkTheme; the chosen style id is also saved under theme.
        val themeInt: Int = sp.getInt("theme_selection", 0)
        val lang: String? = sp.getString("lang", "")
        val region: String? = sp.getString("region", "")
        val order: Int = sp.getInt("sortorder", 0)
        sortOrder = order

        // Theme settings
        val themeEditor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // A stored value other than 0, 1 or 2 matches no branch, so themeMode stays 0, the light
        // theme is used and theme is not written.
        when (themeInt) {
            0 -> {
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    // This case alone saves with commit, which writes before returning; the other
                    // cases use apply, which writes in the background.
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        themeMode = 0
                        themeEditor.apply {
                            putInt("theme", R.style.AppTheme)
                            commit()
                        }
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        themeMode = 0
                        themeEditor.putInt("theme", R.style.AppTheme).apply()
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        themeMode = 1
                        themeEditor.putInt("theme", R.style.DarkTheme).apply()
                    }
                }
            }
            1 -> {
                themeMode = 0
                themeEditor.putInt("theme", R.style.AppTheme).apply()
            }
            2 -> {
                themeMode = 1
                themeEditor.putInt("theme", R.style.DarkTheme).apply()
            }
        }

        // Set theme based on mode
        if (themeMode == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.grid)

        parentLayout = findViewById<View>(android.R.id.content)
        findViewById<AppBarLayout>(R.id.appbar)
        toolbar = findViewById<View>(R.id.mainToolbar) as Toolbar
        sortbtn = findViewById(R.id.sortBtn)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions skip
        // the request.
        if (Build.VERSION.SDK_INT >= 33) {
            // Ask for the notification permission if it is not granted yet
            val permissions = arrayOf(android.Manifest.permission.POST_NOTIFICATIONS)
            val missing = ArrayList<String>()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission)
                }
            }
            if (missing.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toTypedArray(), 1)
            }
        }

        db = RecipeDatabase(this)

        // getStringExtra returns null for a missing extra, and the string template turns that into
        // the text "null". A missing "paging" extra therefore compares unequal to "no" and paging stays on,
        // and a missing "sortable" extra hides the sort button.
        urlString = intent.getStringExtra("url").toString()
        pageTitle = intent.getStringExtra("pageTitle").toString()
        sortable = "${intent.getStringExtra("sortable")}"
        paging = "${intent.getStringExtra("paging")}"

        toolbar.title = pageTitle
        baseUrl = urlString

        // With sortorder 2, a url ending in ?cat=1 becomes ?cat=1&sort=2, and the third later page
        // is then requested as ?cat=1&sort=2&page=3. Any sortable value but yes leaves the URL as
        // given and hides the sort button.
        if (sortable=="yes"){
            urlString += "&sort=$sortOrder"
        }
        else{
            sortbtn.visibility = View.GONE
        }

        progressBar = findViewById(R.id.recipeLoadProgress)
        gridlist = findViewById(R.id.gridList)

        sortbtn.setOnClickListener(DispatchClickListener(1, this, themeEditor))

        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.sp_count))
        gridlist.setLayoutManager(gridLayoutManager)

        var cached = db.getCount(urlString)
        if (cached>0){
            progressBar.visibility = View.GONE
            parseRecipes(db.getData(urlString))
            showRecipes()
        }
        else{
            progressBar.visibility = View.VISIBLE
        }
        // Runs even when cached cards are shown, so the first page is always downloaded again;
        // with page 0, loading stays false and paused is untouched.
        fetchPage(0,urlString)

        if(paging != "no") {
            gridlist.addOnScrollListener(object:RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView:RecyclerView, dx:Int, dy:Int) {
                    // Scroll to bottom
                    itemCount = gridLayoutManager.itemCount
                    val lastVisible = gridLayoutManager.findLastVisibleItemPosition()
                    if (!loading && itemCount <= lastVisible + pageThreshold) {
                        page += 1
                        val pageUrl = "$urlString&page=$page"
                        // Set before the request so later scroll events skip this block until
                        // the user scrolls after fetchPage has applied the page.
                        loading = true
                        // A cached later page is appended at once and loading cleared, but
                        // fetchPage(1, ...) below sets loading again, so the following page still
                        // waits for the pause to end.
                        cached = db.getCount(pageUrl)
                        if (cached>0){
                            progressBar.visibility = View.GONE
                            parseRecipes(db.getData(pageUrl))
                            adapter.notifyDataSetChanged()
                            loading = false
                        }
                        else{
                            progressBar.visibility = View.VISIBLE
                        }
                        fetchPage(1,pageUrl)
                    }
                }
            })
            gridlist.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy != 0 && paused) { paused = false; loading = false }
                }
            })
        }

        // Analytics failures are swallowed so they cannot stop the screen opening; the event name
        // is the app_name string followed by _Grid_Activity.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "GridActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_Grid_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    /**
     * The up arrow arrives as android.R.id.home and closes the screen; every item still goes to
     * the default handler, whose result is returned.
     */
    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
