// Stand-in for the Tencent X5 (TBS) web engine's core download, an outside native engine that no
// registry serves. No X5 core can be installed here: startDownload reports onFailed on the main
// thread, unless stopped first.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class X5Downloader {

    public static final int ERROR_NO_CORE = -2;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public X5Downloader(Context context) {
    }

    public abstract void onProgress(int progress);

    public abstract void onFinished();

    public abstract void onFailed(int code, String message);

    public void setTargetX5Version(int version) {
    }

    public void setDownloadUrl(String url) {
    }

    public void startDownload() {
        handler.post(() -> onFailed(ERROR_NO_CORE, "no X5 core can be installed"));
    }

    public void stopDownload() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
