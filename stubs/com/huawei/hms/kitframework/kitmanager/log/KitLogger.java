// Stand-in for the HMS kit framework's logger: writes through android.util.Log.
package com.huawei.hms.kitframework.kitmanager.log;

import android.util.Log;

public final class KitLogger {

    private static final String TAG = "KitFramework";

    private KitLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(int version) {
        Log.i(TAG, "kit framework version: " + version);
    }
}
