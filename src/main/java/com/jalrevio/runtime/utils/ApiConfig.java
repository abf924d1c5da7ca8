/*
 * Returns the base server address: a non-empty custom server from the SDK context wins, otherwise
 * the fixed default host.
 */
package com.jalrevio.runtime.utils;

import android.text.TextUtils;

import dradelor.sdk.core.internal.EsContext;

public class ApiConfig {

    public static String getServerUrl() {
        String customServer = EsContext.get().getCustomServer();
        if(!TextUtils.isEmpty(customServer)){
            return customServer;
        }
        return "https://api.jalrevio.com";
    }

}
