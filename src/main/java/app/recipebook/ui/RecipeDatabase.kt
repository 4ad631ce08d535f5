/*
 * Every method opens the helper's readable or writable database and runs a single statement
 * against one of the six tables created for version 1. The private count helper backs the
 * existence checks that callers make before adding, since the recipe and shoppinglist tables have
 * no key that stops duplicates. The offlinestore and searches tables are keyed, so their inserts
 * replace an existing row instead of adding a second one.
 */
package app.recipebook.ui

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's one database: saved recipes (favourites), bookmarked videos (kitchenstories), the
 * shopping list, crossed-out items, past searches, and the URL-to-reply cache (offlinestore) that
 * every screen reads first and refreshes from the server.
 */
class RecipeDatabase(context: Context) : SQLiteOpenHelper(context, "recipebook.db", null, 1) {

    /**
     * Runs only when the database file does not yet exist.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE recipe (id INTEGER, name TEXT, image TEXT, duration TEXT, ingredients TEXT, directions TEXT, servings TEXT, calories TEXT, nutfacts TEXT)")
        db.execSQL("CREATE TABLE kitchenstories (id INTEGER PRIMARY KEY AUTOINCREMENT, storyurl TEXT, storyimgurl TEXT, storytitle TEXT, storydesc TEXT, auther TEXT, autherimg TEXT)")
        db.execSQL("CREATE TABLE shoppinglist (id TEXT, name TEXT, ingrediant TEXT)")
        db.execSQL("CREATE TABLE crosstext (name TEXT)")
        db.execSQL("CREATE TABLE searches (search TEXT PRIMARY KEY)")
        db.execSQL("CREATE TABLE offlinestore (url TEXT PRIMARY KEY, response TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Returns the first column of the first row, or 0 when the query returns no rows. use closes
     * the cursor.
     */
    private fun count(sql: String, vararg args: String): Int =
        readableDatabase.rawQuery(sql, args).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    // URL-to-reply cache
    fun getCount(url: String): Int = count("SELECT COUNT(*) FROM offlinestore WHERE url = ?", url)

    /**
     * Returns "" when no row exists, which cannot be told apart from a stored empty reply.
     * getCount can tell the two apart.
     */
    fun getData(url: String): String =
        readableDatabase.rawQuery("SELECT response FROM offlinestore WHERE url = ?", arrayOf(url))
            .use { if (it.moveToFirst()) it.getString(0) else "" }

    /**
     * With CONFLICT_REPLACE on the url primary key, an existing reply is overwritten rather than
     * added a second time.
     */
    fun insertData(url: String, response: String) {
        writableDatabase.insertWithOnConflict("offlinestore", null,
            ContentValues().apply { put("url", url); put("response", response) }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateData(url: String, response: String) {
        // Changes nothing when the url has no row.
        writableDatabase.update("offlinestore", ContentValues().apply { put("response", response) }, "url = ?", arrayOf(url))
    }

    // Favourites
    fun favoriteCount(id: Int): Int = count("SELECT COUNT(*) FROM recipe WHERE id = ?", id.toString())

    fun removeFavorite(id: Int) {
        // Deletes every row with this id, including duplicates.
        writableDatabase.delete("recipe", "id = ?", arrayOf(id.toString()))
    }

    fun addFavorite(id: Int, name: String, image: String, duration: String, ingredients: String, directions: String,
                    servings: String, calories: String, nutfacts: String) {
        // recipe has no key, so callers check favoriteCount first to avoid a second row.
        writableDatabase.insert("recipe", null, ContentValues().apply {
            put("id", id); put("name", name); put("image", image); put("duration", duration)
            put("ingredients", ingredients); put("directions", directions); put("servings", servings)
            put("calories", calories); put("nutfacts", nutfacts)
        })
    }

    // Shopping list: rows of (recipe id, recipe name, ingredient)
    fun countShoppingItem(id: String, item: String): Int =
        count("SELECT COUNT(*) FROM shoppinglist WHERE id = ? AND ingrediant = ?", id, item)

    fun addShoppingItem(id: String, name: String, item: String) {
        writableDatabase.insert("shoppinglist", null, ContentValues().apply {
            put("id", id); put("name", name); put("ingrediant", item)
        })
    }

    // Crossed-out shopping items
    fun getCrossTextCount(name: String): Int = count("SELECT COUNT(*) FROM crosstext WHERE name = ?", name)

    // The ingredients of one recipe in the shopping list, in the order they were added
    fun getIngredients(id: String): ArrayList<ShoppingItem> {
        val list = ArrayList<ShoppingItem>()
        readableDatabase.rawQuery("SELECT ingrediant FROM shoppinglist WHERE id = ? ORDER BY rowid", arrayOf(id)).use {
            // Both id and name take the ingredient text, not the recipe id.
            while (it.moveToNext()) list.add(ShoppingItem().apply { this.id = it.getString(0); name = it.getString(0) })
        }
        return list
    }

    // Past searches, offered as suggestions: the newest first, those containing text
    fun addSearch(search: String) {
        // REPLACE deletes the old row and inserts a new one, so a repeated search gets a newer
        // rowid and moves to the front of getSearches.
        writableDatabase.insertWithOnConflict("searches", null,
            ContentValues().apply { put("search", search) }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getSearches(text: String): ArrayList<String> {
        val list = ArrayList<String>()
        // An empty text matches every stored search.
        readableDatabase.rawQuery("SELECT search FROM searches WHERE search LIKE ? ORDER BY rowid DESC", arrayOf("%$text%")).use {
            while (it.moveToNext()) list.add(it.getString(0))
        }
        return list
    }
}
