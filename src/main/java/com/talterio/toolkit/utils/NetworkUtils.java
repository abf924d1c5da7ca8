package com.talterio.toolkit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET("ethernet"),
        NETWORK_WIFI("wifi"),
        NETWORK_5G("5g"),
        NETWORK_4G("4g"),
        NETWORK_3G("3g"),
        NETWORK_2G("2g"),
        NETWORK_UNKNOWN("unknown"),
        NETWORK_NO("none");

        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = getConnectivityManager();
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Whether the active network is connected; it says nothing about reaching the internet.
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Checks on the IO pool whether the internet can be reached and hands the answer to the
     * consumer on the main thread. The check is the system's own: the active network must be
     * connected and, where the system reports capabilities, have internet access that it has
     * validated.
     */
    public static void isAvailableAsync(final Utils.Consumer<Boolean> consumer) {
        ThreadUtils.getIoPool().execute(() -> {
            boolean available;
            try {
                available = isAvailable();
            } catch (Exception e) {
                available = false;
            }
            final boolean result = available;
            ThreadUtils.runOnUiThread(() -> consumer.accept(result));
        });
    }

    private static boolean isAvailable() {
        if (!isConnected()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ConnectivityManager cm = getConnectivityManager();
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null) {
            // No capability report: the connected state is all there is to go by.
            return true;
        }
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileType(info.getSubtype());
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    private static NetworkType getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * The first address of an interface that is up and not loopback, or "" when there is none.
     * IPv6 addresses come without their scope and in upper case.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    if (host == null) {
                        continue;
                    }
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) {
                        return host;
                    }
                    if (!useIPv4 && !isIPv4) {
                        int scope = host.indexOf('%');
                        return (scope < 0 ? host : host.substring(0, scope)).toUpperCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * MAC of the Wi-Fi interface (wlan0), lower case with colons, or "" when unknown.
     */
    public static String getWifiMac() {
        return getMacAddress("wlan0");
    }

    /**
     * MAC of the Ethernet interface (eth0), lower case with colons, or "" when unknown.
     */
    public static String getEthMac() {
        return getMacAddress("eth0");
    }

    private static String getMacAddress(String interfaceName) {
        String mac = readSysMac(interfaceName);
        if (isValidMac(mac)) {
            return mac;
        }
        mac = readInterfaceMac(interfaceName);
        if (isValidMac(mac)) {
            return mac;
        }
        return "";
    }

    private static String readSysMac(String interfaceName) {
        File file = new File("/sys/class/net/" + interfaceName + "/address");
        if (!file.canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim().toLowerCase(Locale.US);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readInterfaceMac(String interfaceName) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(interfaceName);
            if (ni == null) {
                return null;
            }
            byte[] bytes = ni.getHardwareAddress();
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Android hands out 02:00:00:00:00:00 when the real address is hidden.
     */
    private static boolean isValidMac(String mac) {
        return mac != null && !mac.isEmpty()
                && !"02:00:00:00:00:00".equals(mac) && !"00:00:00:00:00:00".equals(mac);
    }
}
