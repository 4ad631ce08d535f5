// Stand-in for Firebase Auth's AuthResult (Firebase Auth is not served here): the result of a
// sign-in or sign-up, giving the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
