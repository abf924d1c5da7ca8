package dradelor.sdk.support.core;

import android.app.Activity;
import android.content.Context;

import com.talterio.toolkit.utils.ActivityUtils;
import com.talterio.toolkit.utils.Utils;
import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.support.IEsTraceable;
import dradelor.sdk.support.args.EsMap;

/**
 * What modules and components ask of the SDK: events to JS, the SDK's versions, the app context
 * and top activity, and which ES app a module or component serves.
 */
public class EsProxy {

    /** The version of this SDK (the native side JS apps run on). */
    private static final int SDK_VERSION_CODE = 290;
    private static final String SDK_VERSION_NAME = "2.9.0";
    /** The version of the DradeLor runtime, which ES apps and plugins state as their minimum. */
    private static final double DRADELOR_VERSION_CODE = 2.9;
    private static final String DRADELOR_VERSION_NAME = "2.9";

    private static final EsProxy INSTANCE = new EsProxy();

    public static EsProxy get() {
        return INSTANCE;
    }

    /** Sends an event to every JS app. */
    public void sendNativeEventAll(String eventName, EsMap params) {
        HippyEngine.get().receiveNativeEvent(eventName, params);
    }

    /** Sends an event with text data to every JS app. */
    public void sendNativeEventAll(String eventName, String params) {
        HippyEngine.get().receiveNativeEvent(eventName, params);
    }

    /** Sends an event to the JS app that the module or component serves. */
    public void sendNativeEventTraceable(IEsTraceable traceable, String eventName, EsMap params) {
        HippyEngine.get().receiveNativeEvent(eventName, params);
    }

    public int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    public double getDradeLorVersionCode() {
        return DRADELOR_VERSION_CODE;
    }

    public String getDradeLorVersionName() {
        return DRADELOR_VERSION_NAME;
    }

    public Context getContext() {
        return Utils.getApp();
    }

    public Activity getTopActivity() {
        return ActivityUtils.getTopActivity();
    }

    /** The package of the ES app the module or component serves; null when it serves none. */
    public String getEsPackageName(IEsTraceable traceable) {
        EsData data = EsViewManager.get().getEsAppData(traceable);
        return data == null ? null : data.getEsPackage();
    }

    /** The version of the ES app the module or component serves; null when it serves none. */
    public String getEsVersionName(IEsTraceable traceable) {
        EsData data = EsViewManager.get().getEsAppData(traceable);
        return data == null ? null : data.getEsVersion();
    }
}
