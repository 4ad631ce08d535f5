/*
 * Builds the recipe app's home screen. It picks a light or dark theme from stored preferences and
 * sends first-run users to the language screen. It then lays out three quick cards, a category
 * grid, a row of recommended recipes and a row of story avatars. Category data is cached in
 * RecipeDatabase under its request URL: a cached copy is shown at once, while a fresh copy is
 * fetched on the IO dispatcher and compared on the main thread. parseCategories fills the lists
 * that populateHome gives to the adapters, and populateHome then starts loadStoriesFromServer,
 * whose four story lists are read by the bind methods that fill the shared story viewer.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import config.PrefsFlags
import content.ContentUrls
import app.recipebook.ui.ActionClickListener4
import app.recipebook.ui.ActivityRestartListener
import app.recipebook.ui.DialogClickListener2
import app.recipebook.ui.HomeBannerClickListener
import app.recipebook.ui.HomeButtonClickListener
import app.recipebook.ui.HomeCategoryAdapter
import app.recipebook.ui.HomeMenuClickListener
import app.recipebook.ui.HomeRandomClickListener
import app.recipebook.ui.HomeRecipeAdapter
import app.recipebook.ui.ItemClickListener
import app.recipebook.ui.ItemClickListener2
import app.recipebook.ui.MenuOrCallbackListener
import app.recipebook.ui.MultiClickListener2
import app.recipebook.ui.NavigationClickListener
import app.recipebook.ui.RecipeClickListener3
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.UserPhoto
import app.recipebook.ui.RecipeItem
import app.recipebook.ui.ResultCompleteListener
import app.recipebook.ui.UserRecipe
import app.recipebook.ui.StoryItem
import app.recipebook.ui.ThumbnailInfo
import app.recipebook.ui.VideoClickListener
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import u12b.ueduec.bi
import u12bi.uefi.pk

class HomeActivity : AppCompatActivity() {

    companion object {
        /**
         * Serves as the default for the stored theme_selection, where 0 means follow the system
         * night mode, and as the starting themeMode, where 0 means the light theme.
         */
        const val DEFAULT_THEME_MODE = 0
    }

    /**
     * Image and title views of the three quick cards: populateHome puts the server banner on card
     * 0 and fixed images from the storage base URL on cards 1 and 2.
     */
    lateinit var categoryImage0: ImageView
    lateinit var categoryImage1: ImageView
    lateinit var categoryImage2: ImageView
    lateinit var categoryTitle0: TextView
    lateinit var categoryTitle1: TextView
    lateinit var categoryTitle2: TextView

    /**
     * Filled by parseCategories from the response's data array and cleared at the start of each
     * parse; populateHome passes this same list to HomeCategoryAdapter.
     */
    private val categories = ArrayList<ThumbnailInfo>()
    lateinit var language: String
    lateinit var region: String
    /**
     * Filled from the personaldata array and shown in the horizontal recommended row through
     * HomeRecipeAdapter.
     */
    private val recipes = ArrayList<RecipeItem>()

    lateinit var homeRecycler: RecyclerView
    lateinit var recipeRecommendRecycler: RecyclerView
    lateinit var toolbar: Toolbar
    lateinit var recommendHeading: TextView
    lateinit var recommendMore: TextView

    lateinit var contentContainer: LinearLayout
    lateinit var progressBar: LinearProgressIndicator
    lateinit var card0: CardView
    lateinit var card1: CardView

    lateinit var bottomNavigationView: BottomNavigationView

    /**
     * storyImage1 shows the user's own photo; storyImage2 to storyImage5 show kitchen stories,
     * video feed, user photos and user recipes, in that order, as loadStoriesFromServer wires
     * them.
     */
    lateinit var storyImage1: ImageView
    lateinit var storyImage2: ImageView
    lateinit var storyImage3: ImageView
    lateinit var storyImage4: ImageView
    lateinit var storyImage5: ImageView

    lateinit var viewleft: View
    lateinit var viewright: View

    /**
     * Views of the story viewer that the bind methods fill. onCreate does not assign them, so they
     * must be set before any bind call or the lateinit access throws.
     */
    lateinit var autherName: TextView
    lateinit var videoTitle: TextView

    lateinit var autherImage: ImageView
    lateinit var videoImage: ImageView
    lateinit var videoOverlay: ImageView
    lateinit var watchVideoButton: Button

    var videoFeedPosition: Int = 0
    var kitchenStoryPosition: Int = 0
    var photoPosition: Int = 0
    var recipePosition: Int = 0
    /**
     * 0 selects the light theme and 1 the dark theme; onCreate computes it before calling
     * setTheme.
     */
    var themeMode: Int = DEFAULT_THEME_MODE
    lateinit var photoUrl: String
    lateinit var settingsButton: ImageView
    lateinit var searchButton: ImageView
    lateinit var removeAdsButton: ImageView
    lateinit var aiFab: FloatingActionButton

    @JvmField val videoFeedStories = ArrayList<StoryItem>()
    val kitchenStories = ArrayList<StoryItem>()
    val userPhotos = ArrayList<UserPhoto>()
    val userRecipes = ArrayList<UserRecipe>()

    /**
     * Read from the content_server_new flag. Both request URLs start with it, and so does the
     * default user photo path that onCreate compares against.
     */
    lateinit var contentServerUrl: String
    /**
     * parseCategories sets the banner fields and populateHome reads them; they stay empty if
     * parsing fails before reaching the banner.
     */
    var bannerImageUrl: String = ""
    var bannerTitle: String = ""
    lateinit var database: RecipeDatabase
    /**
     * Sent as the userid parameter in both the category request and the story request.
     */
    lateinit var androidId: String

    /**
     * The order matters here: the theme is applied before setContentView, so the layout inflates
     * with it. The toolbar, action buttons and bottom navigation that onResume uses are bound
     * before the first-run return.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        pk.process(this)
        bi.b(this)
        super.onCreate(savedInstanceState)

        val sharedPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 1 forces light, 2 forces dark, and 0 (also the default) follows the system. Any other
        // value matches no branch, leaves themeMode at 0 and writes no theme key.
        val themeSelection = sharedPrefs.getInt("theme_selection", DEFAULT_THEME_MODE)
        language = sharedPrefs.getString("lang", "").toString()
        region = sharedPrefs.getString("region", "").toString()
        photoUrl = sharedPrefs.getString("photourl", "").toString()
        sharedPrefs.getInt("firstinstall", 0)
        // Defaults to 2 when unset, so a fresh install subscribes to the notification topic below.
        val notification = sharedPrefs.getInt("notification2", 2)

        // Opens the same pref file as sharedPrefs. Its editor is written by the theme branches and
        // is also handed to ResultCompleteListener.
        val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val themeEditor = prefs.edit()
        contentServerUrl = PrefsFlags.getString(
            "content_server_new",
            "https://content.example/"
        )

        // Each branch stores the chosen style resource under theme with a synchronous commit, so
        // the value is on disk before this method continues.
        when (themeSelection) {
            1 -> {
                themeEditor.putInt("theme", R.style.AppTheme_Light)
                themeEditor.commit()
                themeMode = 0
            }

            2 -> {
                themeEditor.putInt("theme", R.style.AppTheme_Dark)
                themeEditor.commit()
                themeMode = 1
            }

            0 -> {
                // Masks the night bits of uiMode: a device in dark mode yields UI_MODE_NIGHT_YES
                // and the dark theme, while both NO and UNDEFINED give light.
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        themeEditor.putInt("theme", R.style.AppTheme_Dark)
                        themeEditor.commit()
                        themeMode = 1
                    }

                    Configuration.UI_MODE_NIGHT_NO -> {
                        themeEditor.putInt("theme", R.style.AppTheme_Light)
                        themeEditor.commit()
                        themeMode = 0
                    }

                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        themeEditor.putInt("theme", R.style.AppTheme_Light)
                        themeEditor.commit()
                        themeMode = 0
                    }
                }
            }
        }

        // Must come before setContentView, or the views inflate with the manifest theme instead.
        if (themeMode == 1) {
            setTheme(R.style.AppTheme_Dark)
        } else {
            setTheme(R.style.AppTheme_Light)
        }

        setContentView(R.layout.home_main)
        PrefsFlags.logEvent("main_screen")

        val rootView = findViewById<View>(android.R.id.content)

        findViewById<AppBarLayout>(R.id.home_appbar)
        toolbar = findViewById(R.id.home_toolbar)
        settingsButton = findViewById(R.id.home_settings_button)
        searchButton = findViewById(R.id.home_search_button)
        removeAdsButton = findViewById(R.id.home_removeads_button)
        aiFab = findViewById(R.id.home_add_button)

        setSupportActionBar(toolbar)

        // Bottom navigation
        bottomNavigationView = findViewById(R.id.home_bottom_navigation)
        bottomNavigationView.setOnItemSelectedListener(MenuOrCallbackListener(this, 0))
        // First run: the language screen, then the intro slides, which store welcome_done.
        if (sharedPrefs.getInt("welcome_done", 0) == 0) {
            // Redirects before any content view, cache read or network request is set up, and
            // finish plus return stop the rest of onCreate.
            startActivity(Intent(this, LanguageActivity::class.java))
            finish()
            return
        }

        // Progress and content
        progressBar = findViewById(R.id.home_progress_bar)
        card0 = findViewById(R.id.home_quick_card_0)
        categoryImage0 = findViewById(R.id.home_quick_image_0)
        categoryTitle0 = findViewById(R.id.home_quick_title_0)
        card1 = findViewById(R.id.home_quick_card_1)
        categoryImage1 = findViewById(R.id.home_quick_image_1)
        categoryTitle1 = findViewById(R.id.home_quick_title_1)
        findViewById<CardView>(R.id.home_quick_card_2).setOnClickListener(NavigationClickListener(this, 1))
        categoryImage2 = findViewById(R.id.home_quick_image_2)
        categoryTitle2 = findViewById(R.id.home_quick_title_2)
        homeRecycler = findViewById(R.id.home_category_recycler)

        storyImage1 = findViewById(R.id.home_story_avatar_0)
        storyImage2 = findViewById(R.id.home_story_avatar_1)
        storyImage3 = findViewById(R.id.home_story_avatar_2)
        storyImage4 = findViewById(R.id.home_story_avatar_3)
        storyImage5 = findViewById(R.id.home_story_avatar_4)

        recommendHeading = findViewById(R.id.home_recommend_header)
        recommendMore = findViewById(R.id.home_recommend_more)
        recipeRecommendRecycler = findViewById(R.id.home_recipe_recycler)
        contentContainer = findViewById(R.id.home_content_layout)

        database = RecipeDatabase(this)

        // Handle notification
        try {
            intent.getStringExtra("notificationContent")!!
        } catch (e: Exception) {
        }

        // The topic name is recipe_ plus the stored language: for example, en gives recipe_en, and
        // an empty language gives recipe_.
        if (notification == 2) {
            val topicName = "recipe_$language"
            FirebaseMessaging.getInstance()
                .subscribeToTopic(topicName)
                .addOnCompleteListener(ResultCompleteListener(this, themeEditor, 0))
        }

        aiFab.setOnClickListener(HomeButtonClickListener(this, 0))

        androidId = Settings.Secure.getString(contentResolver, "android_id")
        // The full request URL doubles as the cache key in RecipeDatabase, so a change in
        // language, region or server starts a new cache entry instead of replacing the old one.
        val url =
            contentServerUrl + getString(R.string.commoncodes) + "/categories.php?userid=" +
                    androidId + "&appname=" +
                    getString(R.string.appname) + "&lang=" +
                    language + "&region=" +
                    region + "&catname=" +
                    getString(R.string.maincat) + "&appvideos=" +
                    getString(R.string.folderpath)

        // Instant load from cache
        if (database.getCount(url) > 0) {
            // Cache hit: content appears before the network answers, and the fetch below only
            // refreshes the stored copy.
            parseCategories(database.getData(url))
            populateHome()
        } else {
            // Cache miss: the progress bar replaces the content until the fetch succeeds.
            progressBar.visibility = View.VISIBLE
            contentContainer.visibility = View.GONE
        }

        // Fetch data from server
        val urlarg: URL? = try {
            // A malformed URL becomes null here, which the fetch turns into a null result and so
            // into the failure branch.
            URL(url)
        } catch (e: MalformedURLException) {
            null
        }
        // The deferred's type is Any?: it holds the body string, null when there is no URL, or
        // Unit on an IOException. Only a real body can contain the quoted data key, since null and
        // Unit print as null and kotlin.Unit.
        val deffered = lifecycleScope.async(Dispatchers.IO) {
            try {
                return@async if (urlarg != null) String(urlarg.readBytes(), Charsets.UTF_8) else null
            } catch (e: IOException) {
                return@async Unit
            }
        }
        // Runs on the main thread. Awaiting the same completed Deferred again returns the same
        // value, so the later awaits do not fetch again.
        lifecycleScope.launch(Dispatchers.Main) {
            val result = deffered.await()
            if (result.toString().contains("\"data\"")) {
                progressBar.visibility = View.GONE
                contentContainer.visibility = View.VISIBLE
                // Re-reads the count so that the compare path and the first-load path exclude each
                // other, and populateHome runs in only one of them.
                val count = database.getCount(url)
                if (count > 0) {
                    // Compare cache with fresh data
                    val cachedData = database.getData(url)
                    val freshData = deffered.await()
                    // A changed response is stored but not parsed again: the screen keeps showing
                    // the cached content, and the snackbar offers the refresh action.
                    if (freshData.toString() != cachedData) {
                        database.updateData(url, deffered.await().toString())
                        val snackbar = Snackbar.make(
                            rootView,
                            getString(R.string.fresh_data),
                            Snackbar.LENGTH_SHORT
                        )
                        snackbar.setAction(
                            getString(R.string.refresh),
                            RecipeClickListener3(this@HomeActivity, 2)
                        )
                        snackbar.show()
                    }
                } else if (count == 0) {
                    // First load: the response is parsed and shown, then stored, so the next
                    // launch takes the cache path.
                    val allData = deffered.await()
                    parseCategories(allData.toString())
                    populateHome()
                    database.insertData(url, deffered.await().toString())
                }
            } else {
                // The error dialog appears only when nothing is cached; with a cache, the cached
                // screen stays and the failed fetch goes unreported.
                if (database.getCount(url) == 0) {
                    val alertBuilder = AlertDialog.Builder(this@HomeActivity)
                    alertBuilder.setMessage(getString(R.string.internet_connection))
                    alertBuilder.setPositiveButton(
                        getString(R.string.okay),
                        ActivityRestartListener(this@HomeActivity, 0)
                    )
                    alertBuilder.show()
                }
            }
        }

        settingsButton.setOnClickListener(DialogClickListener2(this, 3))
        searchButton.setOnClickListener(NavigationClickListener(this, 1))
        removeAdsButton.setOnClickListener(HomeMenuClickListener(this, 1))

        // Falls back to the bundled avatar when the stored photo URL is empty or equals
        // contentServerUrl plus images/default.jpg.
        if (photoUrl.equals("$contentServerUrl" + "images/default.jpg") || photoUrl.equals("")) {
            Glide.with(this).load(R.drawable.default_user)
                .centerCrop().into(storyImage1)
        } else {
            Glide.with(this).load(photoUrl)
                .centerCrop().into(storyImage1)
        }
    }

    /**
     * Checks the home item again on every return to this screen, and reads the premium state each
     * time, so the remove-ads button reflects changes made while another screen was in front.
     */
    public override fun onResume() {
        super.onResume()
        val navMenu = bottomNavigationView.menu
        navMenu.findItem(R.id.menu_home).isChecked = true
        val isPremium = PrefsFlags.isPremium()
        removeAdsButton.visibility = if (isPremium) View.GONE else View.VISIBLE
    }

    /**
     * Every lookup is a cast, so a missing key or a value of another type throws, and the catch
     * ends parsing silently, keeping whatever was added before the failure. The data, banner and
     * personaldata arrays must all exist before any item is read.
     */
    fun parseCategories(jsonData: String) {
        categories.clear()
        try {
            val rootObj = JSONObject(jsonData)
            val categoryArray = rootObj.get("data") as JSONArray
            val bannerArray = rootObj.get("banner") as JSONArray
            val personalArray = rootObj.get("personaldata") as JSONArray
            val banner = bannerArray.get(0) as JSONObject
            bannerImageUrl = banner.get("img") as String
            // Replaces the last four characters with 1.webp: for example, img/pasta.jpg becomes
            // img/pasta1.webp. A value shorter than four characters throws and ends the parse.
            bannerImageUrl = bannerImageUrl.substring(0, bannerImageUrl.length - 4) + "1.webp"
            banner.get("idstring") as String
            bannerTitle = banner.get("title") as String

            val categorySize = categoryArray.length() - 1
            for (i in 0..categorySize - 1) {
                val catObj = categoryArray.get(i) as JSONObject
                val category = ThumbnailInfo(
                    catObj.get("source") as String,
                    catObj.get("qsource") as String,
                    catObj.get("lang") as String
                )
                categories.add(category)
            }
            val personalSize = personalArray.length() - 1
            for (i in 0..personalSize - 1) {
                val personalObj = personalArray.get(i) as JSONObject
                // duration is cast to String like the other fields, so a JSON number there throws
                // a ClassCastException and ends the parse.
                val personalItem = RecipeItem(
                    personalObj.get("source") as String,
                    personalObj.get("qsource") as String,
                    personalObj.get("lang") as String,
                    personalObj.get("duration") as String
                )
                recipes.add(personalItem)
            }
        } catch (e: Exception) {
        }
    }

    // function to fetch stories data object
   fun loadStoriesFromServer(urlarg: String) {
        // Uses the same fetch pattern as onCreate: the deferred yields the body, null for a
        // malformed URL, or Unit on an IOException. Only a body containing the quoted
        // kitchenstories key is parsed, and nothing here is cached.
        val url: URL? = try {
            URL(urlarg)
        } catch (e: MalformedURLException) {
            null
        }
        val storyData = lifecycleScope.async(Dispatchers.IO) {
            try {
                if (url != null) String(url.readBytes(), Charsets.UTF_8) else null
            } catch (e: IOException) {
                Unit
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            val data = storyData.await()
            if (data.toString().contains("\"kitchenstories\"")) {
                val story = storyData.await()
                val storyObj = story.toString()
                try {
                    // All four arrays must be present before any item is read. A missing array, or
                    // a field of another type, throws, and the catch drops the rest of the parse
                    // while keeping the items already added.
                    val rootObj = JSONObject(storyObj)
                    // story arrays
                    val videofeedArray = rootObj.get("videofeed") as JSONArray
                    val kitchenstoriesArray = rootObj.get("kitchenstories") as JSONArray
                    val userphotosArray = rootObj.get("userphotos") as JSONArray
                    val userrecipesArray = rootObj.get("userrecipes") as JSONArray
                    //videos object parsing
                    val videofeedSize = videofeedArray.length() - 1
                    for (i in 0..videofeedSize - 1) {
                        val videofeedObj = videofeedArray.get(i) as JSONObject
                        val videofeed = StoryItem(
                            videofeedObj.get("storyurl") as String,
                            videofeedObj.get("storyimgurl") as String,
                            videofeedObj.get("storytitle") as String,
                            videofeedObj.get("storydesc") as String,
                            videofeedObj.get("auther") as String,
                            videofeedObj.get("autherimg") as String
                        )
                        videoFeedStories.add(videofeed)
                    }
                    //kitchen stories parsing
                    val kitchenstoriesSize = kitchenstoriesArray.length() - 1
                    for (i in 0..kitchenstoriesSize - 1) {
                        val storyObj = kitchenstoriesArray.get(i) as JSONObject
                        var story = StoryItem(
                            storyObj.get("storyurl") as String,
                            storyObj.get("storyimgurl") as String,
                            storyObj.get("storytitle") as String,
                            storyObj.get("storydesc") as String,
                            storyObj.get("auther") as String,
                            storyObj.get("autherimg") as String
                        )
                        kitchenStories.add(story)
                    }
                    //photos object parsing
                    val userphotosSize = userphotosArray.length() - 1
                    for (i in 0..userphotosSize - 1) {
                        val storyObj = userphotosArray.get(i) as JSONObject
                        // UserPhoto fields are reused: link holds the image URL, category the
                        // username and notes the poster's photo. bindUserPhoto and the seen check
                        // read them with those meanings.
                        var recipe = UserPhoto()
                        recipe.title = storyObj.get("recipeid") as String
                        recipe.link = storyObj.get("imageurl") as String
                        recipe.category = storyObj.get("username") as String
                        recipe.notes = storyObj.get("userphoto") as String
                        userPhotos.add(recipe)
                    }
                    //user recipes parsing
                    val userrecipesSize = userrecipesArray.length() - 1
                    for (i in 0..userrecipesSize - 1) {
                        val frameObj = userrecipesArray.get(i) as JSONObject
                        // UserRecipe fields are reused: url holds the username, author the
                        // poster's photo URL and date the image URL, as bindUserRecipe reads them.
                        val recipe = UserRecipe()
                        recipe.id = frameObj.get("id") as String
                        recipe.name = frameObj.get("name") as String
                        recipe.url = frameObj.get("username") as String
                        recipe.author = frameObj.get("photourl") as String
                        recipe.date = frameObj.get("imageurl") as String
                        userRecipes.add(recipe)
                    }
                } catch (e: Exception) {
                }
                try {
                    // The avatar images come from the ContentUrls base, not from the response. The
                    // first match of literal %20 in appname is removed, so My%20Recipes becomes
                    // MyRecipes, and storyImage2 to storyImage5 load MyRecipes1.webp to
                    // MyRecipes4.webp.
                    val slashApp = getString(R.string.appname)
                    val APP: Pattern = Pattern.compile("%20")
                    val appname = APP.matcher(slashApp).replaceAll("")
                    Glide.with(this@HomeActivity).load(ContentUrls.getBaseUrl() + "images/stories/" + appname + "1.webp")
                        .centerCrop().into(storyImage2)
                    Glide.with(this@HomeActivity).load(ContentUrls.getBaseUrl() + "images/stories/" + appname + "2.webp")
                        .centerCrop().into(storyImage3)
                    Glide.with(this@HomeActivity).load(ContentUrls.getBaseUrl() + "images/stories/" + appname + "3.webp")
                        .centerCrop().into(storyImage4)
                    Glide.with(this@HomeActivity).load(ContentUrls.getBaseUrl() + "images/stories/" + appname + "4.webp")
                        .centerCrop().into(storyImage5)

                    //background for story seen
                    var prefs = this@HomeActivity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                    val kitchenstoryseen = prefs.getString("kitchenstoryseen", "").toString()
                    val videofeedseen = prefs.getString("videofeedseen", "").toString()
                    val userphotosseen = prefs.getString("userphotosseen", "").toString()
                    val userrecipessseen = prefs.getString("recipestoryseen", "").toString()
                    // A seen border means the stored value equals the first item's key: storyUrl
                    // for the two story lists, link for photos and id for recipes. An empty list
                    // makes get(0) throw, and the catch then skips the remaining checks, the click
                    // listeners and the visibility changes.
                    if (kitchenstoryseen == kitchenStories.get(0).storyUrl) {
                        storyImage2.setBackgroundResource(R.drawable.story_seen_border)
                    }
                    if (videofeedseen == videoFeedStories.get(0).storyUrl) {
                        storyImage3.setBackgroundResource(R.drawable.story_seen_border)
                    }
                    if (userphotosseen == userPhotos.get(0).link) {
                        storyImage4.setBackgroundResource(R.drawable.story_seen_border)
                    }
                    if (userrecipessseen == userRecipes.get(0).id) {
                        storyImage5.setBackgroundResource(R.drawable.story_seen_border)
                    }

                    // Each avatar gets its own listener type and integer selector: kitchen
                    // stories, video feed, user photos and user recipes, in that order.
                    storyImage2.setOnClickListener(HomeMenuClickListener(this@HomeActivity, 0))
                    storyImage3.setOnClickListener(ActionClickListener4(this@HomeActivity, 1))
                    storyImage4.setOnClickListener(HomeBannerClickListener(this@HomeActivity, 0))
                    storyImage5.setOnClickListener(HomeRandomClickListener(this@HomeActivity, 0))

                    // Avatars become visible only after their listeners are set, so a visible
                    // avatar always has a click handler.
                    storyImage2.setVisibility(View.VISIBLE)
                    storyImage3.setVisibility(View.VISIBLE)
                    storyImage4.setVisibility(View.VISIBLE)
                    storyImage5.setVisibility(View.VISIBLE)
                } catch(e:Exception){
                }
            }
        }
    }

    /**
     * Fills the shared viewer from kitchenStories at the given index; the index must lie within
     * the list or get throws. The watch button's ItemClickListener carries the same index.
     */
    fun bindKitchenStory(kitchenStoryCount: Int) {
        Glide.with(this@HomeActivity).load(kitchenStories.get(kitchenStoryCount).channelImageUrl)
            .centerCrop().into(autherImage)
        autherName.text = kitchenStories.get(kitchenStoryCount).channelName
        Glide.with(this@HomeActivity).load(kitchenStories.get(kitchenStoryCount).storyImageUrl).centerCrop().into(
            videoImage
        )
        videoTitle.text = kitchenStories.get(kitchenStoryCount).title
        watchVideoButton.setOnClickListener(ItemClickListener(kitchenStoryCount, 0, this))
    }

    /**
     * Same pattern as bindKitchenStory but reads videoFeedStories; the watch button gets a
     * VideoClickListener with the index.
     */
    fun bindVideoFeed(videoFeedStoryCount: Int) {

        Glide.with(this@HomeActivity).load(videoFeedStories.get(videoFeedStoryCount).channelImageUrl)
            .centerCrop().into(autherImage)
        autherName.text = videoFeedStories.get(videoFeedStoryCount).channelName
        Glide.with(this@HomeActivity).load(videoFeedStories.get(videoFeedStoryCount).storyImageUrl).centerCrop().into(
            videoImage
        )
        videoTitle.text = videoFeedStories.get(videoFeedStoryCount).title
        watchVideoButton.setOnClickListener(VideoClickListener(this,videoFeedStoryCount))
    }

    /**
     * Reads the reused UserPhoto fields at the given index, which must lie within userPhotos; the
     * watch button gets ItemClickListener2 with the index.
     */
    fun bindUserPhoto(userPhotoCount: Int) {

        Glide.with(this@HomeActivity).load(userPhotos.get(userPhotoCount).notes)
            .centerCrop().into(autherImage)
        autherName.text = userPhotos.get(userPhotoCount).category
        Glide.with(this@HomeActivity).load(userPhotos.get(userPhotoCount).link).centerCrop().into(
            videoImage
        )
        watchVideoButton.setOnClickListener(ItemClickListener2(userPhotoCount, 0,this))
    }

    /**
     * Reads the reused UserRecipe fields at the given index, which must lie within userRecipes;
     * the watch button gets MultiClickListener2 with the index.
     */
    fun bindUserRecipe(userRecipeCount: Int) {

        Glide.with(this@HomeActivity).load(userRecipes.get(userRecipeCount).author)
            .centerCrop().into(autherImage)
        autherName.text = userRecipes.get(userRecipeCount).url
        Glide.with(this@HomeActivity).load(userRecipes.get(userRecipeCount).date).centerCrop().into(
            videoImage
        )
        videoTitle.text = userRecipes.get(userRecipeCount).name
        watchVideoButton.setOnClickListener(MultiClickListener2(userRecipeCount, 0,this))
    }

    /**
     * Binds the parsed data to the views, so it must run after parseCategories; each of its two
     * callers in onCreate does so. It ends by starting the story fetch, so stories load only once
     * the category data is on screen.
     */
    fun populateHome() {
        Glide.with(this).load(bannerImageUrl).centerCrop().into(categoryImage0)
        categoryTitle0.text = bannerTitle
        // The image URL is the storage_base_url flag plus /assets/topimages/, the appname string
        // as it is (unlike the story avatars, %20 is not removed), and 2.webp or 3.webp.
        Glide.with(this).load(
            PrefsFlags.getString(
                "storage_base_url",
                "https://images.example"
            ) + "/assets/" + "topimages/" + getString(R.string.appname) + "2.webp"
        ).centerCrop().into(categoryImage1)
        categoryTitle1.text = getString(R.string.category)
        Glide.with(this).load(
            PrefsFlags.getString(
                "storage_base_url",
                "https://images.example"
            ) + "/assets/" + "topimages/" + getString(R.string.appname) + "3.webp"
        ).centerCrop().into(categoryImage2)
        categoryTitle2.text = getString(R.string.search)
        card0.setOnClickListener(HomeBannerClickListener(this, 1))
        card1.setOnClickListener(HomeRandomClickListener(this, 1))

        // The recommended block has its own try, so a failure there still lets the category grid
        // and the story fetch below run.
        try {
            val value = TypedValue()
            // The accent colour is resolved from the theme set in onCreate, so the heading's
            // second line follows light or dark. value.data is the colour integer placed in the
            // font tag.
            this.theme.resolveAttribute(R.attr.colorAccent, value, true)
            val accentColor = value.data
            recommendHeading.text = HtmlCompat.fromHtml(
                getString(R.string.recommendedvideos) + "<br><font color='" + accentColor + "'><small>" + getString(
                    R.string.new_daily_recipes
                ) + "</small></font>", 0
            )
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recipeRecommendRecycler.setLayoutManager(layoutManager)
            val recipeAdapter = HomeRecipeAdapter(
                this,
                this,
                recipes
            )
            recipeRecommendRecycler.setAdapter(recipeAdapter)
            recommendMore.setOnClickListener(HomeButtonClickListener(this, 1))
        } catch (e: Exception) {
        }

        // The column count comes from a resource integer, so it can differ between configurations.
        val gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_column_count))
        homeRecycler.setLayoutManager(gridLayoutManager)
        val homeAdapter = HomeCategoryAdapter(
            this,
            this,
            categories
        )
        homeRecycler.setAdapter(homeAdapter)
        storyImage1.setOnClickListener(NavigationClickListener(this, 0))

        try {
            // The story request uses the same query parameters as the category request, but asks
            // for storyviewdata.php instead of categories.php.
            val storyUrl = contentServerUrl + getString(R.string.commoncodes) + "/storyviewdata.php?userid=" + androidId + "&appname=" + getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getString(R.string.maincat) + "&appvideos=" + getString(R.string.folderpath)
            loadStoriesFromServer(storyUrl)
        } catch(e:Exception) {
        }
    }
}
