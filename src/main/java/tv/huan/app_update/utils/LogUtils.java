package tv.huan.app_update.utils;

import android.util.Log;

import tv.huan.app_update.net.BasicConfig;

/**
 * Logcat output of the update SDK, written only while BasicConfig.SWITCH.SWITCH_LOG is on.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (BasicConfig.SWITCH.SWITCH_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BasicConfig.SWITCH.SWITCH_LOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
