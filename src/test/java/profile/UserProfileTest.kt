/*
 * Tests the profile screen's account flows under Robolectric with Firebase Auth and Storage. It
 * covers email sign-up and sign-in through two dialogs, password reset, Google sign-in, sign-out,
 * account deletion with a password prompt, and the rows that open other screens. Each action
 * clicks the real views and then idles the main looper, so callbacks posted by the click have run
 * before the toast, layouts and "pref" preferences are asserted. setUp builds a fresh
 * UserProfileActivity for every test.
 */
package profile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.dalnetra.library.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Servers

@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    private lateinit var a: UserProfileActivity
    private val prefs get() = a.getSharedPreferences("pref", 0)
    private val auth get() = FirebaseAuth.getInstance()

    @Before fun setUp() {
        // Servers.content is read before the activity is built. Unlike the other tests, this class
        // does not reset the servers.
        Servers.content
        a = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
    }

    /**
     * Runs everything posted to the main looper, so results queued by a click are handled before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun click(id: Int) = a.findViewById<View>(id).performClick()
    private fun EditText.put(s: String) = setText(s)

    /**
     * dialog1 is the sign-in dialog and dialog2 the sign-up form opened from its link. confirm
     * defaults to the password, so only mismatch tests pass it.
     */
    private fun signUp(name: String, email: String, pw: String, confirm: String = pw) {
        click(R.id.emailSignInButton)
        a.dialog1.findViewById<View>(R.id.signUpLink).performClick()
        with(a.dialog2) {
            findViewById<EditText>(R.id.name).put(name); findViewById<EditText>(R.id.email).put(email)
            findViewById<EditText>(R.id.password).put(pw); findViewById<EditText>(R.id.confirm_password).put(confirm)
            findViewById<View>(R.id.sign_up).performClick()
        }
        idle()
    }

    private fun signIn(email: String, pw: String) {
        click(R.id.emailSignInButton)
        a.dialog1.findViewById<EditText>(R.id.email).put(email)
        a.dialog1.findViewById<EditText>(R.id.password).put(pw)
        a.dialog1.findViewById<View>(R.id.signInButton).performClick(); idle()
    }

    /**
     * Presses the positive button of the latest alert dialog, as the sign-out and delete
     * confirmations need.
     */
    private fun confirm() { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }

    @Test fun signUpShowsTheNewUserWithTheInitialsPhoto() {
        signUp("anna", "anna@example.com", "secret123")
        assertEquals(View.VISIBLE, a.profileLayout.visibility)
        assertEquals("anna", a.profileName.text.toString())
        assertEquals("Signed in as anna", toast())
        assertEquals("anna@example.com", prefs.getString("email", ""))
        // With no chosen picture, the photo URL names an initials icon after the name's first
        // letter, uppercased: anna gives A.png.
        assertTrue(prefs.getString("photourl", "")!!.endsWith("/assets/images/profileicons/A.png"))
    }

    @Test fun signUpChecksEachFieldAndCreatesNoUser() {
        // Each invalid case gets its own toast, checked in order: empty email, malformed email,
        // password too short, mismatched confirmation. None of them creates a user, and the
        // sign-in layout stays visible.
        signUp("anna", "", "secret123")
        assertEquals(a.getString(R.string.fill_all_fields), toast())
        signUp("anna", "anna.example", "secret123")
        assertEquals(a.getString(R.string.emailaut), toast())
        signUp("anna", "anna@example.com", "short")
        assertEquals(a.getString(R.string.password_min_length), toast())
        signUp("anna", "anna@example.com", "secret123", "secret124")
        assertEquals(a.getString(R.string.passwords_do_not_match), toast())
        assertNull(auth.currentUser)
        assertEquals(View.VISIBLE, a.signInLayout.visibility)
    }

    @Test fun signInWithEmailChecksThePassword() {
        // Creating the user also signs it in, so it is signed out before the screen is used.
        auth.createUserWithEmailAndPassword("bob@example.com", "secret123"); auth.signOut()
        // A wrong password leaves the sign-in layout showing. The right one switches to the
        // profile layout and stores the email.
        signIn("bob@example.com", "wrongpass1")
        assertEquals(View.VISIBLE, a.signInLayout.visibility)
        signIn("bob@example.com", "secret123")
        assertEquals(View.VISIBLE, a.profileLayout.visibility)
        assertEquals("bob@example.com", prefs.getString("email", ""))
    }

    @Test fun forgotPasswordSendsTheResetMail() {
        auth.createUserWithEmailAndPassword("bob@example.com", "secret123"); auth.signOut()
        click(R.id.emailSignInButton)
        val email = a.dialog1.findViewById<EditText>(R.id.email)
        val forgot = a.dialog1.findViewById<View>(R.id.forgotPasswordLink)
        // With the email field empty, forgot only asks for an address. An unknown address gets the
        // failure toast and a known one the success toast, each checked by resource id.
        forgot.performClick()
        assertEquals(a.getString(R.string.enter_email_address_resetting_pasword), toast())
        email.put("nobody@example.com"); forgot.performClick(); idle()
        assertEquals(a.getString(R.string.text_and_records_new_user_request_failed), toast())
        email.put("bob@example.com"); forgot.performClick(); idle()
        assertEquals(a.getString(R.string.label_pile_color_label), toast())
    }

    @Test fun googleSignIn() {
        click(R.id.googleSignInButton)
        val started = shadowOf(a).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val hub = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).setup().get()
        shadowOf(a).receiveResult(started.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent); idle()
        assertEquals(View.VISIBLE, a.profileLayout.visibility)
        assertEquals("demo.user@example.com", a.profileEmail.text.toString())
        // The account's picture marks the user as signed in: Send posts the comment.
        val c = Robolectric.buildActivity(CommentsActivity::class.java, Intent().putExtra("frompage", "community")).setup().get()
        c.commentInput.setText("Hi"); c.sendButton.performClick()
        assertEquals(AddCommentActivity::class.java.name, shadowOf(c).nextStartedActivity.component!!.className)
    }

    @Test fun signOutForgetsTheUser() {
        signUp("anna", "anna@example.com", "secret123")
        click(R.id.signOutRow); confirm()
        assertNull(auth.currentUser)
        assertEquals(View.VISIBLE, a.signInLayout.visibility)
        assertEquals("", prefs.getString("email", "x"))
    }

    @Test fun deleteAccountAsksThePasswordAgain() {
        signUp("anna", "anna@example.com", "secret123")
        // A one-byte file under the user's uid lets the test confirm that deleting the account
        // also removes the stored photo.
        val photo = FirebaseStorage.getInstance().reference.child("img/${a.uid}/p.jpg").also { it.putBytes(byteArrayOf(1)) }
        // The sign-in is stale by now; the account goes only after the password is given again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
        // Confirming delete opens a password dialog. A wrong password shows reauth_required and
        // keeps the user; the right one deletes the account, toasts and finishes the screen.
        click(R.id.deleteAccountRow); confirm()
        val reauth = ShadowDialog.getLatestDialog()
        reauth.findViewById<EditText>(R.id.password).put("wrongpass1")
        reauth.findViewById<View>(R.id.reauthButton).performClick(); idle()
        assertEquals(a.getString(R.string.reauth_required), toast())
        assertNotNull(auth.currentUser)
        reauth.findViewById<EditText>(R.id.password).put("secret123")
        reauth.findViewById<View>(R.id.reauthButton).performClick(); idle()
        assertEquals(a.getString(R.string.adeleted), toast())
        assertNull(auth.currentUser)
        assertTrue(a.isFinishing)
        // After deletion the stored photo yields no download URL, and the old credentials no
        // longer sign in.
        assertNotNull(photo.downloadUrl.exception)
        assertTrue(auth.signInWithEmailAndPassword("anna@example.com", "secret123").exception != null)
    }

    @Test fun rowsOpenCommentsAndImages() {
        signUp("anna", "anna@example.com", "secret123")
        click(R.id.communityRow)
        val comments = shadowOf(a).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        // The comments row passes frompage "community", the same extra the comments tests use when
        // building that screen.
        assertEquals("community", comments.getStringExtra("frompage"))
        click(R.id.myRecipeImagesRow)
        assertEquals(MyRecipeImagesActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
