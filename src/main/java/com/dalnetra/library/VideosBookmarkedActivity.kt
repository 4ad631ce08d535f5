/*
 * Shows the user's bookmarked videos in a grid. onCreate picks a light or night theme from the
 * stored theme_selection preference and records the pick under "theme". It then inflates the
 * layout, wires the toolbar, bottom navigation and tab cards to listeners, and sets a grid layout
 * manager whose span count comes from a resource. onResume reloads every row of the kitchenstories
 * table, toggles the empty-state labels and attaches a fresh StoryListAdapter, so the list matches
 * the table each time the screen returns.
 */
package com.dalnetra.library

import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.ui.MenuOrCallbackListener
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.StoryItem
import app.recipebook.ui.StoryListAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import listener.ClickListener

class VideosBookmarkedActivity : AppCompatActivity() {
    // Theme constants
    private companion object {
        /**
         * Default for theme_selection, so a missing preference follows the system night mode.
         */
        const val MODE_NONE = 0
    }
    
    lateinit var toolbar : Toolbar
    lateinit var videoTabCardview : CardView
    lateinit var recyclerVideos : RecyclerView
    lateinit var bottomNavigationView : BottomNavigationView
    lateinit var emptyLabel1 : TextView
    lateinit var emptyLabel2 : TextView
    /**
     * 0 means AppTheme and 1 means NightMode; it is set while reading preferences and read once to
     * call setTheme.
     */
    var themeMode = 0
    lateinit var dbHelper : RecipeDatabase
    /**
     * Replaced with a new list on each onResume rather than cleared.
     */
    var videos = ArrayList<StoryItem>()
    /**
     * Passed unchanged to every adapter built in onResume; nothing in this class adds to it.
     */
    val selectedVideos = ArrayList<StoryItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // theme
        val preferences = getSharedPreferences("pref", AppCompatActivity.MODE_PRIVATE)
        val themeSetting = preferences.getInt("theme_selection", MODE_NONE)

        val editor = getSharedPreferences("pref", AppCompatActivity.MODE_PRIVATE).edit()
        // Setting 0 follows the system: with uiMode reporting UI_MODE_NIGHT_YES, the night style
        // is stored and themeMode becomes 1. Setting 1 forces the light style and 2 forces night.
        // Any other value writes nothing and leaves themeMode at 0.
        when (themeSetting) {
            0 -> {
                val currentNightModer = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightModer) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        // commit writes synchronously, so the stored theme is saved before the
                        // activity continues.
                        editor.commit()
                        themeMode = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.NightMode)
                        editor.commit()
                        themeMode = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeMode = 0
                    }
                }
            }
            1 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeMode = 0
            }
            2 -> {
                editor.putInt("theme", R.style.NightMode)
                editor.commit()
                themeMode = 1
            }
        }
        
        // setTheme has to run before setContentView, otherwise the inflated views would not use
        // the chosen theme.
        if (themeMode == 1) {
            setTheme(R.style.NightMode)
        } else {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_videos_bookmarked)
        dbHelper = RecipeDatabase(this@VideosBookmarkedActivity)
        val atBarLayout = findViewById<AppBarLayout>(R.id.videosBookmarkedAtBar)
        toolbar = findViewById(R.id.videoBookmarkedToolbar)
        videoTabCardview = findViewById(R.id.videosBookmarkedBottomTabVideosLayout)
        val grdTabCardview = findViewById<CardView>(R.id.videosBookmarkedBottomTabRecipeLayout)
        recyclerVideos = findViewById(R.id.videoBookmarkRecyclerView)
        emptyLabel1 = findViewById(R.id.videoBookmarkedEmptyLabel1)
        emptyLabel2 = findViewById(R.id.videoBookmarkedEmptyLabel2)
        // Initialize toolbar and set title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.bookmarked_videos_label)
        bottomNavigationView = findViewById(R.id.bottomNavigationView)

        // The videos tab is selected before the listener is attached, so this initial selection is
        // not delivered to it.
        bottomNavigationView.selectedItemId = R.id.videoBookmarkedBottomTabVideos

        bottomNavigationView.setOnItemSelectedListener(MenuOrCallbackListener(this@VideosBookmarkedActivity, 1))
        videoTabCardview.setOnClickListener(ClickListener(this@VideosBookmarkedActivity, 6))
        grdTabCardview.setOnClickListener(ClickListener(this@VideosBookmarkedActivity, 7))
        val spanCount = this@VideosBookmarkedActivity.resources.getInteger(R.integer.library_grid_span_count)
        val gridLayoutManager = GridLayoutManager(this@VideosBookmarkedActivity, spanCount)
        recyclerVideos.setLayoutManager(gridLayoutManager)
        // Obtain the FirebaseAnalytics instance and log the screen name
        try {
            // Any exception from analytics is swallowed so logging cannot stop the screen from
            // opening.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val screenName = "VideosBookmarkedActivity"
            val params = Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
            }
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_Videos_Bookmarked_Activity", params)
        }catch (_: Exception){}

    }
    // Handle toolbar navigation
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the activity and still returns whatever the superclass reports for
        // the item.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        val database = dbHelper.writableDatabase
        // Columns are selected in the order StoryItem's constructor takes them, highest id first.
        val query = "SELECT storyurl,storyimgurl,storytitle,storydesc,auther,autherimg FROM kitchenstories ORDER BY id DESC"
        val cursor : Cursor = database.rawQuery(query, null)
        val storyItems = ArrayList<StoryItem>()
        // moveToFirst returns false on an empty table, so the loop is skipped and storyItems stays
        // empty.
        if (cursor.moveToFirst()) {
            do {
                val url = cursor.getString(0)
                val imgUrl = cursor.getString(1)
                val title = cursor.getString(2)
                val desc = cursor.getString(3)
                val auther = cursor.getString(4)
                val autherImg = cursor.getString(5)
                storyItems.add(StoryItem(url, imgUrl, title, desc, auther, autherImg))
            } while (cursor.moveToNext())
        }
        cursor.close()
        // The rows are already copied into storyItems, so the cursor and database can be closed
        // before the UI is updated.
        database.close()
        videos = storyItems
        // Both empty-state labels appear only when no bookmarked rows were read.
        if (videos.size > 0){
            emptyLabel1.visibility = View.GONE
            emptyLabel2.visibility = View.GONE
        }else{
            emptyLabel1.visibility = View.VISIBLE
            emptyLabel2.visibility = View.VISIBLE
        }
        // A new adapter is attached on every resume so rows changed while the screen was hidden
        // are shown.
        val adapter = StoryListAdapter(this@VideosBookmarkedActivity, this@VideosBookmarkedActivity, videos, selectedVideos)
        recyclerVideos.adapter = adapter
        // Re-checks the videos tab each time the screen resumes.
        bottomNavigationView.menu.findItem(R.id.videoBookmarkedBottomTabVideos).isChecked = true
    }
}
