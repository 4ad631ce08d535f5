// Stand-in for Firebase Auth's FirebaseAuthException (Firebase Auth is not served here): an auth
// failure, made with an error code such as "ERROR_WRONG_PASSWORD" (nothing reads it back).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String code, String detailMessage) {
        super(detailMessage);
    }
}
