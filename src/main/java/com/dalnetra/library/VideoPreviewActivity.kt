/*
 * Plays one video passed in through intent extras and lists related recipes beneath it. onCreate
 * applies the preference-or-night-mode theme before inflating the layout. It then reads the story
 * fields, sends the user home if the video or its author is blocked, starts the player once it is
 * ready and requests the recipe grid on a background coroutine. onResume checks the local database
 * for a saved bookmark and rewires the bookmark and share buttons each time the screen returns.
 * The videoId derived from the story URL is shared by the player, the report dialog, the bookmark
 * query and the share action.
 */
package com.dalnetra.library

import app.recipebook.ui.ActionClickListener3
import app.recipebook.ui.DialogClickListener2
import app.recipebook.ui.RecipeCard
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.VideoListLoader

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

import config.PrefsFlags
import app.recipebook.text.TextFormatter
import share.ShareClickListener

class VideoPreviewActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var backButton: ImageView
    lateinit var storyTitleView: TextView
    lateinit var channelImage: ImageView
    lateinit var channelName: TextView
    lateinit var recipesRecycler: RecyclerView
    lateinit var storyBookmark: ImageView
    lateinit var storyShare: ImageView
    lateinit var progressBar: CircularProgressIndicator
    lateinit var database: RecipeDatabase
    var themeMode = 0
    lateinit var videoId: String
    lateinit var storyTitle: String
    lateinit var youtubeUrl: String
    lateinit var storyImageUrl: String
    lateinit var authorImageUrl: String
    lateinit var author: String
    lateinit var contentServer: String
    lateinit var parentLayout: View
    val recipes = ArrayList<RecipeCard>()
    lateinit var reportButton: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences = getSharedPreferences("pref", 0)
        val theme = preferences.getInt("theme_selection", 0)
        val lang = preferences.getString("lang", "").toString()
        val region = preferences.getString("region", "").toString()

        val editor = getSharedPreferences("pref", 0).edit()

        contentServer = PrefsFlags.getString("content_server_new", "https://content.example/")

        // Same mapping as VideoGridActivity.onCreate: 1 is blue, 2 is dark, and 0 follows the
        // system night mode. themeMode then picks the style for setTheme below.
        when (theme) {
            1 -> {
                editor.putInt(
                    "theme", R.style.BlueTheme
                )
                themeMode = 0
                editor.commit()
            }

            2 -> {
                editor.putInt(
                    "theme", R.style.DarkTheme
                )
                themeMode = 1
                editor.commit()
            }

            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    editor.putInt(
                        "theme",
                        R.style.BlueTheme
                    )
                    editor.commit()
                    themeMode = 0
                }

                Configuration.UI_MODE_NIGHT_YES -> {
                    editor.putInt(
                        "theme",
                        R.style.DarkTheme
                    )
                    editor.commit()
                    themeMode = 1
                }

                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    editor.putInt(
                        "theme",
                        R.style.BlueTheme
                    )
                    editor.commit()
                    themeMode = 0
                }

                else -> {
                }
            }
        }

        // setTheme has to run before setContentView for the style to apply to the inflated views.
        if (themeMode == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.BlueTheme)
        }

        // END OF THEMING

        setContentView(R.layout.video_preview_activity)

        // The activity's content root, handed to the report dialog.
        parentLayout = this.findViewById(android.R.id.content)

        database = RecipeDatabase(this)

        this.findViewById<AppBarLayout>(R.id.header)
        toolbar = findViewById(R.id.toolbar)
        backButton = findViewById(R.id.title_back_button)
        channelImage = findViewById(R.id.comment_channel_image)
        channelName = findViewById(R.id.comment_channel_name)
        storyBookmark = findViewById(R.id.story_bookmark)
        storyShare = findViewById(R.id.story_share)
        reportButton = findViewById(R.id.report_button)
        storyTitleView = findViewById(R.id.story_title)
        recipesRecycler = findViewById(R.id.recyclerViewRecipes)
        progressBar = findViewById(R.id.indeterminateBar)

        val i = intent

        // getStringExtra returns null for a missing extra, and Kotlin's toString() on null yields
        // the text "null", so these fields are never null.
        youtubeUrl = i.getStringExtra("storyurl").toString()
        videoId = youtubeUrl.substring(youtubeUrl.lastIndexOf("=") + 1)
        storyImageUrl = i.getStringExtra("storyimgurl").toString()
        author = i.getStringExtra("auther").toString()
        authorImageUrl = i.getStringExtra("autherimg").toString()
        storyTitle = i.getStringExtra("storytitle").toString()

        // Both lists are pipe-delimited strings, and a match needs the exact value between pipes,
        // case-sensitive. For example, "|a|b|" contains "|b|" but not "|B|" or "|c|".
        val blockedlist = preferences.getString("blockedListVideo", "")
        val blockedlistchannel = preferences.getString("blockedListChannel", "")

        if (blockedlist!!.contains("|$youtubeUrl|", false) || blockedlistchannel!!.contains(
                "|$author|", false
            )
        ) {

            // On a match the user goes to HomeActivity and finishAffinity closes this task's
            // activities. onCreate does not return here, so the rest of setup still runs on the
            // finishing activity.
            Toast.makeText(this, getString(R.string.blocked), Toast.LENGTH_SHORT).show()

            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }

        toolbar.title = storyTitle

        val youTubePlayerView = this.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        // The player view is registered as a lifecycle observer so it follows this activity's
        // lifecycle.
        lifecycle.addObserver(youTubePlayerView)

        youTubePlayerView.addYouTubePlayerListener(object :
            AbstractYouTubePlayerListener() {
            // The video is loaded only once the player reports ready, starting at second 0.
            override fun onReady(youTubePlayer: YouTubePlayer) {

                youTubePlayer.loadVideo(videoId, 0f)

            }
        })

        backButton.setOnClickListener { finish() }

        // An empty author image URL hides the channel image; the Glide load below still runs.
        if (authorImageUrl == "") {
            channelImage.visibility = View.GONE
        }

        Glide.with(applicationContext).load(authorImageUrl).centerCrop().into(
            channelImage
        )

        channelName.text = TextFormatter.format(author.toString())
        storyTitleView.text = TextFormatter.format(storyTitle.toString())

        reportButton.setOnClickListener {

            // The report dialog gets the key "video_title", the story title, videoId and the
            // content root.
            DialogClickListener2(this@VideoPreviewActivity).onClick("video_title",
                storyTitle.toString(),
                videoId,
                parentLayout
            )
        }

        //----------------------------------------------
        // Firebase Analytics

        try {

            val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideoPreviewActivity")
            val n = getString(R.string.app_name)
            analytics.logEvent("${n}_Video_Preview_Activity", bundle)

        } catch (_: Exception) {
        }

        val main = getString(R.string.main)
        val catname = getString(R.string.catname)

        // Encoding the title as UTF-8 keeps characters such as spaces and "&" from breaking the
        // query string, e.g. "Egg & Toast" becomes "Egg+%26+Toast".
        val encodedTitle = URLEncoder.encode(storyTitle, "UTF-8")

        val recipesUrl =
            "$contentServer$main/commoncodes/videopagerecipegrid.php?lang=$lang&catname=$catname&region=$region&videotitle=$encodedTitle"

        val manager = GridLayoutManager(this, resources.getInteger(R.integer.grid_columns))
        recipesRecycler.layoutManager = manager

        progressBar.visibility = View.VISIBLE

        // Left null if recipesUrl is malformed; the null is still handed to FetchResultCoroutine.
        var contentFeed: URL? = null
        try {
            contentFeed = URL(recipesUrl)
        } catch (_: MalformedURLException) {
        }

        // Download on the IO dispatcher, then update the screen on the main thread
        val recipeFeed = lifecycleScope.async(Dispatchers.IO) {
            FetchResultCoroutine(contentFeed).fetch()
        }
        // VideoListLoader shows the related recipes; the spinner hides when the request ends,
        // whether it succeeded or not.
        lifecycleScope.launch(Dispatchers.Main) {
            VideoListLoader(recipeFeed, this@VideoPreviewActivity).load()
            progressBar.visibility = View.GONE
        }

    }

    /**
     * Runs after onCreate and on every return to the screen, so the bookmark icon and its listener
     * pick up saves made elsewhere.
     */
    override fun onResume() {
        super.onResume()

        var count = 0

        // Bound parameter query counting the kitchenstories rows whose storyurl column equals
        // videoId.
        val cursor = database.writableDatabase.rawQuery(
            "SELECT COUNT (*) FROM kitchenstories WHERE storyurl = ?", arrayOf(videoId)
        )

        // COUNT(*) always yields exactly one row, so getInt(0) reads the count after moveToFirst.
        cursor!!.moveToFirst()

        count = cursor.getInt(0)
        cursor.close()

        // Any count above zero shows the added icon; zero shows the empty border icon.
        if (count > 0) {
            storyBookmark.setImageResource(R.drawable.bookmark_added)
        } else {
            storyBookmark.setImageResource(R.drawable.bookmark_border)
        }

        // The count is boxed in an IntRef and given to ActionClickListener3 with the value 3. A
        // new listener with the fresh count replaces the old one on each resume.
        val saved = Ref.IntRef()
        saved.element = count
        storyBookmark.setOnClickListener(ActionClickListener3(3, saved, this@VideoPreviewActivity))

        // Sharing passes videoId with the type "video" and an empty final argument.
        storyShare.setOnClickListener {
            ShareClickListener(this@VideoPreviewActivity).onClick(
                this,
                videoId,
                "video",
                ""
            )
        }

    }
}
