// Stand-in for the Hippy JS engine: the cookie store JS fetch calls share (the WebView's).
package com.tencent.mtt.hippy.modules.nativemodules.network;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public class CookieManagerAdapter {

    private static final CookieManagerAdapter INSTANCE = new CookieManagerAdapter();

    public static CookieManagerAdapter get() {
        return INSTANCE;
    }

    public void setCookie(String url, String cookie, ValueCallback<Boolean> callback) {
        CookieManager.getInstance().setCookie(url, cookie, callback);
    }

    public void syncCookie() {
        CookieManager.getInstance().flush();
    }
}
