/*
 * Picks one OkHttp adapter when the class loads and forwards the client, request-body and
 * response-body helpers to it, so callers never check the OkHttp version.
 */
package io.github.obdania.network.okhttp.compat;

import android.os.Build;

/**
 * compat for okhttp4+ and okhttp3
 */
public class NetworkCompat {

    private static INetworkCompat implementation;

    static {
        // If okhttp3.RealCall loads, V3 is used; if it is not found, V4 is used.
        try {
            Class.forName("okhttp3.RealCall");
            implementation = new V3();
        }catch (ClassNotFoundException classNotFoundException) {
            implementation = new V4();
        }
    }

    public static INetworkCompat.IClient client() {
        return implementation.client();
    }

    /**
     * True only on Android releases older than Lollipop.
     */
    public static boolean isSystemLessLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static INetworkCompat.IRequestBody requestBody() {
        return implementation.requestBody();
    }

    public static INetworkCompat.IResponseBody responseBody() {
        return implementation.responseBody();
    }

}
