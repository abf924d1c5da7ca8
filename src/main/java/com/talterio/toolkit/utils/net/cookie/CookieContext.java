package com.talterio.toolkit.utils.net.cookie;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookiePolicy;

public class CookieContext {

    /**
     * Makes the WebView cookie store the default cookie handler of HttpURLConnection, so both
     * share cookies. Returns true once it is in place.
     */
    public static boolean InitCookieHandler(Context context) {
        if (CookieHandler.getDefault() instanceof HttpUrlConnCookieManager) {
            return true;
        }
        CookieHandler.setDefault(new HttpUrlConnCookieManager(null, CookiePolicy.ACCEPT_ALL, context));
        return true;
    }
}
