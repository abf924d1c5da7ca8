/*
 * Wraps Umeng's UMConfigure and MobclickAgent calls so that each one runs only in the app's main
 * process. In any other process every method does nothing. No state here enforces an order, so
 * callers decide when preInit, init and the event calls happen.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;

import com.talterio.toolkit.utils.ProcessUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class Analytics {

    /**
     * Returns early outside the main process, so secondary processes never start the SDK.
     */
    public static void init(Context context, String appKey, String channel, int type, String messageSecret){
        if (!ProcessUtils.isMainProcess()) {
            return;
        }
        UMConfigure.init(context, appKey, channel, type, messageSecret);
    }

    public static void onEvent(Context context, String eventId){
        if (ProcessUtils.isMainProcess()) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void onEventObject(Context context, String eventId, Map<String,Object> map){
        if (ProcessUtils.isMainProcess()) {
            MobclickAgent.onEventObject(context, eventId, map);
        }
    }

    public static void onKillProcess(Context context){
        if (ProcessUtils.isMainProcess()) {
            MobclickAgent.onKillProcess(context);
        }
    }

    public static void preInit(Context context, String appKey, String channel){
        if (!ProcessUtils.isMainProcess()) {
            return;
        }
        UMConfigure.preInit(context, appKey, channel);
    }

    public static void setLogEnabled(boolean enable){
        if (!ProcessUtils.isMainProcess()) {
            return;
        }
        UMConfigure.setLogEnabled(enable);
    }
}
