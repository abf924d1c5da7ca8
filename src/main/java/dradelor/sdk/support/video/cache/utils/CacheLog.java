package dradelor.sdk.support.video.cache.utils;

import android.util.Log;

/**
 * Log of the video cache. Debug lines (log, d) are written only in debug mode; info and error
 * lines always.
 */
public final class CacheLog {

    private static volatile boolean debug;

    private CacheLog() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
