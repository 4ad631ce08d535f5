// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (Firebase Auth is not served here):
// no user with that email, or a credential for another user.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String code, String detailMessage) {
        super(code, detailMessage);
    }
}
