// Stand-in for Firebase Storage's StorageException (Firebase Storage is not served here): a failed
// storage operation.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
