/*
 * Static wrappers that send GameKeeper's debug text and caught exceptions to logcat under one
 * shared tag.
 */
package com.tencent.tp.gamekeeper;

import android.util.Log;

public class Debug {
    private static final String TAG = "GameKeeper";

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    public static void Log(Throwable e) {
        Log.w(TAG, e);
    }
}
