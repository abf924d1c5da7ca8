// Stand-in for the Tencent X5 (TBS) web engine's entry point, an outside native engine that no
// registry serves. There is no X5 core here, so pages use the system WebView: preInit reports the
// core init as finished and the X5 view init as failed (the system WebView's path), the SDK version
// is 0, and the cache clearing clears the system WebView's storage and cookies.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import java.util.Map;

public class QbSdk {

    public enum PrivateCDNMode {
        STANDARD_IMPL
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static int getTbsSdkVersion() {
        return 0;
    }

    public static void usePrivateCDN(PrivateCDNMode mode) {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void setDownloadWithoutWifi(boolean allow) {
    }

    public static void forceSysWebView() {
    }

    public static void preInit(Context context, PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }

    public static void clearAllWebViewCache(Context context, boolean includeCookies) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebStorage.getInstance().deleteAllData();
            if (includeCookies) {
                CookieManager.getInstance().removeAllCookies(null);
            }
        });
    }
}
