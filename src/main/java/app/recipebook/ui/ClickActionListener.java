/*
 * Handles a click in one of two ways, chosen by mode. Mode 0 stores theme choice 1 through a
 * preferences editor, dismisses a dialog and reapplies the settings screen's theme. Any other mode
 * checks an email and password from two text fields, then either starts a Firebase email sign-in
 * or shows an error toast. The types that source and secondary must have depend on mode, so the
 * caller must pass values that match it.
 */
package app.recipebook.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.FirebaseAuth;
import com.dalnetra.library.SettingsActivity;
import com.dalnetra.library.UserProfileActivity;
import com.dalnetra.library.R;

public final class ClickActionListener
implements View.OnClickListener {
    /**
     * Read only in onClick: 0 selects the theme path and every other value selects the sign-in
     * path.
     */
    public final int mode;
    public final Object source;
    public final KeyEvent.Callback secondary;
    public final AppCompatActivity activity;

    public ClickActionListener(Object source, KeyEvent.Callback callback, AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.source = source;
        this.secondary = callback;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppCompatActivity appCompatActivity = this.activity;
        KeyEvent.Callback secondary = this.secondary;
        Object source = this.source;
        switch (this.mode) {
            default: {
                String email = ((EditText)source).getText().toString();
                String password = ((EditText)secondary).getText().toString();
                // A null message id means the input is valid
                Integer messageId = email.length() == 0 || password.length() == 0 ? Integer.valueOf(R.string.empty_email_password) : (!email.contains("@") || !email.contains(".") ? Integer.valueOf(R.string.emailaut) : (password.length() < 8 ? Integer.valueOf(R.string.password_too_short) : null));
                if (messageId == null) {
                    UserProfileActivity userProfileActivity = (UserProfileActivity)appCompatActivity;
                    // The progress bar becomes visible before the request,
                    // which completes asynchronously in ProfileUpdateListener.
                    userProfileActivity.getProgressBar().setVisibility(View.VISIBLE);
                    FirebaseAuth firebaseAuth = userProfileActivity.getFirebaseAuth();
                    // checkNotEmpty throws on an empty string, but the validation above has
                    // already ruled that out.
                    Preconditions.checkNotEmpty(email);
                    Preconditions.checkNotEmpty(password);
                    firebaseAuth.signInWithEmailAndPassword(email, password)
                            .addOnCompleteListener(userProfileActivity, new ProfileUpdateListener(userProfileActivity));
                    return;
                }
                UserProfileActivity userProfileActivity = (UserProfileActivity)appCompatActivity;
                // The same activity supplies the message string and serves as the toast's context.
                UtilityFunctions.showToast(userProfileActivity, messageId, userProfileActivity, Toast.LENGTH_SHORT);
                return;
            }
            // Case 0 has no body and leaves the switch. The default branch returns on both of its
            // paths, so only mode 0 reaches the code below.
            case 0: 
        }
        SharedPreferences.Editor editor = (SharedPreferences.Editor)source;
        editor.putInt("theme_selection", 1);
        // commit writes synchronously, so the choice is stored before the dialog closes and the
        // theme is reapplied.
        editor.commit();
        ((Dialog)secondary).dismiss();
        ((SettingsActivity)appCompatActivity).applyTheme();
    }
}
