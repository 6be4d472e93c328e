/*
 * Deletes one object from Firebase Storage, addressed by its path under the root reference. The
 * delete runs asynchronously and its result is only logged, so callers get no outcome back.
 */
package com.synetro.krasnalewewroclawiu.communication;

import android.util.Log;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class FirebaseStorageRemover {

    public void remove(String photoPath) {
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET");
        StorageReference storageRef = firebaseStorage.getReference();
        StorageReference fileRef = storageRef.child(photoPath);
        fileRef.delete()
                .addOnSuccessListener(unused -> Log.i("photo", "removed from firebase"))
                .addOnFailureListener(e -> Log.i("photo", "not removed from firebase"));

    }
}
