package com.dalnetra.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import config.PrefsFlags

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.net.URL

/**
 * Posts the comment from CommentsActivity's Send: the text in Resource.commentText, the user's name,
 * photo and e-mail, the recipe id and the language in the extras. The server answers the
 * refreshed list; then the comments page the extras name (parentlinkedbackup, ratinglinkedlink)
 * opens again with the new comment in it. A failed post shows the error toast and goes back.
 */
class AddCommentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        val contentServer = PrefsFlags.getString("content_server_new", "https://content-server.example/")
        val postUrl = Uri.parse(contentServer + getString(R.string.jsonurl) + "/commoncodes/communitypost.php").buildUpon()
            .appendQueryParameter("name", intent.getStringExtra("username"))
            .appendQueryParameter("photourl", intent.getStringExtra("userphoto"))
            .appendQueryParameter("email", intent.getStringExtra("userneutral"))
            .appendQueryParameter("msg", Resource.commentText)
            .appendQueryParameter("recipeid", intent.getStringExtra("ratinglinkedlink"))
            .appendQueryParameter("lang", intent.getStringExtra("currentlang"))
            .build().toString()
        val reply = lifecycleScope.async(Dispatchers.IO) { FetchResultCoroutine(URL(postUrl)).fetch() }
        lifecycleScope.launch(Dispatchers.Main) {
            if (reply.await().toString().contains("\"data\"")) {
                // CLEAR_TOP closes the comments page that sent the comment, so only the new one stays.
                val comments = Intent(this@AddCommentActivity, CommentsActivity::class.java)
                comments.putExtra("frompage", intent.getStringExtra("parentlinkedbackup"))
                comments.putExtra("recipeid", intent.getStringExtra("ratinglinkedlink"))
                comments.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(comments)
            } else {
                Toast.makeText(this@AddCommentActivity, getString(R.string.loaddataerror), Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }
}
