package com.dalnetra.library

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.recipebook.ui.ActionCompleteListener
import app.recipebook.ui.ActivityRestartListener
import app.recipebook.ui.ClickActionListener
import app.recipebook.ui.DialogActionListener
import app.recipebook.ui.DialogClickListener2
import app.recipebook.ui.DialogOpenClickListener
import app.recipebook.ui.DispatchingCompleteListener
import app.recipebook.ui.ReauthenticateClickListener
import app.recipebook.ui.ProfileDialogListener
import app.recipebook.ui.RecipeClickListener3
import app.recipebook.ui.RecipeDatabase
import app.recipebook.ui.ShareAndNavClickListener
import app.recipebook.ui.SignOutCompleteListener
import app.recipebook.ui.SwitchClickListener
import app.recipebook.ui.UserPhotoDeleter
import app.recipebook.ui.UserProfileClickListener
import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The user's profile. Signed out it offers e-mail sign-in (with sign-up and password reset in its
 * dialogs) and Google sign-in; signed in it shows the user and the rows to the community comments,
 * the user's recipe images and recipes, the password-reset mail, sign-out and account deletion.
 * The signed-in user's email, uid, photo URL and name are kept in the "pref" file for the other
 * screens.
 */
class UserProfileActivity : AppCompatActivity() {
    lateinit var db: RecipeDatabase
    lateinit var prefs: SharedPreferences
    lateinit var firebaseAuth: FirebaseAuth
    lateinit var googleSignInClient: GoogleSignInClient
    lateinit var toolbar: Toolbar
    lateinit var progressBar: View
    lateinit var signInLayout: View
    lateinit var profileLayout: View
    lateinit var changePasswordRow: View
    lateinit var profileImage: ImageView
    lateinit var profileName: TextView
    lateinit var profileEmail: TextView

    // dialog1 is the e-mail sign-in dialog, dialog2 the sign-up dialog that replaces it.
    lateinit var dialog1: Dialog
    lateinit var dialog2: Dialog
    var uid = ""

