package com.huawei.hisight.util;

import android.util.Log;

/**
 * Logcat wrapper of the cast sink. Errors, warnings and info always go out; debug and verbose lines
 * only while log recording is switched on (PlayerSinkService.recordLog).
 */
public final class HiSightLog {

    private static final String PREFIX = "HiSight_";

    private static volatile boolean recordLog = false;

    private HiSightLog() {
    }

    public static boolean setRecordLog(boolean state) {
        recordLog = state;
        return true;
    }

    public static void verbose(String tag, String msg) {
        if (recordLog) {
            Log.v(PREFIX + tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (recordLog) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
