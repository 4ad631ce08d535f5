// Stand-in for Firebase Auth's FirebaseUser (Firebase Auth is not served here): a user kept in the
// FirebaseAuth stand-in's memory. Profile changes, re-authentication and deletion act on that
// memory. Deletion needs a recent sign-in: more than 5 minutes (the stand-in's choice, measured on
// SystemClock.elapsedRealtime) after the last sign-in or re-authentication it fails with
// FirebaseAuthRecentLoginRequiredException.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private static final long RECENT_LOGIN_MS = 5 * 60 * 1000;

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    String password;
    private String displayName;
    private Uri photoUrl;
    private long lastSignIn;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (!auth.exists(this)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "The user was deleted."));
        }
        if (request.displayNameSet) displayName = request.getDisplayName();
        if (request.photoUriSet) photoUrl = request.getPhotoUri();
        return Tasks.forResult(null);
    }

    /** Checks the credential against this user: another user's credential or a wrong password fails. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        try {
            FirebaseUser checked = auth.userFor(credential);
            if (checked != this) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user.");
            }
            signedInNow();
            return Tasks.forResult(null);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    /** Removes the user; if it is the signed-in user, nobody is signed in afterwards. */
    public Task<Void> delete() {
        if (SystemClock.elapsedRealtime() - lastSignIn > RECENT_LOGIN_MS) {
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request."));
        }
        if (!auth.remove(this)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "The user was already deleted."));
        }
        return Tasks.forResult(null);
    }

    void signedInNow() {
        lastSignIn = SystemClock.elapsedRealtime();
    }

    void setGoogleProfile(String name, Uri photo) {
        if (displayName == null) displayName = name;
        if (photoUrl == null) photoUrl = photo;
    }
}
