/*
 * Chooses the theme from theme_selection, stores the matching style as "theme" and applies it
 * before the layout is inflated, then opens RecipeDatabase and fills the list once through
 * refreshList. refreshList is the only place the list is built: it queries one row per recipe id,
 * shows or hides the empty text and gives the RecyclerView a new RecipeMenuAdapter over those
 * groups. Because it is public and rebuilds everything, it can be called again whenever the
 * shoppinglist rows change.
 */
package com.dalnetra.library

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.ui.RecipeClickListener3
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.RecipeMenuAdapter
import app.recipebook.ui.ShoppingItem

/**
 * The shopping list: the shoppinglist rows grouped by recipe, each with its ingredients and its
 * menu, and a button that adds an item of the user's own (RecipeClickListener3 kind 5).
 */
class ShoppinglistActivity : AppCompatActivity() {
    lateinit var db: RecipeDatabase
    var themeMode = 0
    lateinit var toolbar: Toolbar
    lateinit var shoppingList: RecyclerView
    lateinit var emptyText: TextView
    lateinit var addButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("pref", MODE_PRIVATE)
        val selectedTheme = sp.getInt("theme_selection", 0)
        val editor = sp.edit()
        // 0 follows the system night mode, 1 is light and 2 is dark. The cross-out dialog reads the
        // stored style.
        when (selectedTheme) {
            // Example: selection 0 with the system in night mode gives themeMode 1, so the dark
            // style is stored and applied. A value outside 0 to 2 matches no branch and leaves
            // themeMode at its initial 0, the light style.
            0 -> themeMode = if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            1 -> themeMode = 0
            2 -> themeMode = 1
        }
        // setTheme has to run before setContentView, or the views would be inflated with the
        // manifest theme. commit writes "theme" synchronously, so it is stored before this screen
        // finishes starting.
        if (themeMode == 1) {
            editor.putInt("theme", R.style.RecipeBookDarkTheme).commit()
            setTheme(R.style.RecipeBookDarkTheme)
        } else {
            editor.putInt("theme", R.style.RecipeBookDefaultTheme).commit()
            setTheme(R.style.RecipeBookDefaultTheme)
        }
        setContentView(R.layout.activity_shoppinglist)
        // The database is opened before refreshList runs below, since refreshList reads from it.
        db = RecipeDatabase(this)
        toolbar = findViewById(R.id.shoppingToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.shopping_list_title)
        emptyText = findViewById(R.id.shoppingEmptyText)
        shoppingList = findViewById(R.id.shoppingRecycler)
        shoppingList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        addButton = findViewById(R.id.shoppingAddButton)
        addButton.setOnClickListener(RecipeClickListener3(this, 5))
        // Called last, after emptyText and shoppingList are bound, because refreshList uses both.
        refreshList()
    }

    /** Reads the recipes of the shopping list again, in the order they were first added. */
    fun refreshList() {
        val groups = ArrayList<ShoppingItem>()
        // GROUP BY id turns several rows of one recipe into a single group, and ORDER BY
        // MIN(rowid) sorts groups by their earliest row. Example: rows (rowid 1, A), (2, B), (3,
        // A) give A then B. The name comes from one of the group's rows. The use block closes the
        // cursor even if reading throws.
        db.readableDatabase.rawQuery(
                "SELECT id, name FROM shoppinglist GROUP BY id ORDER BY MIN(rowid)", null).use { cursor ->
            while (cursor.moveToNext()) {
                val group = ShoppingItem()
                group.id = cursor.getString(0)
                group.title = cursor.getString(1)
                groups.add(group)
            }
        }
        emptyText.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on every call instead of notifying the old one, so the list
        // always shows exactly the latest query.
        shoppingList.adapter = RecipeMenuAdapter(this, this, groups)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
