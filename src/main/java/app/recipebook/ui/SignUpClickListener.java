/*
 * Validates a sign-up form and, if it passes, starts Firebase account creation with the email and
 * password. The name and a computed avatar URL are handed to SignUpCompleteListener. Checks run in
 * a fixed order, and the first failure picks the single toast message that is shown. On success no
 * toast is shown here, and the profile screen's progress bar is made visible.
 */
package app.recipebook.ui;

import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.FirebaseAuth;
import com.dalnetra.library.UserProfileActivity;

import config.PrefsFlags;
import com.dalnetra.library.R;

public final class SignUpClickListener implements View.OnClickListener {
    public final EditText emailField;
    public final EditText nameField;
    public final EditText passwordField;
    public final EditText confirmField;
    public final UserProfileActivity activity;

    /**
     * The arguments come in the order name, email, password, confirmation, which differs from the
     * order the fields are declared in.
     */
    public SignUpClickListener(EditText editText, EditText editText2, EditText editText3, EditText editText4, UserProfileActivity userProfileActivity) {
        this.nameField = editText;
        this.emailField = editText2;
        this.passwordField = editText3;
        this.confirmField = editText4;
        this.activity = userProfileActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i;
        // Text is taken untrimmed, so leading or trailing spaces count toward the 8-character
        // minimum and the equality check.
        String trim = this.nameField.getText().toString();
        String trim2 = this.emailField.getText().toString();
        String trim3 = this.passwordField.getText().toString();
        String trim4 = this.confirmField.getText().toString();
        // All four fields must be non-empty. Otherwise the fill_all_fields message is shown.
        if (trim.length() != 0 && trim2.length() != 0 && trim3.length() != 0 && trim4.length() != 0) {
            // The email only needs an "@" and a "." somewhere in it: "a.b@c" passes, while "a@b"
            // fails.
            if (!trim2.contains("@") || !trim2.contains(".")) {
                i = R.string.emailaut;
            } else if (trim3.length() < 8 || trim4.length() < 8) {
                i = R.string.password_min_length;
            } else if (!trim3.equals(trim4)) {
                i = R.string.passwords_do_not_match;
            } else {
                this.activity.getProgressBar().setVisibility(View.VISIBLE);
                UserProfileActivity userProfileActivity = this.activity;
                // For a name starting with "m", images/profileicons/M.png follows the result of
                // UtilityFunctions.concat on the storage_base_url preference (or its default) and
                // "/assets/". A lowercase first letter is uppercased.
                String concat = UtilityFunctions.concat(PrefsFlags.getString("storage_base_url",
                        "https://media-cdn.example"), "/assets/")
                        + "images/profileicons/" + Character.toUpperCase(trim.charAt(0)) + ".png";
                FirebaseAuth firebaseAuth = userProfileActivity.getFirebaseAuth();
                // checkNotEmpty throws on an empty string. Both values were already checked as
                // non-empty above, so these calls pass here.
                Preconditions.checkNotEmpty(trim2);
                Preconditions.checkNotEmpty(trim3);
                firebaseAuth.createUserWithEmailAndPassword(trim2, trim3)
                        .addOnCompleteListener(userProfileActivity, new SignUpCompleteListener(userProfileActivity, trim, concat));
                return;
            }
        } else {
            i = R.string.fill_all_fields;
        }
        // Reached only when validation fails, with i holding the message of the first failed
        // check.
        UtilityFunctions.showToast(this.activity, i, this.activity, 0);
    }
}