    // 0 signs out, any other value deletes the account; set by the confirmation dialogs.
    @JvmField var pendingAction = 0
    var themeMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light and 2 forces dark.
        themeMode = when (prefs.getInt("theme_selection", 0)) {
            0 -> if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    == Configuration.UI_MODE_NIGHT_YES) 1 else 0
            2 -> 1
            else -> 0
        }
        setTheme(if (themeMode == 1) R.style.AppTheme_Dark else R.style.AppTheme)
        setContentView(R.layout.activity_user_profile)
        toolbar = findViewById(R.id.profileToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        db = RecipeDatabase(this)
        firebaseAuth = FirebaseAuth.getInstance()
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, options)

        progressBar = findViewById(R.id.profileProgress)
        signInLayout = findViewById(R.id.signInLayout)
        profileLayout = findViewById(R.id.profileLayout)
        changePasswordRow = findViewById(R.id.verifyemaillin)
        profileImage = findViewById(R.id.profileImage)
        profileName = findViewById(R.id.profileName)
        profileEmail = findViewById(R.id.profileEmail)

        // The e-mail sign-in dialog: sign in, open sign-up, Google instead, or mail a new password.
        dialog1 = Dialog(this)
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.dialog_sign_in)
        val emailInput = dialog1.findViewById<EditText>(R.id.email)
        val passwordInput = dialog1.findViewById<EditText>(R.id.password)
        dialog1.findViewById<View>(R.id.signInButton).setOnClickListener(ClickActionListener(emailInput, passwordInput, this, 1))
        dialog1.findViewById<View>(R.id.signUpLink).setOnClickListener(DialogOpenClickListener(this, 0))
        dialog1.findViewById<View>(R.id.googleLink).setOnClickListener(DialogOpenClickListener(this, 1))
        dialog1.findViewById<View>(R.id.forgotPasswordLink).setOnClickListener(SwitchClickListener(3, emailInput, this))

        findViewById<View>(R.id.emailSignInButton).setOnClickListener(DialogClickListener2(this, 8))
        findViewById<View>(R.id.googleSignInButton).setOnClickListener(RecipeClickListener3(this, 6))
        findViewById<View>(R.id.communityRow).setOnClickListener(UserProfileClickListener(this, 0))
        findViewById<View>(R.id.myRecipeImagesRow).setOnClickListener(UserProfileClickListener(this, 1))
        changePasswordRow.setOnClickListener {
            val user = firebaseAuth.currentUser ?: return@setOnClickListener
            progressBar.visibility = View.VISIBLE
            firebaseAuth.sendPasswordResetEmail(user.email!!)
                .addOnCompleteListener(this, ActionCompleteListener(this, user, 2))
        }
        findViewById<View>(R.id.signOutRow).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.sign_out_question))
                .setPositiveButton(getString(R.string.yes), DialogActionListener(this, 1))
                .setNegativeButton(getString(R.string.cancel), ProfileDialogListener())
                .show()
        }
        findViewById<View>(R.id.deleteAccountRow).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_account_question))
                .setPositiveButton(getString(R.string.delete), ActivityRestartListener(this, 2))
                .setNegativeButton(getString(R.string.cancel), ProfileDialogListener())
                .show()
        }

        updateUi(firebaseAuth.currentUser)
        // Opened to sign in first (from the comments' send button): the sign-in dialog opens at once.
        if (intent.getBooleanExtra("shoulddirectload", false) && firebaseAuth.currentUser == null) {
            onProfileButtonClick()
        }

        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "UserProfileActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_Profile_Activity", bundle)
        } catch (e: Exception) {
        }
    }

    /** Shows the signed-in user, or the sign-in choices when user is null. */
    fun updateUi(user: FirebaseUser?) {
        progressBar.visibility = View.GONE
        if (user != null) {
            loadProfile(user.uid)
        } else {
            signInLayout.visibility = View.VISIBLE
            profileLayout.visibility = View.GONE
        }
    }

    /** Stores the signed-in user's details for the other screens and shows them. */
    fun loadProfile(uid: String) {
        val user = firebaseAuth.currentUser
        if (user == null || user.uid != uid) {
            updateUi(null)
            return
        }
        this.uid = uid
        prefs.edit().also { editor ->
            editor.putString("email", user.email ?: "")
            editor.putString("uid", uid)
            editor.putString("photourl", user.photoUrl?.toString() ?: "")
            editor.putString("displayname", user.displayName ?: "")
        }.commit()
        showUser(user)
    }

    fun showUser(user: FirebaseUser) {
        signInLayout.visibility = View.GONE
        profileLayout.visibility = View.VISIBLE
        profileName.text = user.displayName
        profileEmail.text = user.email
        Glide.with(this).load(user.photoUrl).centerCrop().into(profileImage)
    }

    fun refreshProfile() {
        updateUi(firebaseAuth.currentUser)
    }

    /** The confirmed action: 0 signs out; otherwise the password is asked again before deletion. */
    fun runPendingAction() {
        if (pendingAction == 0) {
            firebaseAuth.signOut()
            googleSignInClient.signOut().addOnCompleteListener(this, SignOutCompleteListener(this))
            return
        }
        val user = firebaseAuth.currentUser
        if (user == null) {
            updateUi(null)
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_reauth, null)
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        val passwordInput = view.findViewById<EditText>(R.id.password)
        view.findViewById<View>(R.id.reauthButton).setOnClickListener(ReauthenticateClickListener(user, passwordInput, this, dialog))
        view.findViewById<View>(R.id.reauthCancel).setOnClickListener(ShareAndNavClickListener(3, dialog, this))
        dialog.show()
    }

    /**
     * Runs once the user has signed in again: the user's stored photos are deleted first, then the
     * account (onAllTasksFinished).
     */
    fun onReauthenticated() {
        progressBar.visibility = View.VISIBLE
        // The listing waits for the signed-in user's id.
        val userId = lifecycleScope.async { firebaseAuth.currentUser?.uid ?: uid }
        lifecycleScope.launch(block = UserPhotoDeleter(userId, this))
    }

    fun onAllTasksFinished() {
        val user = firebaseAuth.currentUser
        if (user == null) {
            updateUi(null)
            return
        }
        user.delete().addOnCompleteListener(this, DispatchingCompleteListener(this, 1))
    }

    /** After the password-reset mail the user signs in again with the new password. */
    fun onResetEmailSent() {
        pendingAction = 0
        runPendingAction()
    }

    fun onProfileButtonClick() {
        dialog1.show()
    }

    /** Google instead of e-mail, chosen in the sign-in dialog. */
    fun signInWithGoogle() {
        dialog1.dismiss()
        startActivityForResult(googleSignInClient.signInIntent, 9001)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9001 is the request code of the Google sign-in screen (RecipeClickListener3 kind 6).
        if (requestCode == 9001) {
            try {
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                progressBar.visibility = View.VISIBLE
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, DispatchingCompleteListener(this, 0))
            } catch (e: ApiException) {
                Log.w("GoogleActivity", "Google sign in failed", e)
                updateUi(null)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
