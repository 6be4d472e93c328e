package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stand-in for Firebase Storage: Firebase's servers are absent here. A working replacement that
 * keeps a bucket's files in a folder of this app, filesDir/storage-stand-in/bucket name.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final FirebaseApp app;
    private final String bucketUrl;
    final File folder;

    private FirebaseStorage(FirebaseApp app, String bucketUrl) {
        this.app = app;
        this.bucketUrl = bucketUrl;
        // "gs://bucket" keeps its files under the folder named after the bucket.
        folder = new File(new File(app.getApplicationContext().getFilesDir(), "storage-stand-in"), Uri.parse(bucketUrl).getHost());
    }

    public static synchronized FirebaseStorage getInstance(String url) {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app || !instance.bucketUrl.equals(url)) {
            instance = new FirebaseStorage(app, url);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    FirebaseApp getApp() {
        return app;
    }
}
