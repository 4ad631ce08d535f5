// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (Firebase Auth is not served here):
// the email already belongs to a user.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String code, String detailMessage) {
        super(code, detailMessage);
    }
}
