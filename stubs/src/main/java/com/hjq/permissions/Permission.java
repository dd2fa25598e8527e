package com.hjq.permissions;

/**
 * Stand-in for XXPermissions' Permission constants (the Android permission names).
 */
public final class Permission {
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
