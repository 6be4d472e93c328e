/*
 * Reports whether both the camera and external-storage read permissions are currently granted to
 * the app for the given context.
 */
package com.synetro.krasnalewewroclawiu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Permissions {
    public static boolean photoPermissionsGranted(Context context){
        int camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int read_storage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A denial of either permission makes the result false.
        return (camera == PackageManager.PERMISSION_GRANTED && read_storage == PackageManager.PERMISSION_GRANTED);
    }
}
