/*
 * Shows one recipe: onCreate applies the theme, registers the photo picker, reads the extras and
 * binds the views, then loadRecipe shows any cached copy and starts the server fetch, whose reply
 * LoadRecipeCoroutine2 handles. parseRecipe fills the string fields and the shared photos list,
 * and refreshViews and the photo adapter read them, so parsing has to come first. A picked photo
 * goes through uploadPhoto to Storage and then to RecipePhotoUploadListener, which reads id, lang,
 * contentServer and progressBar from this activity.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recipebook.text.formatTitle
import app.recipebook.ui.DialogClickListener2
import app.recipebook.ui.FetchRecipeText
import app.recipebook.ui.FetchUrlText
import app.recipebook.ui.LoadRecipeCoroutine2
import app.recipebook.ui.MultiActionClickListener
import app.recipebook.ui.NavClickListener
import app.recipebook.ui.PhotoItem
import app.recipebook.ui.PhotoListAdapter
import app.recipebook.ui.PrintClickListener
import app.recipebook.ui.RecipePhotoUploadListener
import app.recipebook.ui.RecipeClickListener3
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.ShoppingListAdapter
import app.recipebook.ui.SwitchClickListener
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.storage.FirebaseStorage
import config.PrefsFlags
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * One recipe from the server (recipedetails.php, cached like the other screens): its name, image,
 * time, servings, calories, ingredients and directions, the favourite heart, share, nutrition, unit
 * chart and print, and the users' photos of it.
 */
class DetailActivity : AppCompatActivity() {

    /**
     * Serves two roles here: the page cache, keyed by the full url string, and the favourites,
     * keyed by the numeric recipe id.
     */
    lateinit var database: RecipeDatabase
    lateinit var toolbar: Toolbar
    lateinit var parentLayout: View
    /**
     * Public because RecipePhotoUploadListener hides it when an upload fails.
     */
    lateinit var progressBar: View
    lateinit var detailContent: View
    lateinit var recipeImage: ImageView
    lateinit var recipeNameText: TextView
    lateinit var likeButton: ImageView
    lateinit var durationText: TextView
    lateinit var servingsText: TextView
    lateinit var caloriesText: TextView
    lateinit var nutritionButton: View
    lateinit var shareButton: View
    lateinit var unitChartButton: View
    lateinit var printButton: View
    lateinit var ingredientCountText: TextView
    lateinit var ingredientList: RecyclerView
    lateinit var directionCountText: TextView
    lateinit var directionsText: TextView
    lateinit var addPhotoButton: View
    lateinit var photoList: RecyclerView
    /**
     * Wraps the same photos list that parseRecipe refills, so it only has to be notified.
     */
    lateinit var photoAdapter: PhotoListAdapter
    lateinit var imagePickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>

    var themeMode = 0

    /**
     * These five are set in onCreate before loadRecipe runs; other classes read id, lang and
     * contentServer.
     */
    lateinit var url: String
    lateinit var id: String
    lateinit var lang: String
    lateinit var pageTitle: String
    lateinit var contentServer: String
    /**
     * These stay empty until parseRecipe reads a cached copy or a reply, and a failed parse keeps
     * whatever was set before it.
     */
    var recipename = ""
    var imageurl = ""
    var duration = ""
    var servings = ""
    var calories = ""
    var ingredients = ""
    var directions = ""
    var nutritionalfacts = ""
    /**
     * Cleared and refilled by each parseRecipe call; PhotoListAdapter holds this same instance.
     */
    val photos = ArrayList<PhotoItem>()

    // Holds the page being printed until the print job has taken it (WebViewPrintJob).
    var printWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark.
        val sp = getSharedPreferences("pref", MODE_PRIVATE)
        val themeEditor = sp.edit()
        // Any value other than 0, 1 or 2 leaves themeMode at 0 and gives AppTheme. Example: with
        // theme_selection 0 and the system in night mode, themeMode becomes 1 and DarkTheme is
        // used.
        when (sp.getInt("theme_selection", 0)) {
            0 -> themeMode = if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            1 -> themeMode = 0
            2 -> themeMode = 1
        }
        if (themeMode == 1) {
            // The chosen style id is also stored under "theme", besides being applied.
            themeEditor.putInt("theme", R.style.DarkTheme).apply()
            setTheme(R.style.DarkTheme)
        } else {
            themeEditor.putInt("theme", R.style.AppTheme).apply()
            setTheme(R.style.AppTheme)
        }
        // This runs after setTheme so the layout inflates with the chosen style.
        setContentView(R.layout.activity_detail)

