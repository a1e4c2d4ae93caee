/*
 * Thin wrappers over android.util.Log; the forms without a tag use the fixed tag VELVARA.
 */
package com.velvara.sdklibrary.util;

import android.util.Log;

public class CWLog {
    private static final String TAG = "VELVARA";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
