/*
 * Answers two device queries for the script side and caches both in fields: the top activity's
 * on-screen rectangle and a GPU description string. The rectangle cache is tied to the top
 * activity's hash code and is rebuilt when that changes. The GPU string is fetched once and reused
 * while it is non-empty. Both resolve as a success through PromiseHolder, even when the lookup
 * failed.
 */
package com.jalrevio.runtime.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.talterio.toolkit.utils.ActivityUtils;
import com.talterio.toolkit.utils.log.L;

import device.DeviceInfoUtils;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.PromiseHolder;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.module.IEsModule;

public class UcDeviceModule implements IEsModule {

    /**
     * Hash code of the activity whose bounds are held in rectCache; it is 0 before the first
     * lookup.
     */
    private int activityHash;
    private EsMap rectCache;
    private String gpuInfo;

    @Override
    public void init(Context context) {

    }

    @Override
    public void destroy() {

    }

    /**
     * 获取当前Activity占屏区域大小
     */
    public void getActivityRect(EsPromise promise) {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            int hash = topActivity.hashCode();
            // topActivity 变化时清空缓存
            if (hash != activityHash) {
                rectCache = null;
                activityHash = hash;
            }

            // A failed lookup leaves rectCache null, so the next call tries again.
            if (rectCache == null) {
                try {
                    Rect rect = DeviceInfoUtils.getActivityRect(topActivity);
                    EsMap map = new EsMap();
                    map.pushInt("left", rect.left);
                    map.pushInt("top", rect.top);
                    map.pushInt("right", rect.right);
                    map.pushInt("bottom", rect.bottom);
                    rectCache = map;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With no top activity or a failed lookup, an empty map is resolved as a success rather
        // than an error.
        EsMap result = rectCache != null ? rectCache : new EsMap();
        PromiseHolder.create(promise)
                .singleData(result)
                .sendSuccess();
    }

    /**
     * 获取GPU信息
     */
    public void getGPUInfo(EsPromise promise) {
        // 缓存GPU信息
        if (TextUtils.isEmpty(gpuInfo)) {
            try {
                gpuInfo = DeviceInfoUtils.getGpuInfo();
            } catch (Exception e) {
                // Resetting to "" makes the isEmpty test above retry on the next call.
                gpuInfo = "";
                e.printStackTrace();
            }
        }

        if (L.DEBUG) {
            L.logD("getGPUInfo:" + gpuInfo);
        }

        PromiseHolder.create(promise)
                .singleData(gpuInfo)
                .sendSuccess();

    }
}
