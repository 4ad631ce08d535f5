// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (Firebase Auth is not served here):
// a malformed email or a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String code, String detailMessage) {
        super(code, detailMessage);
    }
}
