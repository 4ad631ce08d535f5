// Stand-in for Firebase Auth's EmailAuthProvider (Firebase Auth is not served here): makes the
// email/password credential used to sign in or re-authenticate.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.Preconditions;

public class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        return new AuthCredential(PROVIDER_ID, email, password, null);
    }
}
