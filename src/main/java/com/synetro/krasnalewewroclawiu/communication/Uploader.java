/*
 * Uploads a local file to Firebase Storage at the given path and logs analytics events at the
 * start and on success or failure. upload returns before the asynchronous upload finishes, so the
 * outcome shows only in those events and logs.
 */
package com.synetro.krasnalewewroclawiu.communication;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;

import java.io.File;

public class Uploader {
    public void upload(String localPath, String firebasePath) {

        Firebase.event("Photo9Uploading");

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET");
        StorageReference storageRef = firebaseStorage.getReference();
        // localPath must be a filesystem path, which is wrapped as a file Uri for putFile.
        Uri file = Uri.fromFile(new File(localPath));

        UploadTask uploadTask = storageRef.child(firebasePath).putFile(file);

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnSuccessListener(taskSnapshot -> {
            Log.i("game","picture uploaded");
            Firebase.event("Photo10Uploaded");
        }).addOnFailureListener(exception -> {
            Log.i("game","picture upload failed");
            exception.printStackTrace();
            Firebase.event("Photo10UploadFailed");
        });


    }
}
