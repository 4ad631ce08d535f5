// Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException (Firebase Auth is not served here):
// the operation needs a recent sign-in.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
    public FirebaseAuthRecentLoginRequiredException(String code, String detailMessage) {
        super(code, detailMessage);
    }
}
