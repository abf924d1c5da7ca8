package dradelor.sdk.support.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.talterio.toolkit.utils.ActivityUtils;
import com.talterio.toolkit.utils.Utils;
import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.SoManager;
import dradelor.sdk.core.internal.PluginContextHub;
import dradelor.sdk.support.EsCallback;
import dradelor.sdk.support.IEsTraceable;
import dradelor.sdk.support.ISoManager;
import dradelor.sdk.support.args.EsMap;

import java.io.IOException;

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

    private ISoManager soManager;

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

    /** The Context of the loaded plugin of the package; the app's when no plugin of it is loaded. */
    public Context getContext(String pluginPackage) {
        Context context = pluginPackage == null ? null : PluginContextHub.getInstance().getContext(pluginPackage);
        return context != null ? context : getContext();
    }

    /**
     * Loads an image as a Bitmap through Glide: params url, and width and height (px; 0 or none
     * keeps the image's own size). The callback hears on the main thread.
     */
    public void loadImageBitmap(IEsTraceable traceable, EsMap params, EsCallback<Bitmap, Throwable> callback) {
        String url = params.getString("url");
        int width = params.getInt("width") > 0 ? params.getInt("width") : Target.SIZE_ORIGINAL;
        int height = params.getInt("height") > 0 ? params.getInt("height") : Target.SIZE_ORIGINAL;
        new Handler(Looper.getMainLooper()).post(() -> Glide.with(getContext()).asBitmap().load(url)
                .override(width, height).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        callback.onSuccess(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        callback.onFailed(new IOException("cannot load image " + url));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                }));
    }

    /** The process's native-library manager, made on first use. */
    public synchronized ISoManager getSoManager() {
        if (soManager == null) {
            soManager = new SoManager();
        }
        return soManager;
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
