package com.talterio.toolkit.utils.log;

import android.util.Log;

/**
 * Second logger of the toolkit's own helpers (alarms, cookies, sounds). Same rules as {@link L}:
 * logD writes only while {@link #DEBUG} is on, logWF always writes.
 */
public class SLog {

    private static final String TAG = "ESToolkit";

    public static boolean DEBUG = false;

    public static void logD(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logWF(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
