package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Firebase Storage's reference (Firebase's servers are absent here): a path in the
 * bucket's folder on this machine. Uploads copy the file there, download URLs are file URIs to it.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * Slashes at either end of the child path are dropped, as are empty segments.
     */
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
     * The copy runs at once on the calling thread, so the returned task is already finished;
     * Firebase uploads in the background instead.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        File target = file();
        target.getParentFile().mkdirs();
        try (InputStream in = storage.getApp().getApplicationContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            task.succeed();
        } catch (Exception e) {
            target.delete();
            task.fail(e);
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        // A missing object fails with FileNotFoundException here and in delete, where Firebase
        // fails with a StorageException.
        if (file.isFile()) source.setResult(Uri.fromFile(file));
        else source.setException(new FileNotFoundException("Object does not exist at location " + path));
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (file().delete()) source.setResult(null);
        else source.setException(new FileNotFoundException("Object does not exist at location " + path));
        return source.getTask();
    }

    private File file() {
        return new File(storage.folder, path);
    }
}
