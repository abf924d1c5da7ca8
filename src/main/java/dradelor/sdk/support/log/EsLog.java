package dradelor.sdk.support.log;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag.
 */
public class EsLog {

    private static final String TAG = "EsLog";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
