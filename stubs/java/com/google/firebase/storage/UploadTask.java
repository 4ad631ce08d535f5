// Stand-in for Firebase Storage's UploadTask (Firebase Storage is not served here): a Task whose
// result is a TaskSnapshot. The stand-in's uploads finish before putBytes/putFile return.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;

    UploadTask(StorageReference reference) {
        this.reference = reference;
    }

    void complete(long bytes) {
        setResult(new TaskSnapshot(reference, bytes));
    }

    void fail(Exception e) {
        setException(e);
    }

    public class TaskSnapshot {
        private final StorageReference storage;
        private final long bytes;

        TaskSnapshot(StorageReference storage, long bytes) {
            this.storage = storage;
            this.bytes = bytes;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
