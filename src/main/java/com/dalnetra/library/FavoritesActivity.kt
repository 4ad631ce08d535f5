/*
 * Lists every saved favorite recipe from the recipe table of RecipeDatabase in a grid, newest
 * first. onCreate applies the same theme choice as the detail screen, sets up the toolbar, the
 * bottom navigation and the grid, and logs an analytics event. onResume counts the rows. It then
 * either loads all of them into FavoriteRecipe objects for a FavoritesAdapter, or sets an empty
 * adapter and shows the two empty-state texts. Because loading happens in onResume, the grid is
 * rebuilt whenever the screen returns to the front.
 */
package com.dalnetra.library

import app.recipebook.ui.FavoriteRecipe
import app.recipebook.ui.FavoritesAdapter
import app.recipebook.ui.RecipeDatabase
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.analytics.FirebaseAnalytics
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FavoritesActivity : AppCompatActivity() {
    lateinit var dbHelper: RecipeDatabase
    var themeMode = 0
    lateinit var toolbar: Toolbar
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var emptyText1: TextView
    lateinit var emptyText2: TextView
    lateinit var favoriteList: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("pref", AppCompatActivity.MODE_PRIVATE)
        val selectedTheme = sp.getInt("theme_selection", 0)
        val editor = sp.edit()
        // This uses the same mapping as the detail screen: 0 follows the system night mode, 1 is
        // light and 2 is dark. Anything else leaves themeMode at 0 without saving.
        when (selectedTheme) {
            0 -> when (resources.configuration.uiMode
                    and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    editor.putInt("theme", R.style.darkTheme).apply()
                    themeMode = 1
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    editor.putInt("theme", R.style.AppTheme)
                    editor.commit()
                    themeMode = 0
                }
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    editor.putInt("theme", R.style.AppTheme)
                    editor.commit()
                    themeMode = 0
                }
            }
            1 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeMode = 0
            }
            2 -> {
                editor.putInt("theme", R.style.darkTheme)
                editor.commit()
                themeMode = 1
            }
        }
        // The style is applied before setContentView so the inflated layout picks it up.
        if (themeMode==1)
        {
            setTheme(R.style.darkTheme)
        }
        else
        {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_favorites)
        dbHelper = RecipeDatabase(this)
        findViewById<AppBarLayout>(R.id.appBarActivityFavorite)
        toolbar = findViewById<Toolbar>(R.id.toolbarActivityFavorite)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.favorites)
        emptyText1 = findViewById<TextView>(R.id.tvFavoriteEmptyText1)
        emptyText2 = findViewById<TextView>(R.id.tvFavoriteEmptyText2)
        bottomNavigationView = findViewById<BottomNavigationView>(R.id.navigationViewPickRecipe)
        // Marking the favorites tab here happens before the listener is attached, so it does not
        // pass through the handler below.
        bottomNavigationView.selectedItemId = R.id.navigationFavorite
        // Home and search both just finish this screen instead of starting another, so whatever is
        // underneath shows. Home suppresses the transition with the no_slide animation before and
        // after finish, and search with 0, 0. Any other item, favorites included, returns false,
        // so the selection is not changed.
        bottomNavigationView.setOnItemSelectedListener(NavigationBarView.OnItemSelectedListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.navigationHome -> {
                    overridePendingTransition(R.anim.no_slide, R.anim.no_slide)
                    finish()
                    overridePendingTransition(R.anim.no_slide, R.anim.no_slide)
                    return@OnItemSelectedListener true
                }
                R.id.navigationSearch -> {
                    finish()
                    overridePendingTransition(0, 0)
                    return@OnItemSelectedListener true
                }
            }
            false
        })
        favoriteList = findViewById<RecyclerView>(R.id.rvFavorite)
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        val gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.recycler_view_column_count))
        favoriteList.layoutManager = gridLayoutManager
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FavoritesActivity")
            mFirebaseAnalytics.logEvent(this.getString(R.string.name) + "_Favorites_Activity", params)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The toolbar's up arrow closes this screen; the item is still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Index of the first column, used both for the COUNT result and for the id column.
         */
        const val DEFAULT_INDEX = 0
    }

    override fun onResume() {
        super.onResume()
        // The count decides between the loaded grid and the empty state. COUNT(*) always returns
        // one row, holding 0 for an empty table, so moveToFirst has a row to read.
        val temp = dbHelper.writableDatabase.rawQuery("SELECT COUNT (*) FROM recipe", null)
        temp.moveToFirst()
        val count = temp.getInt(DEFAULT_INDEX)
        temp.close()
        if (count > 0) {
            emptyText1.visibility = View.GONE
            emptyText2.visibility = View.GONE
            val writableDatabase = dbHelper.writableDatabase
            val cursor = writableDatabase.rawQuery(
                    "SELECT * FROM recipe ORDER BY rowid DESC", null)
            val list: ArrayList<FavoriteRecipe> = ArrayList()
            if (cursor.moveToFirst()) {
                do {
                    val favoriteRecipe = FavoriteRecipe()
                    // Columns are read by position, so this mapping requires the table's column
                    // order to be id, name, image URL, duration, ingredients, directions,
                    // servings, calories and nutrition facts. The id is read as text and
                    // converted, which throws NumberFormatException if it is not numeric.
                    favoriteRecipe.id = cursor.getString(DEFAULT_INDEX).toInt()
                    favoriteRecipe.recipeName = cursor.getString(1)
                    favoriteRecipe.imageUrl = cursor.getString(2)
                    favoriteRecipe.duration = cursor.getString(3)
                    favoriteRecipe.ingredients = cursor.getString(4)
                    favoriteRecipe.directions = cursor.getString(5)
                    favoriteRecipe.servings = cursor.getString(6)
                    favoriteRecipe.calories = cursor.getString(7)
                    favoriteRecipe.nutritionFacts = cursor.getString(8)
                    list.add(favoriteRecipe)
                } while (cursor.moveToNext())
            }
            cursor.close()
            // The database is closed after reading; the next onResume reopens it through dbHelper.
            writableDatabase.close()
            val adapter = FavoritesAdapter(this, this, list)
            favoriteList.adapter = adapter
        } else {
            val list: ArrayList<FavoriteRecipe> = ArrayList()
            val adapter = FavoritesAdapter(this, this, list)
            favoriteList.adapter = adapter
            emptyText1.visibility = View.VISIBLE
            emptyText2.visibility = View.VISIBLE
        }
        // The favorites tab is checked again on every resume so it stays highlighted when the user
        // comes back.
        bottomNavigationView.menu.findItem(R.id.navigationFavorite).isChecked = true
    }
}
