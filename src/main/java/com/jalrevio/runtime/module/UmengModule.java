/*
 * Bridges script-side calls to the Analytics helper. init stores the Context that each event call
 * passes on, and destroy clears it, so an event sent before init or after destroy hands Analytics
 * a null context. Event calls are logged and then dropped outside the main process. Page start and
 * end calls only log.
 */
package com.jalrevio.runtime.module;

import android.content.Context;
import android.util.Log;

import com.jalrevio.runtime.utils.Analytics;
import com.talterio.toolkit.utils.ProcessUtils;

import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.module.IEsModule;

import java.util.HashMap;
import java.util.Map;

public class UmengModule implements IEsModule {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        this.context = null;
    }

    public void onPageStart(String pageName) {
        // 已开启自动统计页面后，禁止在代码中调用onPageStart和 onPageEnd函数
        Log.d("UmengModule", "onPageStart ignored, auto page collection enabled: " + pageName);
    }

    public void onPageEnd(String pageName) {
        // 已开启自动统计页面后，禁止在代码中调用onPageStart和 onPageEnd函数
        Log.d("UmengModule", "onPageEnd ignored, auto page collection enabled: " + pageName);
    }

    public void onEvent(String event) {
        Log.d("UmengModule", "onEvent：" + event);
        if (!ProcessUtils.isMainProcess()) {
            Log.d("UmengModule", "skip onEvent in child process");
            return;
        }
        Analytics.onEvent(context, event);
    }

    public void onEventObject(String event, EsMap data) {
        Log.d("UmengModule", "onEventObject：" + event);
        if (!ProcessUtils.isMainProcess()) {
            Log.d("UmengModule", "skip onEventObject in child process");
            return;
        }
        // Entries are copied one by one into a plain HashMap. A null data map still sends the
        // event, with an empty map: onEventObject("play", null) passes {}.
        Map<String, Object> paramMap = new HashMap<>();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Log.d("UmengModule", "onEventObject：" + entry.getKey() + " : " + entry.getValue());
                paramMap.put(entry.getKey(), entry.getValue());
            }
        }
        Analytics.onEventObject(context, event, paramMap);

    }
}
