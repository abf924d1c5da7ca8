// Stand-in for the Tencent X5 (TBS) web engine's set-up and licence check, an outside native engine
// with a licence server that no registry serves. The licence check always refuses: authenticateX5
// answers onFailed on the main thread.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.export.external.interfaces.IAuthRequestCallback;

public class TbsFramework {

    public static final int AUTH_REFUSED = -1;

    public static void setUp(Context context, String license) {
    }

    public static void setLicense(String license) {
    }

    public static void authenticateX5(boolean needAutoSave, IAuthRequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onFailed(AUTH_REFUSED, "licence refused"));
    }
}
