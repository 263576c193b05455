/*
 * Checks and requests the read and write external-storage permissions; hasStoragePermissions is
 * true only when both are granted. requestStoragePermissions casts the stored context to Activity,
 * so the helper must be built with an Activity for that call. The result arrives in that
 * Activity's onRequestPermissionsResult under REQUEST_WRITE_PERMISSIONS.
 */
package com.priverex.mediasaver.Classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {
    public static final int REQUEST_WRITE_PERMISSIONS = 200;

    Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean hasStoragePermissions() {
        int permissionWrite = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A single denied permission makes the result false.
        return (permissionWrite == PackageManager.PERMISSION_GRANTED) && (permissionRead == PackageManager.PERMISSION_GRANTED);
    }

    public void requestStoragePermissions() {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_WRITE_PERMISSIONS
        );
    }
}
