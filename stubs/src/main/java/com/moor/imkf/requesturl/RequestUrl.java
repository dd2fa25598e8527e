package com.moor.imkf.requesturl;

/**
 * Stand-in for the 7moor SDK's RequestUrl: which of the SDK's server groups to use.
 */
public class RequestUrl {
    public static final int TENCENT_REQUEST = 1;
    private static int requestBasic;

    public static void setRequestBasic(int basic) {
        // Only stored here; the SDK picks its servers by it.
        requestBasic = basic;
    }
}
