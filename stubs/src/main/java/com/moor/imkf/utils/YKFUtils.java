package com.moor.imkf.utils;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for the 7moor SDK's YKFUtils: the application the SDK works with.
 */
public class YKFUtils {
    private static final YKFUtils INSTANCE = new YKFUtils();

    public static YKFUtils getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return Utils.getApp();
    }
}
