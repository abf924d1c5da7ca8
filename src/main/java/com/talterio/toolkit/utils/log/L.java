package com.talterio.toolkit.utils.log;

import android.util.Log;

/**
 * Logcat wrapper of the runtime. The plain methods write only while {@link #DEBUG} is on; the
 * methods ending in F ("force") always write.
 */
public class L {

    private static final String TAG = "ESRuntime";

    /**
     * Callers test this before building debug messages. Nothing turns it on by default.
     */
    public static boolean DEBUG = false;

    public static void logD(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logDF(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logI(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logIF(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logW(String msg) {
        if (DEBUG) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void logW(String msg, Throwable t) {
        if (DEBUG) {
            Log.w(TAG, String.valueOf(msg), t);
        }
    }

    public static void logWF(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logWF(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
    }

    public static void logE(String msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logE(String msg, Throwable t) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }

    public static void logEF(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logEF(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
