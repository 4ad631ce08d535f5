// Stand-in for Firebase Storage's StorageReference (Firebase Storage is not served here): a path
// under the app's files dir (storage/<path>). Uploads write the bytes there, the download URL is the
// file:// Uri of that file (it serves them), listAll lists the folder, delete removes the file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask(this);
        try {
            write(bytes);
            task.complete(bytes.length);
        } catch (IOException e) {
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Upload failed.", e));
        }
        return task;
    }

    /** Reads the content of uri (through the app's ContentResolver) and stores it. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this);
        try (InputStream in = storage.getApp().getApplicationContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] bytes = readAll(in);
            write(bytes);
            task.complete(bytes.length);
        } catch (IOException | SecurityException e) {
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Upload failed.", e));
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] children = file().listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File entry : children) {
                (entry.isDirectory() ? prefixes : items).add(child(entry.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        if (!file.delete()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Delete failed.", null));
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

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }
}
