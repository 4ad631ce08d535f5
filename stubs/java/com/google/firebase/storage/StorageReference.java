// Stand-in for Firebase Storage's StorageReference (Firebase Storage is not served here): a path
// under the app's files dir (storage/<path>). Uploads write the bytes there, the download URL is the
// file:// Uri of that file (it serves them), listAll lists the folder's files, delete removes the file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    /**
     * The bytes are written on the calling thread before this returns, so the task is already
     * complete; Firebase Storage uploads in the background and reports progress.
     */
    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            write(bytes);
            task.complete();
        } catch (IOException e) {
            task.fail(new StorageException("Upload failed.", e));
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(Uri.fromFile(file));
    }

    /**
     * Subfolders are skipped and ListResult carries no prefixes, whereas Firebase's listAll
     * reports subfolders as prefixes.
     */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] children = file().listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File entry : children) {
                if (entry.isFile()) items.add(child(entry.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        if (!file.delete()) {
            return Tasks.forException(new StorageException("Delete failed.", null));
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "gs://stand-in/" + path;
    }

    private File file() {
        return new File(storage.root(), path);
    }

    private void write(byte[] bytes) throws IOException {
        File file = file();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location.", null);
    }
}
