/*
 * Stand-in for the analytics SDK's agent (the real SDK is not served by any registry here): it
 * sends nothing and logs each call under the tag "TeaAgent".
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    private static final String TAG = "TeaAgent";

    public static void init(TeaConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }
}
