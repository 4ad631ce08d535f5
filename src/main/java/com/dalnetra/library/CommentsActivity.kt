/*
 * Shows comments fetched from a content server, either community-wide or for one recipe, and
 * passes new comment text on to another screen. onCreate reads saved preferences, picks and
 * applies a theme before inflating the layout, wires the views and builds the request URL from the
 * "frompage" and "recipeid" extras. It then calls loadComments, which reads the URL on the IO
 * dispatcher and parses the JSON on the main thread into the comments list that the adapter
 * displays. Send opens UserProfileActivity when no photo URL is saved; otherwise it stores the
 * trimmed text in Resource.commentText and starts AddCommentActivity.
 */
package com.dalnetra.library

import app.recipebook.ui.Comment
import app.recipebook.ui.CommentsAdapter
import app.recipebook.ui.UtilityFunctions

import config.PrefsFlags

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

class CommentsActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator
    lateinit var headerText: TextView
    lateinit var subtitleText: TextView
    lateinit var commentInput: EditText
    lateinit var sendButton: Button
    lateinit var commentsList: RecyclerView
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var adapter: CommentsAdapter
    private lateinit var fromPage: String
    private lateinit var recipeId: String
    lateinit var email: String
    lateinit var lang: String
    private lateinit var photoUrl: String
    private lateinit var displayName: String
    /**
     * The adapter holds this same list, so loadComments clears and refills it in place and then
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private val comments = ArrayList<Comment>()
    /**
     * 0 means the light AppTheme and 1 means AppTheme_Dark. Branches that fall to else keep the
     * current value, which is 0 on a new instance.
     */
    private var themeMode: Int = 0
    lateinit var contentServer: String

    /**
     * A malformed argument becomes a null URL. The empty fullUrl built for an unknown "frompage"
     * is one such case: the deferred then yields null, and the check below shows the load error.
     */
    fun loadComments(urlarg: String) {
        var url: URL?
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
            url = null
        }
        // Yields the page text, null without a URL, or Unit when reading fails
        val deferred = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }

        val activity: Activity = this
        // Both the check and the parsing run on the main dispatcher, so progressBar, the toasts
        // and the adapter are changed on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            // toString turns a null or Unit result into text without the literal "data" key. Any
            // such response hides the progress bar, shows the error toast and leaves the list as
            // it was.
            if (!deferred.await().toString().contains("\"data\"")) {
                progressBar.visibility = View.GONE
                Toast.makeText(activity, getString(R.string.loaddataerror), Toast.LENGTH_SHORT).show()
                return@launch
            }

            progressBar.visibility = View.GONE
            // The deferred has already completed, so this second await returns the same text
            // without fetching again.
            val resultdata = deferred.await().toString()
            comments.clear()
            try {
                val jsonObject = JSONObject(resultdata)
                val jsonArray = jsonObject["data"] as JSONArray
                val cnt = jsonArray.length()
                // Reads every element except the last. With cnt = 3 only indices 0 and 1 are read,
                // and with cnt of 0 or 1 the range is empty and nothing is added.
                for (i in 0..cnt-2) {
                    val jObject =
                        jsonArray[i] as JSONObject
                    val resobj = Comment()
                    // Each field is cast to String. A missing key or a non-string value throws and
                    // ends the loop in the catch, which keeps the comments already added.
                    resobj.id = jObject["id"] as String
                    resobj.recipeId = jObject["recipeid"] as String
                    resobj.body = jObject["msg"] as String
                    resobj.avatarUrl = jObject["source"] as String
                    resobj.userName = jObject["qsource"] as String
                    resobj.email = jObject["email"] as String
                    resobj.status = jObject["approvestatus"] as String
                    comments.add(resobj)
                }
            } catch (e: Exception) {
                Toast.makeText(activity, getString(R.string.loaddataerror), Toast.LENGTH_SHORT).show()
            }
            // The header and subtitle serve as the empty-list message and are hidden as soon as
            // one comment was parsed.
            if (comments.size > 0) {
                headerText.visibility = View.GONE
                subtitleText.visibility = View.GONE
            } else {
                headerText.visibility = View.VISIBLE
                subtitleText.visibility = View.VISIBLE
            }
            adapter.notifyDataSetChanged()
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val theme: Int = sharedPref.getInt("theme_selection", 0)
        lang = sharedPref.getString("lang", "").toString()
        email = sharedPref.getString("email", "").toString()
        photoUrl = sharedPref.getString("photourl", "").toString()
        displayName = sharedPref.getString("displayname", "").toString()
        val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        contentServer = PrefsFlags.getString("content_server_new", "https://content-server.example/")
        // A theme_selection of 0 follows the system night mode, 1 forces light and 2 forces dark.
        // Each branch also stores the matching style under "theme"; the undefined night mode
        // writes it with a direct commit.
        themeMode = when (theme) {
            0 -> {
                when (resources.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        UtilityFunctions.saveIntPreference(editor, "theme", R.style.AppTheme_Dark)
                        1
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        UtilityFunctions.saveIntPreference(editor, "theme", R.style.AppTheme)
                        0
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        0
                    }
                    else -> themeMode
                }
            }
            1 -> {
                UtilityFunctions.saveIntPreference(editor, "theme", R.style.AppTheme)
                0
            }
            2 -> {
                UtilityFunctions.saveIntPreference(editor, "theme", R.style.AppTheme_Dark)
                1
            }
            else -> themeMode
        }
        // setTheme must come before setContentView, or the views would be inflated with the
        // manifest theme.
        setTheme(if (themeMode == 1)
            R.style.AppTheme_Dark else R.style.AppTheme)
        setContentView(R.layout.activity_comments)
        findViewById<AppBarLayout>(R.id.app_bar_layout)
        toolbar = findViewById(R.id.toolbar) as Toolbar
        progressBar = findViewById(R.id.load_progress) as LinearProgressIndicator
        setSupportActionBar(toolbar)
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        headerText = findViewById(R.id.commentslabel) as TextView
        subtitleText = findViewById(R.id.commentslabel2) as TextView
        commentsList = findViewById(R.id.comments_recycleview) as RecyclerView
        commentInput = findViewById(R.id.comment_text) as EditText
        sendButton = findViewById(R.id.btnsend) as Button
        // The string template turns an absent extra into the text "null", so fromPage and recipeId
        // are never null.
        fromPage = "${intent.getStringExtra("frompage")}"
        recipeId = "${intent.getStringExtra("recipeid")}"
        var fullUrl = ""
        if (fromPage == "community") {
            toolbar.setTitle(getString(R.string.comments))
            headerText.text = getString(R.string.comments)
            subtitleText.text = getString(R.string.comments_description)
            // Community comments are not tied to a recipe, so an empty recipeId is what Send
            // passes as "ratinglinkedlink".
            recipeId = ""
            // lang and email are URL-encoded so that characters such as "@" or "&" cannot break
            // the query string.
            fullUrl = contentServer + getString(R.string.jsonurl) + "/commoncodes/community.php?lang=" + URLEncoder.encode(lang, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
        } else if (fromPage == "reviews") {
            toolbar.setTitle(getString(R.string.reviews))
            headerText.text = getString(R.string.short_comments)
            subtitleText.text = getString(R.string.reviews_description)
            fullUrl =
                contentServer + getString(R.string.jsonurl) + "/commoncodes/community.php?recipeid=" + URLEncoder.encode(recipeId, "UTF-8") + "&lang=" + URLEncoder.encode(lang, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
        }

        gridLayoutManager = GridLayoutManager(this, 1)
        // With one column and a reversed layout, item 0 of comments sits at the bottom and later
        // items stack above it.
        gridLayoutManager.reverseLayout = true
        commentsList.setLayoutManager(gridLayoutManager)
        adapter = CommentsAdapter(this, this, comments)
        commentsList.setAdapter(adapter)
        loadComments(fullUrl)

        sendButton.setOnClickListener { _ ->
            if (photoUrl == "") {
                val intent = Intent(this, UserProfileActivity::class.java)
                intent.putExtra("shoulddirectload", true)
                intent.putExtra("currentlang",lang)
                startActivity(intent)
            } else {
                if (commentInput.text.toString().trim().equals("")) {
                    Toast.makeText(this, getString(R.string.withouttext), Toast.LENGTH_SHORT).show()
                } else {

                    // The text goes through Resource.commentText, not an extra, so
                    // AddCommentActivity has to read it from there.
                    Resource.commentText = commentInput.text.toString().trim()
                    val intent = Intent(this, AddCommentActivity::class.java)

                    intent.putExtra("username", displayName)
                    intent.putExtra("userphoto", photoUrl)
                    intent.putExtra("userneutral", email)
                    intent.putExtra("parentlinkedbackup", fromPage)
                    intent.putExtra("ratinglinkedlink", recipeId)
                    intent.putExtra("terms", true)
                    intent.putExtra("currentlang", lang)
                    // With NO_HISTORY the compose screen is not kept on the back stack, and
                    // EXCLUDE_FROM_RECENTS keeps it out of the recent-tasks list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                }
            }
        }

        // An exception from analytics is caught and ignored, so logging the screen event cannot
        // stop onCreate.
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CommentsActivity")
            mFirebaseAnalytics.logEvent(
                getString(R.string.app_name) + "_Comments_Activity",
                bundle
            )
        } catch (e: Exception) {

        }
    }

    // Back from the sign-in Send opened (or any other screen): the signed-in state and the list
    // are read again.
    override fun onRestart() {
        super.onRestart()
        recreate()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow closes this screen and does not navigate to a parent activity.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
