package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for XXPermissions (com.hjq.permissions, not served here): the grant check.
 */
public final class XXPermissions {

    private XXPermissions() {
    }

    /** True when every given permission is granted to the app. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            // All names use checkSelfPermission here. XXPermissions tests MANAGE_EXTERNAL_STORAGE
            // with isExternalStorageManager.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
