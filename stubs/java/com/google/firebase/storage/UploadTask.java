// Stand-in for Firebase Storage's UploadTask (Firebase Storage is not served here): a Task whose
// result is a TaskSnapshot. The stand-in's uploads finish before putBytes returns.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    void complete() {
        setResult(new TaskSnapshot());
    }

    void fail(Exception e) {
        setException(e);
    }

    public class TaskSnapshot {
    }
}
