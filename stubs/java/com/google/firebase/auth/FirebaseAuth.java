// Stand-in for Firebase Auth (not served here): users kept in memory (per FirebaseApp, that is per
// process), passwords checked. Email/password sign-up and sign-in, sign-in with a Google ID token
// from the Google sign-in stand-in, password-reset mail (only the address is checked; no mail is
// sent), sign-out. Tasks come back already completed; their listeners run on the main thread.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final Map<String, FirebaseUser> usersByEmail = new LinkedHashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /**
     * The signed-in user lives only in this process's memory here, whereas Firebase Auth persists
     * it, so a restarted app would still find it signed in.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any non-empty password is accepted here; Firebase Auth rejects passwords shorter than six
     * characters with FirebaseAuthWeakPasswordException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(invalidEmail());
        }
        if (usersByEmail.containsKey(key(email))) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        return signedIn(addUser(email, password));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** An email credential must match a user's password; a Google credential signs in (or first creates) its account's user. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            return signedIn(userFor(credential));
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        Preconditions.checkNotEmpty(email);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(invalidEmail());
        }
        if (!usersByEmail.containsKey(key(email))) {
            return Tasks.forException(userNotFound());
        }
        return Tasks.forResult(null);
    }

    /**
     * This only clears the current user here; Firebase Auth's signOut also clears the persisted
     * session and notifies auth-state listeners.
     */
    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized FirebaseUser userFor(AuthCredential credential) throws FirebaseAuthException {
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            return googleUser(credential.idToken);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(credential.email).matches()) {
            throw invalidEmail();
        }
        FirebaseUser user = usersByEmail.get(key(credential.email));
        if (user == null) {
            throw userNotFound();
        }
        if (user.password == null || !user.password.equals(credential.password)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        return user;
    }

    synchronized boolean exists(FirebaseUser user) {
        return usersByEmail.get(key(user.getEmail())) == user;
    }

    synchronized boolean remove(FirebaseUser user) {
        if (!exists(user)) return false;
        usersByEmail.remove(key(user.getEmail()));
        if (currentUser == user) currentUser = null;
        return true;
    }

    /** The ID token is an unsigned JWT made by the Google sign-in stand-in: its payload gives email, name and picture. */
    private FirebaseUser googleUser(String idToken) throws FirebaseAuthException {
        // Only the payload is read: the token's signature, audience and expiry are never checked
        // here, whereas Firebase's server verifies a Google ID token before signing in.
        JSONObject claims;
        try {
            String payload = idToken.split("\\.")[1];
            claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired.");
        }
        String email = claims.optString("email");
        if (email.isEmpty()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The ID token carries no email.");
        }
        FirebaseUser user = usersByEmail.get(key(email));
        if (user == null) {
            user = addUser(email, null);
        }
        String picture = claims.optString("picture");
        user.setGoogleProfile(claims.optString("name", null), picture.isEmpty() ? null : Uri.parse(picture));
        return user;
    }

    private FirebaseUser addUser(String email, String password) {
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(this, uid, email, password);
        usersByEmail.put(key(email), user);
        return user;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        user.signedInNow();
        currentUser = user;
        return Tasks.<AuthResult>forResult(() -> user);
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static FirebaseAuthInvalidCredentialsException invalidEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    private static FirebaseAuthInvalidUserException userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }
}
