/*
 * Collects a user's own recipe, new or being edited, and sends it to the content server. onCreate
 * picks the theme, binds the form, fills it from the extras when an "id" arrives and wires the
 * photo picker, the steps dialog and the create button. A picked photo is compressed, stored in
 * Firebase Storage under the user's uid, and its download URL is handed on. The submit listener
 * reads the form and the step inputs, builds the request URL and calls sendRequest, which opens
 * the recipe list on "success" or re-enables the button.
 */
package com.dalnetra.library

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.recipebook.ui.ActionClickListener4
import app.recipebook.ui.DispatchClickListener
import app.recipebook.ui.ImageUploadListener
import app.recipebook.ui.SubmitRecipeClickListener
import com.bumptech.glide.Glide
import com.google.android.gms.common.internal.Preconditions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import config.PrefsFlags
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The form for a new recipe of the user's own, or for editing one (the "id" extra with the loaded
 * values): name, photo (picked and uploaded, or a typed image URL), servings, time, calories,
 * categories, ingredients, directions and the eight nutrition values of the steps dialog.
 */
class AddMyRecipeActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var editRecipeName: EditText
    lateinit var editServings: EditText
    lateinit var editDuration: EditText
    lateinit var editCalories: EditText
    lateinit var editEnglishTags: EditText
    lateinit var editIngredients: EditText
    lateinit var editDirections: EditText
    lateinit var editUrl: EditText
    lateinit var orText: View
    lateinit var createButton: View
    /**
     * Read by other classes through recipeImage(), which keeps the field itself private.
     */
    private lateinit var recipeImageView: ImageView
    private lateinit var uploadProgressView: View
    /**
     * Built once in onCreate, so values typed into the eight steps stay in place between openings
     * until the screen is gone.
     */
    private lateinit var stepsDialog: Dialog
    lateinit var pickMediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    var selectedFileUri: Uri? = null
    /**
     * Holds the existing image on an edit; stays empty on a new recipe until a URL is set.
     */
    var imageUrl = ""
    /**
     * Empty means a new recipe; any other value is the recipe being edited.
     */
    var recipeId = ""
    lateinit var contentServer: String

    // The eight values of the steps dialog joined by "<br>", "-" for an empty one; none entered
    // yet for a new recipe.
    @JvmField var nutritionFacts = "-<br>-<br>-<br>-<br>-<br>-<br>-<br>-"
    /**
     * 1 selects the dark style and 0 the light one in setTheme.
     */
    var themeMode = 0

    fun recipeImage(): ImageView = recipeImageView
    fun uploadProgress(): View = uploadProgressView
    /**
     * The step fields belong to the dialog's layout, so they are looked up in the dialog and not
     * in the activity's own views.
     */
    fun step1Input(): EditText = stepsDialog.findViewById(R.id.step1)
    fun step2Input(): EditText = stepsDialog.findViewById(R.id.step2)
    fun step3Input(): EditText = stepsDialog.findViewById(R.id.step3)
    fun step4Input(): EditText = stepsDialog.findViewById(R.id.step4)
    fun step5Input(): EditText = stepsDialog.findViewById(R.id.step5)
    fun step6Input(): EditText = stepsDialog.findViewById(R.id.step6)
    fun step7Input(): EditText = stepsDialog.findViewById(R.id.step7)
    fun step8Input(): EditText = stepsDialog.findViewById(R.id.step8)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light and 2 forces dark.
        themeMode = when (sp.getInt("theme_selection", 0)) {
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            2 -> 1
            else -> 0
        }
        // setTheme runs before setContentView so the inflated views take the chosen style.
        setTheme(if (themeMode == 1) R.style.DarkTheme else R.style.AppTheme)
        setContentView(R.layout.activity_add_my_recipe)
        toolbar = findViewById(R.id.addRecipeToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        editRecipeName = findViewById(R.id.editRecipeName)
        editServings = findViewById(R.id.editServings)
        editDuration = findViewById(R.id.editDuration)
        editCalories = findViewById(R.id.editCalories)
        editEnglishTags = findViewById(R.id.editEnglishTags)
        editIngredients = findViewById(R.id.editIngredients)
        editDirections = findViewById(R.id.editDirections)
        editUrl = findViewById(R.id.editUrl)
        orText = findViewById(R.id.orText)
        createButton = findViewById(R.id.createButton)
        recipeImageView = findViewById(R.id.addRecipeImage)
        uploadProgressView = findViewById(R.id.uploadProgress)
        contentServer = PrefsFlags.getString("content_server_new", "https://content-server.example/")

        stepsDialog = Dialog(this)
        stepsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        stepsDialog.setContentView(R.layout.dialog_eight_steps)
        // Done only closes the dialog; the typed values stay in its fields for whatever reads them
        // later.
        stepsDialog.findViewById<View>(R.id.stepsDone).setOnClickListener { stepsDialog.dismiss() }
        findViewById<View>(R.id.stepsButton).setOnClickListener(DispatchClickListener(0, this, stepsDialog))

        // The Activity Result API needs the launcher registered while the activity is being
        // created, not when the picker button is tapped; a cancelled pick delivers a null uri.
        pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uploadPickedImage(uri)
        }
        findViewById<View>(R.id.pickImageButton).setOnClickListener(ActionClickListener4(this, 0))

        // An edit brings the recipe's id and the values its detail screen loaded.
        recipeId = intent.getStringExtra("id") ?: ""
        if (recipeId != "") {
            editRecipeName.setText(intent.getStringExtra("recipename"))
            editServings.setText(intent.getStringExtra("servings"))
            editDuration.setText(intent.getStringExtra("duration"))
            editCalories.setText(intent.getStringExtra("calories"))
            editEnglishTags.setText(intent.getStringExtra("categories"))
            // Stored text marks line breaks with "<br>", so "1 egg<br>2 cups flour" shows as two
            // lines in the field.
            editIngredients.setText("${intent.getStringExtra("ingredients")}".replace("<br>", "\n"))
            editDirections.setText("${intent.getStringExtra("directions")}".replace("<br>", "\n"))
            // With no nutrition extra, the default of eight dashes stays in place.
            nutritionFacts = intent.getStringExtra("nutritionalfacts") ?: nutritionFacts
            imageUrl = intent.getStringExtra("imageurl") ?: ""
            // An edit already has an image, so the view is made visible to show it.
            recipeImageView.visibility = View.VISIBLE
            Glide.with(this).load(imageUrl).centerCrop().into(recipeImageView)
        }

        // The profile values are read from "pref" once here, so a sign-in made after the screen
        // opened reaches this listener only when the screen is created again.
        createButton.setOnClickListener(
            SubmitRecipeClickListener(
                this,
                sp.getString("email", "").toString(),
                sp.getString("displayname", "").toString(),
                sp.getString("photourl", "").toString(),
                sp.getString("lang", "").toString()
            )
        )

        // Analytics errors are swallowed so the form still opens.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddMyRecipeActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_Add_Recipe_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    fun uploadPickedImage(uri: Uri?) {
        if (uri != null) {
            selectedFileUri = uri
            // The progress shows for the time of the upload; the catch below hides it again when
            // the image cannot be prepared.
            uploadProgress().setVisibility(View.VISIBLE)

            val storage = FirebaseStorage.getInstance().reference
            // The path needs a signed-in user: for uid "abc" the file is img/abc/abc<random
            // UUID>.jpg, a new name for each pick, so earlier uploads are not overwritten.
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            val reference = storage.child("img/" + uid + "/" + uid + UUID.randomUUID() + ".jpg")

            try {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedFileUri)
                val baos = ByteArrayOutputStream()
                // The picked image is re-encoded as JPEG at quality 70, whatever its original
                // format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)
                val data = baos.toByteArray()

                Preconditions.checkArgument(data != null, "bytes cannot be null")
                // Once stored, the file's download URL goes to ImageUploadListener.
                reference.putBytes(data).continueWithTask { reference.downloadUrl }
                    .addOnCompleteListener(ImageUploadListener(this))
            } catch (e: java.lang.Exception) {
                // The upload is skipped when the image can't be read or compressed
                uploadProgress().setVisibility(View.GONE)
                Toast.makeText(this, getString(R.string.tryagain), Toast.LENGTH_SHORT).show()
            }
        } else {
            // The picker was closed without a choice; the form keeps its current image.
            Log.d("PhotoPicker", "No media selected")
        }
    }

    /**
     * Sends the add or update request; the server answers "success" when the recipe was stored,
     * and the user's recipe list opens.
     */
    fun sendRequest(urlString: String) {
        // A malformed address leaves url null, so the read below yields null and the reply counts
        // as a failure.
        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }
        // Yields the page text, null without a URL, or Unit when reading fails
        val result = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // toString turns null into "null" and Unit into "kotlin.Unit"; neither contains
            // "success", so a bad URL or a failed read both take the error branch.
            if (result.await().toString().contains("success")) {
                Toast.makeText(this@AddMyRecipeActivity, getString(R.string.success), Toast.LENGTH_SHORT).show()
                // finish comes first so the form leaves the back stack and Back from the recipe
                // list does not return to it.
                finish()
                startActivity(Intent(this@AddMyRecipeActivity, MyRecipesGridActivity::class.java))
            } else {
                // The button was disabled for the request; it works again for a retry.
                createButton.isClickable = true
                Toast.makeText(this@AddMyRecipeActivity, getString(R.string.error_please_try_again_in_a_few_moments_ellipses), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up closes the form and drops whatever was entered.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
