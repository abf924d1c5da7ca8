/*
 * Exposes small app-level helpers to script callers: recording that a policy prompt was refused,
 * optionally relaunching the app afterwards, toggling an image-size setting, and reporting whether
 * the app is visible. isShowPolicy always answers true.
 */
package com.jalrevio.runtime.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talterio.toolkit.utils.AppUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.PromiseHolder;
import dradelor.sdk.support.module.IEsModule;

import image.ImageSizeConfig;

import com.jalrevio.runtime.utils.ForegroundTracker;
import com.jalrevio.runtime.utils.RuntimeStore;

public class AppUtilsModule implements IEsModule {
    private Context context;

    @Override
    public void destroy() {

    }

    /**
     * 用户拒绝协议
     */
    public void disagreePolicy(String key) {
        // A null or empty key is ignored and nothing is stored.
        if (!TextUtils.isEmpty(key)) {
            RuntimeStore.setPpShow(key, false);
        }
    }

    /**
     * 用户拒绝协议并重启APP
     */
    public void disagreePolicyAndRestart(String key) {
        // Records the refusal before relaunching; with an empty key the app is still relaunched
        // but nothing is stored.
        disagreePolicy(key);
        AppUtils.relaunchApp(false);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    public void relieveImageSize(boolean enable) {

       ImageSizeConfig.get().relieveImageSize(enable);
    }

    public void  isShowPolicy(String key, EsPromise promise){
        if (L.DEBUG)
            Log.d("test", "isShowPolicy: -------------------" + key);
        // Resolves with Boolean.TRUE whatever the key; the key is only logged when L.DEBUG is
        // true.
        PromiseHolder.create(promise)
                .singleData(Boolean.TRUE)
                .sendSuccess();
    }

    public void isForeground(EsPromise esPromise){
        // Reads ForegroundTracker's visibility at call time; the result is not cached.
        boolean isForeground=  ForegroundTracker.getInstance().isAppVisible();
        esPromise.resolve(isForeground);
    }
}
