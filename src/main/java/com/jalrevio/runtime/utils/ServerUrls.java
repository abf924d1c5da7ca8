/*
 * Returns the custom API server set on EsContext when it is non-empty, otherwise a fixed default
 * base URL.
 */
package com.jalrevio.runtime.utils;

import android.text.TextUtils;

import dradelor.sdk.core.internal.EsContext;

public class ServerUrls {

    public static String getServerUrl() {
        String tmp = EsContext.get().getCustomServer();
        if (!TextUtils.isEmpty(tmp)) {
            return tmp;
        }
        return "https://api.provider.example";
    }

}
