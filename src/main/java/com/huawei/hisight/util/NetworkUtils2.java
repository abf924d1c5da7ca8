package com.huawei.hisight.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network facts the cast sink negotiates with: whether the device is online, the Wi-Fi channel
 * frequency, and whether the UDP media transport (VTP) may be used on the current network.
 */
public final class NetworkUtils2 {
    private static final String TAG = "HiSight-NetworkUtils";

    private NetworkUtils2() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * VTP runs only over a local Wi-Fi or Ethernet link; on any other network, or none, it is
     * restricted and media goes over TCP.
     */
    public static boolean isVtpRestricted(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return true;
        }
        int type = info.getType();
        return type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * The frequency in MHz of the Wi-Fi network the device is on, or -1 without one.
     */
    public static int getFrequency(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            HiSightLog.info(TAG, "no wifi connection");
            return -1;
        }
        return info.getFrequency();
    }
}
