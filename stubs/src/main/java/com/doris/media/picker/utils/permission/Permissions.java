package com.doris.media.picker.utils.permission;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the picker library's Permissions: the same request as {@link PermissionUtils}
 * under the callback type its callers use.
 */
public final class Permissions {

    public interface OnPermissionCallback {
        void onGranted();
    }

    private Permissions() {
    }

    public static void requestPermission(FragmentActivity activity, String reason, OnPermissionCallback callback,
                                         String... permissions) {
        PermissionUtils.requestPermissions(activity, reason, callback::onGranted, permissions);
    }
}
