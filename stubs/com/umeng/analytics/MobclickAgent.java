package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's event API (an outside analytics service that is not
 * rebuilt). Events are written to logcat while logging is on and sent nowhere.
 */
public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isLogEnabled()) {
            Log.i(TAG, "event " + eventId);
        }
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        if (UMConfigure.isLogEnabled()) {
            Log.i(TAG, "event " + eventId + " " + map);
        }
    }

    public static void onKillProcess(Context context) {
        if (UMConfigure.isLogEnabled()) {
            Log.i(TAG, "kill process");
        }
    }
}