        // The picker has to be registered before the screen starts; a picked image is uploaded.
        imagePickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uploadPhoto(uri)
        }

        // A string template turns a missing extra into the text "null" rather than null. The heart
        // lookup calls toInt on id, so id must be numeric or onCreate throws.
        url = "${intent.getStringExtra("url")}"
        id = "${intent.getStringExtra("id")}"
        lang = "${intent.getStringExtra("lang")}"
        pageTitle = "${intent.getStringExtra("pageTitle")}"
        // This default applies only when PrefsFlags has no content_server_new value.
        contentServer = PrefsFlags.getString("content_server_new", "https://content.example/")
        database = RecipeDatabase(this)

        parentLayout = findViewById(android.R.id.content)
        toolbar = findViewById(R.id.detailToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = pageTitle
        progressBar = findViewById(R.id.detailProgress)
        detailContent = findViewById(R.id.detailContent)
        recipeImage = findViewById(R.id.detailImage)
        recipeNameText = findViewById(R.id.detailName)
        likeButton = findViewById(R.id.detailLike)
        durationText = findViewById(R.id.detailDuration)
        servingsText = findViewById(R.id.detailServings)
        caloriesText = findViewById(R.id.detailCalories)
        nutritionButton = findViewById(R.id.detailNutrition)
        shareButton = findViewById(R.id.detailShare)
        unitChartButton = findViewById(R.id.detailUnitChart)
        printButton = findViewById(R.id.detailPrint)
        ingredientCountText = findViewById(R.id.detailIngredientCount)
        ingredientList = findViewById(R.id.detailIngredients)
        directionCountText = findViewById(R.id.detailDirectionCount)
        directionsText = findViewById(R.id.detailDirections)
        addPhotoButton = findViewById(R.id.detailAddPhoto)
        photoList = findViewById(R.id.detailPhotos)

        // Ingredients scroll vertically and user photos horizontally.
        ingredientList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        photoList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        photoAdapter = PhotoListAdapter(this, this, photos)
        photoList.adapter = photoAdapter
        addPhotoButton.setOnClickListener { showAddPhotoDialog() }

        // The heart shows whether the recipe is saved; a tap adds or removes it.
        likeButton.setImageResource(if (database.favoriteCount(id.toInt()) > 0) R.drawable.favoritefilled else R.drawable.favorite)
        likeButton.setOnClickListener(RecipeClickListener3(this, 0))

        // This runs after every view is bound, because a cached copy makes loadRecipe call
        // refreshViews at once.
        loadRecipe()

        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DetailActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_Detail_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    /**
     * A cached copy is shown at once; the server's reply then only refreshes the cache, or is shown
     * when there was none (LoadRecipeCoroutine2, which also offers the retry).
     */
    fun loadRecipe() {
        // A malformed url leaves pageUrl null, and that null is still handed to the fetch and to
        // LoadRecipeCoroutine2.
        var pageUrl: URL? = null
        try {
            pageUrl = URL(url)
        } catch (e: MalformedURLException) {
        }
        if (database.getCount(url) > 0) {
            progressBar.visibility = View.GONE
            parseRecipe(database.getData(url))
            refreshViews()
        } else {
            progressBar.visibility = View.VISIBLE
        }
        // The fetch runs on the IO dispatcher and its reply is handled on the main one. Both are
        // in lifecycleScope, so they are cancelled when the activity is destroyed.
        val reply = lifecycleScope.async(Dispatchers.IO) { FetchRecipeText(pageUrl).invoke() }
        lifecycleScope.launch(Dispatchers.Main) {
            LoadRecipeCoroutine2(reply, this@DetailActivity, url, pageUrl).run()
        }
    }

    /**
     * Reads the recipe fields from the reply's "data" array and the users' photos from its
     * "userphotos" array. As everywhere in the app, the last entry of an array is not read.
     */
    fun parseRecipe(str: String) {
        // Any missing key, wrong type or bad JSON ends parsing silently. Fields read before the
        // failure keep their new values.
        try {
            val data = JSONObject(str).get("data") as JSONArray
            // Each entry overwrites the same fields, so the last entry read wins. With two entries
            // only index 0 is read; with one entry nothing is read.
            for (i in 0 until data.length() - 1) {
                val item = data.get(i) as JSONObject
                recipename = item.get("name") as String
                imageurl = item.get("imageurl") as String
                directions = item.get("description") as String
                ingredients = item.get("ingradiants") as String
                duration = item.get("tduration") as String
                servings = item.get("servings") as String
                calories = item.get("calories") as String
                nutritionalfacts = item.get("nutritionalfacts") as String
            }
            // Clearing first keeps a refresh from duplicating photos. It runs only if the data
            // loop above did not throw.
            photos.clear()
            val userPhotos = JSONObject(str).get("userphotos") as JSONArray
            for (i in 0 until userPhotos.length() - 1) {
                val item = userPhotos.get(i) as JSONObject
                // Each photo takes its image URL and the name of the user who added it.
                photos.add(PhotoItem(item.get("imageurl") as String, item.get("username") as String))
            }
        } catch (e: Exception) {
        }
    }

    /** Shows the fields read by parseRecipe and joins the recipe's buttons to them. */
    fun refreshViews() {
        detailContent.visibility = View.VISIBLE
        Glide.with(this).load(imageurl).centerCrop().into(recipeImage)
        // This formatted title is also used by the shopping list, the share text and the print
        // job.
        val title = recipename.formatTitle()
        recipeNameText.text = title
        durationText.text = duration
        servingsText.text = servings
        caloriesText.text = calories

        // Steps and ingredients are separated by "<br>"; a trailing separator leaves a blank piece
        // that is dropped.
        var directionsMutable = directions
        // A text with no separator gets one appended, so split always gives at least two pieces.
        // Example: "Boil<br>Serve<br>" splits into Boil, Serve and a blank, and the blank is
        // dropped, giving 2 steps. An empty text gives one blank piece and a count of 1.
        if (!directionsMutable.contains("<br>")) directionsMutable += "<br>"
        val directionList = ArrayList(directionsMutable.split("<br>").map { it.trim() })
        // Only one trailing blank is removed; blank pieces in the middle stay.
        if (directionList.last().isBlank()) directionList.removeAt(directionList.size - 1)
        directionsText.text = directionList.joinToString("\n\n")
        var ingredientsMutable = ingredients
        if (!ingredientsMutable.contains("<br>")) ingredientsMutable += "<br>"
        val ingredientLists = ArrayList(ingredientsMutable.split("<br>").map { it.trim() })
        if (ingredientLists.last().isBlank()) ingredientLists.removeAt(ingredientLists.size - 1)
        // The adapter gets the recipe id and the formatted title together with the trimmed
        // ingredient lines.
        ingredientList.adapter = ShoppingListAdapter(this, this, id, title, ingredientLists)
        ingredientCountText.text = "${ingredientLists.size}\n${getString(R.string.ingredients)}"
        directionCountText.text = "${directionList.size}\n${getString(R.string.steps)}"

        // These pieces are not trimmed. An empty nutritionalfacts gives a single empty entry.
        val nutritionFacts = ArrayList<CharSequence?>(nutritionalfacts.split("<br>"))
        nutritionButton.setOnClickListener(MultiActionClickListener(0, this, nutritionFacts))
        var shareText = "$title\n\n\n${getString(R.string.ingredients)}\n__________\n\n"
        for (element in ingredientLists) shareText = "$shareText$element\n\n"
        shareText = "$shareText\n${getString(R.string.directions)}\n__________\n\n"
        for (element in directionList) shareText = "$shareText$element\n\n"
        // The share text is wrapped in a reference object for SwitchClickListener kind 0.
        val shareRef = Ref.ObjectRef<String>()
        shareRef.element = shareText
        shareButton.setOnClickListener(SwitchClickListener(0, this, shareRef))
        unitChartButton.setOnClickListener(DialogClickListener2(this, 1))
        printButton.setOnClickListener(PrintClickListener(this, title, ingredientLists, directionList))
        // This makes the photo strip re-read the list that parseRecipe refilled.
        photoAdapter.notifyDataSetChanged()
    }

    /** Sends a request whose reply is not needed (the favourite counters on the server). */
    fun requestUrl(requestUrl: String) {
        // The reply is discarded. A malformed address leaves url null, and that null is still
        // passed to FetchUrlText.
        lifecycleScope.launch(Dispatchers.IO) {
            var url: URL? = null
            try {
                url = URL(requestUrl)
            } catch (e: MalformedURLException) {
            }
            FetchUrlText(url).invoke()
        }
    }

    /** Asks before the picker opens; NavClickListener kind 1 asks for a signed-in user first. */
    fun showAddPhotoDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.detail_add_photo))
        // The dialog's Add button hands addPhotoButton to the listener as the clicked view.
        builder.setPositiveButton(getString(R.string.add)) { _, _ -> NavClickListener(this, 1).onClick(addPhotoButton) }
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.show()
    }

    /** Shows one user photo full size (SwitchClickListener kind 2). */
    fun openPhoto(photoUrl: String) {
        SwitchClickListener(2, photoAdapter, photoUrl).onClick(photoList)
    }

    /**
     * Uploads the picked image to img/<uid>/ in Storage; RecipePhotoUploadListener then registers
     * its download URL with the server.
     */
    fun uploadPhoto(uri: Uri?) {
        // A null uri means the picker returned nothing; the progress bar is not shown.
        if (uri == null) return
        progressBar.visibility = View.VISIBLE
        val uid = getSharedPreferences("pref", MODE_PRIVATE).getString("uid", "")
        // The random UUID gives each upload a fresh file name under the user's folder.
        val reference = FirebaseStorage.getInstance().reference.child("img/" + uid + "/" + uid + UUID.randomUUID() + ".jpg")
        try {
            // The whole file is read into memory as is, without compressing it. If the stream
            // can't be opened, !! throws and the catch below handles it.
            val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            // The download URL is requested only after the bytes are stored, and the listener
            // receives that URL task.
            reference.putBytes(bytes)
                .continueWithTask { reference.downloadUrl }
                .addOnCompleteListener(RecipePhotoUploadListener(this))
        } catch (e: Exception) {
            // A read failure only hides the progress bar; no message is shown.
            progressBar.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
