/*
 * Shows one saved favorite recipe whose fields all arrive as intent extras, and lets the user
 * remove it from favorites. onCreate picks and stores the light or dark theme before inflating the
 * layout, counts opens toward an interstitial ad, binds the views, copies the extras into fields
 * and starts the image load. onResume does the text work. It splits the directions and ingredients
 * on "<br>" markers into lists and fills the counts and the directions text. It also builds a
 * plain-text share copy and hands the lists to the adapter and click listeners. The favorite icon
 * deletes the recipe's row from RecipeDatabase and leaves the screen.
 */
package com.dalnetra.library

import app.recipebook.text.TextFormatter.format as toTitleCase
import app.recipebook.ui.ActionClickListener
import app.recipebook.ui.DialogClickListener2
import app.recipebook.ui.DispatchingClickListener
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.ShareAndNavClickListener
import app.recipebook.ui.ShoppingListAdapter
import config.PrefsFlags
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Toast
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import com.zipoapps.premiumhelper.PremiumHelper

class FavoriteDetailActivity : AppCompatActivity() {
    var webView: WebView? = null
    /**
     * The recipe text fields are filled from intent extras in onCreate and only read in onResume,
     * so onResume relies on onCreate having run first.
     */
    lateinit var calories: String
    lateinit var contentServerUrl: String
    lateinit var nutritionFacts: String
    lateinit var recipeId: String
    lateinit var recipeName: String
    lateinit var imageUrl: String
    lateinit var directions: String
    lateinit var ingredients: String
    lateinit var duration: String
    lateinit var servings: String
    lateinit var dbHelper: RecipeDatabase
    /**
     * 1 means the dark style was chosen and 0 the light one; it is set in onCreate before
     * setTheme.
     */
    var themeMode = 0
    lateinit var toolbar: Toolbar
    lateinit var recipeImageView: ImageView
    lateinit var recipeNameTextView: TextView
    lateinit var durationTextView: TextView
    lateinit var nutriFactsLayout: LinearLayout
    lateinit var calorieTextView: TextView
    lateinit var servingsTextView: TextView
    lateinit var shareRecipeLayout: LinearLayout
    lateinit var unitChartLayout: LinearLayout
    lateinit var printLayout: LinearLayout
    lateinit var ingredientCountTextView: TextView
    lateinit var ingredientList: RecyclerView
    lateinit var directionCountTextView: TextView
    lateinit var directionsTextView: TextView
    lateinit var favoriteImageView: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("pref", MODE_PRIVATE)
        val selectedTheme = sp.getInt("theme_selection", 0)
        contentServerUrl = PrefsFlags.getString("content_server_new", "https://content.example/")
        val editor = sp.edit()
        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark. Any
        // other value matches no branch, so themeMode stays 0, the light style is used and nothing
        // is written. The chosen style's resource id is stored under "theme" in the same
        // preferences.
        when (selectedTheme) {
            // UI_MODE_NIGHT_MASK isolates the night bits of uiMode. For example, in system dark
            // mode the masked value equals UI_MODE_NIGHT_YES, so the dark style is saved and used.
            0 -> when (this.resources.configuration.uiMode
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
        // setTheme runs before setContentView because views inflated earlier would keep the
        // previous theme's styling.
        if (themeMode==1)
        {
            setTheme(R.style.darkTheme)
        }
        else
        {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_details_favorite)
        PrefsFlags.logEvent("recipe_opened")
        // Show an ad on every third opened recipe, a second after it opens
        if (++adCounter >= 3) {
            // postDelayed waits 1000 ms on the main thread before asking PremiumHelper to show the
            // ad with this activity.
            window.decorView.postDelayed({ PremiumHelper.getInstance().showInterstitialAd(this) }, 1000)
            adCounter = 0
        }
        dbHelper = RecipeDatabase(this)
        findViewById<AppBarLayout>(R.id.appBarActivityFavoriteDetail)
        toolbar = findViewById<Toolbar>(R.id.toolbarActivityFavoriteDetail)
        findViewById<RelativeLayout>(R.id.rl)
        recipeImageView = findViewById<ImageView>(R.id.ivRecipeImage)
        recipeNameTextView = findViewById<TextView>(R.id.tvRecipeName)
        durationTextView = findViewById<TextView>(R.id.tvDuration)
        nutriFactsLayout = findViewById<LinearLayout>(R.id.llNutriFacts)
        calorieTextView = findViewById<TextView>(R.id.tvCalorie)
        servingsTextView = findViewById<TextView>(R.id.tvServings)
        shareRecipeLayout = findViewById<LinearLayout>(R.id.llShareRecipe)
        unitChartLayout = findViewById<LinearLayout>(R.id.llUnitChart)
        printLayout = findViewById<LinearLayout>(R.id.llPrint)
        ingredientCountTextView = findViewById<TextView>(R.id.tvIngredientCount)
        ingredientList = findViewById<RecyclerView>(R.id.rvIngredientList)
        directionCountTextView = findViewById<TextView>(R.id.tvDirectionCount)
        directionsTextView = findViewById<TextView>(R.id.tvDirections)
        favoriteImageView = findViewById<ImageView>(R.id.check_favorite)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // getIntExtra falls back to 0 when "id" is absent, so recipeId then becomes "0" and the
        // delete in onResume targets id 0.
        recipeId = "${intent.getIntExtra("id", 0)}"
        // Wrapping getStringExtra in a string template turns a missing extra into the text "null"
        // instead of a null value, which lets these lateinit String fields be assigned.
        recipeName = "${intent.getStringExtra("recipename")}"
        imageUrl = "${intent.getStringExtra("imageurl")}"
        duration = "${intent.getStringExtra("duration")}"
        ingredients = "${intent.getStringExtra("ingredients")}"
        directions = "${intent.getStringExtra("directions")}"
        servings = "${intent.getStringExtra("servings")}"
        calories = "${intent.getStringExtra("calory")}"
        nutritionFacts = "${intent.getStringExtra("nutfacts")}"
        val pageTitle = "${intent.getStringExtra("pageTitle")}"
        toolbar.title = pageTitle
        // Glide loads the image asynchronously, center-cropped into the header image view, and
        // ties the request to this activity's lifecycle.
        Glide.with(this)
                .load(imageUrl).centerCrop()
                .into(recipeImageView)
        // Any exception from analytics is swallowed, so logging cannot stop the screen from
        // opening. The event name is the app's name string plus a fixed suffix.
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FavoriteDetailActivity")
            mFirebaseAnalytics.logEvent(this.getString(R.string.name) + "_Favorite_Detail_Activity", params)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The toolbar's up arrow closes this screen; the item is still passed to the superclass, whose
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_INDEX = 0
        var adCounter = 0
    }

    /**
     * Rebuilds all text, lists and listeners each time the screen comes to the front, so every
     * resume creates a fresh adapter and fresh click listeners from the stored fields.
     */
    override fun onResume() {
        super.onResume()
        // recipeTitle is reused for the header, the adapter, the share text and the print
        // listener.
        val recipeTitle = toTitleCase(recipeName)
        recipeNameTextView
                .text = recipeTitle
        durationTextView.text = toTitleCase(duration)
        servingsTextView.text = toTitleCase(servings)
        calorieTextView.text = toTitleCase(calories)
        var recipeDirection = toTitleCase(directions)
        // If the first five characters hold no "<br>", the text is treated as plain paragraphs. A
        // "<br> " prefix is added and each blank line becomes a "<br>" marker, so "Mix
        // flour.\n\nBake." becomes "<br> Mix flour.<br>Bake.".
        val sbTillFiveChar = recipeDirection.take(5)
        if (!sbTillFiveChar.contains("<br>")) {
            recipeDirection = "<br> $recipeDirection"
            recipeDirection = recipeDirection.replace(Regex("\n\n"), "<br>")
        }
        // substring(5) drops exactly the five characters of a leading "<br> ", so "<br> Mix
        // flour.<br>Bake." leaves "Mix flour.<br>Bake.". This local name shadows the directions
        // field.
        var directions = recipeDirection.substring(5)
        // A single step with no marker gets a trailing "<br>". For example, "Stir" becomes
        // "Stir<br>" and splits to ["Stir", ""]; after the blank tail is dropped, it counts as one
        // direction.
        if (!directions.contains("<br>")) {
            directions += "<br>"
        }
        // split always returns at least one element, so the last-index access below stays in
        // range. The cast requires the list to be an ArrayList, or it throws ClassCastException.
        val directionList: ArrayList<String> = directions.split(Regex("<br>")).toTypedArray().toMutableList() as ArrayList<String>
        if (directionList[directionList.size - 1].isBlank()) {
            directionList.removeAt(directionList.size - 1)
        }
        // Each marker spelling is turned into a blank line for display. "<br> " is replaced before
        // "<br>" so that the space after a marker is consumed instead of starting the next
        // paragraph.
        val directionsRecipe = directions
                .replace(Regex("\\.r<br> "), ".\n\n")
                .replace(Regex("<br> "), "\n\n")
                .replace(Regex("<br>"), "\n\n")
                .replace(Regex("<br >"), "\n\n")
                .replace(Regex("<BR>"), "\n\n")
                .replace(Regex("<BR >"), "\n\n")
        directionsTextView.text = directionsRecipe
        var recipeIngredient = toTitleCase(ingredients)
        val ingredientTillFiveChar = recipeIngredient.take(5)
        // Unlike directions, ingredients without a leading marker only get the "<br> " prefix;
        // blank lines are not converted, so they stay inside one item.
        if (!ingredientTillFiveChar.contains("<br>")) {
            recipeIngredient = "<br> $recipeIngredient"
        }
        // After the prefix is cut, a space is appended and every "<br> " collapses to "<br>". For
        // example, "<br> Salt<br> Pepper" gives "Salt<br>Pepper " and splits to ["Salt", "Pepper
        // "]. A text ending in "<br>" leaves an empty tail, which is removed below.
        recipeIngredient = (recipeIngredient.substring(5)+" ").replace(Regex("<br> "), "<br>")
        if (!recipeIngredient.contains("<br>")) {
            recipeIngredient += "<br>"
        }
        val ingredientList: ArrayList<String> = recipeIngredient.split(Regex("<br>")).toTypedArray().toMutableList() as ArrayList<String>
        if (ingredientList[ingredientList.size - 1].isBlank()) {
            ingredientList.removeAt(ingredientList.size - 1)
        }
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        // The qualified name is needed because the local ingredientList hides the RecyclerView
        // field of the same name.
        this@FavoriteDetailActivity.ingredientList.layoutManager = linearLayoutManager
        val adapter = ShoppingListAdapter(this, this, recipeId, recipeTitle, ingredientList)
        this@FavoriteDetailActivity.ingredientList.adapter = adapter
        // The counts come from the parsed lists after blank tails are removed; for example, two
        // ingredients show "2" above the localized label.
        ingredientCountTextView.text = "${ingredientList.size}\n${getString(R.string.ingredients)}"
        directionCountTextView.text = "${directionList.size}\n${getString(R.string.direction_text)}"
        // Nutrition facts are split on "<br>" without prefix trimming or blank removal, so a
        // trailing marker leaves an empty last entry.
        val nutFacts = nutritionFacts.split(Regex("<br>")).toTypedArray().toMutableList() as ArrayList<String>
        nutriFactsLayout.setOnClickListener(DispatchingClickListener(0, this, nutFacts))
        // The share text is the title, then the ingredient heading with an underline and each
        // ingredient followed by a blank line, then the recipe heading and each direction in the
        // same way. For example, ingredients ["Salt"] and directions ["Stir"] give
        // "Title\n\n\n[ingredient heading]\n__________\n\nSalt\n\n\n[recipe
        // heading]\n__________\n\nStir\n\n".
        var recipe = recipeTitle + "\n\n\n${getString(R.string.ingredient_title)}\n__________\n\n"
        for (element in ingredientList) recipe = "$recipe$element\n\n"
        recipe = "$recipe\n${getString(R.string.recipe)}\n__________\n\n"
        for (element in directionList) recipe = "$recipe$element\n\n"
        shareRecipeLayout.setOnClickListener(ShareAndNavClickListener(0, this, recipe))
        unitChartLayout.setOnClickListener(DialogClickListener2(this, 1))
        printLayout.setOnClickListener(ActionClickListener(this, recipeTitle, ingredientList, directionList, 0))
        // The icon is always set to the filled state here. Tapping it removes the row whose id
        // equals recipeId from the recipe table, shows a toast and then leaves via onBackPressed.
        favoriteImageView.setImageResource(R.drawable.ic_favorite_enabled)
        favoriteImageView.setOnClickListener {
            val writableDatabase = dbHelper.writableDatabase
            // recipeId is built from an Int, so the statement holds a plain number, such as
            // "DELETE FROM recipe WHERE id = 42". If the row is already gone, nothing is deleted
            // and the toast still shows.
            val sql = "DELETE FROM recipe WHERE id = $recipeId"
            writableDatabase.execSQL(sql)
            Toast.makeText(this, getString(R.string.Unfavourited), Toast.LENGTH_SHORT).show()
            onBackPressed()
        }
    }
}
