/*
 * Drives the community comments screen under Robolectric against the test content server: listing,
 * hiding blocked users, posting, deleting, reporting, and the status markers on the user's own
 * comments. Each test first writes the signed-in state into the "pref" shared preferences and then
 * builds the activity. Helpers wait on the progress bar and the adapter count before touching
 * rows. Posting crosses activities: Send starts AddCommentActivity, which finishes and starts a
 * new comments screen, so helpers follow the chain of started intents. What the server holds is
 * checked by reading community.php directly.
 */
package profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.recipebook.ui.CommentsAdapter.CommentViewHolder
import com.dalnetra.library.*
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Servers
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    /**
     * Holds the controller of the last screen built by open. Tests compare controller.get() with
     * an earlier activity to see when the screen has been replaced by a new instance.
     */
    private lateinit var controller: ActivityController<CommentsActivity>

    /**
     * Every test starts from the same seeded comments. postingSignedInSendsAndShowsTheComment
     * relies on this when it expects the new comment to get id 8.
     */
    @Before fun setUp() { Servers.reset() }

    /** The state the profile screen leaves for a signed-in user ("" for none). */
    private fun open(email: String = "", name: String = "", blocked: String = ""): CommentsActivity {
        // An empty email means signed out, and the photo URL is then left empty too. Otherwise the
        // photo URL is built from the name.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("lang", "en")
            .putString("email", email).putString("displayname", name)
            .putString("photourl", if (email == "") "" else "http://x/$name.png").putString("blockedList", blocked).commit()
        controller = Robolectric.buildActivity(CommentsActivity::class.java, Intent().putExtra("frompage", "community")).setup()
        return loaded(controller.get())
    }

    /**
     * Waits until loading has finished and at least one row is bound to the adapter. A list that
     * stays empty never meets this condition.
     */
    private fun loaded(a: CommentsActivity) = a.also { waitUntil { a.progressBar.visibility == View.GONE && a.commentsList.adapter!!.itemCount > 0 } }

    /** Send hands the text to AddCommentActivity, which posts it and opens the comments page again. */
    private fun post(a: CommentsActivity, text: String): CommentsActivity {
        a.commentInput.setText(text)
        a.sendButton.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each started intent
        // can be read only once.
        val add = shadowOf(a).nextStartedActivity
        assertEquals(AddCommentActivity::class.java.name, add.component!!.className)
        val poster = Robolectric.buildActivity(AddCommentActivity::class.java, add).setup().get()
        // The intent for the next comments screen is read only after AddCommentActivity is
        // finishing, once its post is done.
        waitUntil { poster.isFinishing }
        return loaded(Robolectric.buildActivity(CommentsActivity::class.java, shadowOf(poster).nextStartedActivity).setup().get())
    }

    private fun rows(a: CommentsActivity): List<CommentViewHolder> {
        // Measures and lays out the list at a large fixed size so every adapter position gets a
        // bound view holder. An unbound position would make findViewHolderForAdapterPosition
        // return null, and the cast would then fail.
        val rv = a.commentsList; rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it) as CommentViewHolder }
    }

    /**
     * Throws NoSuchElementException when no row shows exactly that body text.
     */
    private fun row(a: CommentsActivity, body: String) = rows(a).first { it.bodyText.text.toString() == body }

    /** The comment as the content server lists it to the signed-in user (approved ones and their own). */
    private fun stored(id: String) = JsonParser.parseString(URL(Servers.content.baseUrl() + "community.php?lang=en&email=" +
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getString("email", "")).readText())
        .asJsonObject["data"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

    /**
     * Unlike loaded, this waits for an exact row count, as needed after a delete where the count
     * drops.
     */
    private fun reload(a: CommentsActivity, n: Int) = waitUntil { a.progressBar.visibility == View.GONE && a.commentsList.adapter!!.itemCount == n }

    @Test fun listHidesBlockedUsers() {
        // A blocked user's comment still gets a row, but that row's container is GONE while the
        // other user's stays VISIBLE.
        val a = open(blocked = "marco@example.com")
        val rows = rows(a)
        assertEquals(listOf("Anna", "Marco"), rows.map { it.nameText.text.toString() }.sorted())
        assertEquals(View.GONE, rows.first { it.nameText.text.toString() == "Marco" }.container.visibility)
        assertEquals(View.VISIBLE, rows.first { it.nameText.text.toString() == "Anna" }.container.visibility)
    }

    @Test fun postingSignedOutSignsInFirstThenPosts() {
        val a = open()
        a.commentInput.setText("Hi")
        a.sendButton.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, next.component!!.className)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, next).setup().get()
        profile.dialog1.findViewById<View>(R.id.signUpLink).performClick()
        with(profile.dialog2) {
            findViewById<EditText>(R.id.name).setText("carla"); findViewById<EditText>(R.id.email).setText("carla@example.com")
            findViewById<EditText>(R.id.password).setText("secret123"); findViewById<EditText>(R.id.confirm_password).setText("secret123")
            findViewById<View>(R.id.sign_up).performClick()
        }
        // A non-empty photourl preference is the sign that sign-up has finished.
        waitUntil { profile.getSharedPreferences("pref", 0).getString("photourl", "") != "" }
        // Back on the comments page, Send posts as the signed-in user.
        controller.pause().stop().restart().resume()
        // After the controller's lifecycle is cycled, the comments screen is replaced by a new
        // instance. The test waits for that instance and posts from it, so the new row carries the
        // new user's name.
        waitUntil { controller.get() !== a }
        assertEquals("carla", row(post(loaded(controller.get()), "Hi"), "Hi").nameText.text.toString())
    }

    @Test fun postingSignedInSendsAndShowsTheComment() {
        // The text is sent with surrounding spaces, but the row is found by the trimmed body.
        val b = post(open("bob@example.com", "bob"), "  Hello wall ")
        val mine = row(b, "Hello wall")
        assertEquals("bob", mine.nameText.text.toString())
        assertEquals(View.VISIBLE, mine.deleteButton.visibility)
        // On the freshly reset server the new comment has id 8 and is stored with approvestatus
        // "0". It is the user's own comment, so its delete button shows.
        assertEquals("0", stored("8")!!["approvestatus"].asString)
    }

    @Test fun deleteOwnComment() {
        val a = open("anna@example.com", "Anna")
        row(a, "Does anyone have a gluten free pizza dough?").deleteButton.performClick()
        // The seeded list drops from three rows to two. reload waits for exactly that count before
        // the server and the rows are checked.
        reload(a, 2)
        assertNull(stored("3"))
        assertTrue(rows(a).none { it.bodyText.text.toString().contains("pizza") })
        // An email with a plus sign reaches the server whole, so the comment is deleted.
        val b = post(open("bob+cook@example.com", "bob"), "Hi all")
        row(b, "Hi all").deleteButton.performClick()
        waitUntil { b.progressBar.visibility == View.GONE }
        // The check lists the comments with the email percent-encoded, so the plus sign reaches
        // the server intact.
        assertFalse(URL(Servers.content.baseUrl() + "community.php?lang=en&email=bob%2Bcook%40example.com").readText().contains("Hi all"))
    }

    @Test fun reportStartsTheListOver() {
        val a = open("anna@example.com", "Anna")
        val marco = row(a, "Lasagne, as every Sunday.")
        assertEquals(View.VISIBLE, marco.reportButton.visibility)
        marco.reportButton.performClick()
        // Reporting replaces the activity: the old one is destroyed and a new list loads that
        // still contains the reported comment.
        waitUntil { controller.get() !== a }
        assertTrue(a.isDestroyed)
        assertEquals("Marco", row(loaded(controller.get()), "Lasagne, as every Sunday.").nameText.text.toString())
    }

    @Test fun statusOfOwnComments() {
        val anna = open("anna@example.com", "Anna")
        val pending = row(anna, "Does anyone have a gluten free pizza dough?")
        // The flag button shows only on the user's own unapproved comments, and its toast follows
        // the status. Here the comment is pending; for the spam user's comment below it is
        // rejected. An approved comment hides the button.
        assertEquals(View.VISIBLE, pending.flagButton.visibility)
        pending.flagButton.performClick()
        assertEquals(anna.getString(R.string.pending_recipe_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, row(anna, "Hello everyone! What are you cooking this weekend?").flagButton.visibility)
        val spam = open("spam@example.com", "Spam Bot")
        row(spam, "Buy my cheap pans now!!!").flagButton.performClick()
        assertEquals(spam.getString(R.string.reject_recipe_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test fun emptyCommentIsNotSent() {
        val a = open("bob@example.com", "bob")
        a.commentInput.setText("   ")
        a.sendButton.performClick()
        assertEquals(a.getString(R.string.withouttext), ShadowToast.getTextOfLatestToast())
        // A blank input only toasts and starts no activity, so nextStartedActivity is null.
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
