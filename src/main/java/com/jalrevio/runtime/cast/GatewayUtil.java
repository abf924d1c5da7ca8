/*
 * Walks the device's network interfaces on each call and builds a fresh map of their addresses,
 * keeping one IPv4 and one IPv6 address per interface family that keyOf recognises. Interfaces
 * that are down, loopback or of an unrecognised name are skipped, and the first address found for
 * a key wins. extractLastSegment is a separate string helper for such addresses.
 */
package com.jalrevio.runtime.cast;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the device's network interfaces, under the keys the cast code reads: "wlan0" and
 * "wlan0_ipv6" for Wi-Fi, "en0" and "network_name" for Ethernet, "vpn" for a tunnel.
 */
public class GatewayUtil {

    public static Map<String, String> getIp(Context context) {
        Map<String, String> addresses = new HashMap<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return addresses;
            }
            for (NetworkInterface nif : Collections.list(interfaces)) {
                String key = keyOf(nif.getName());
                if (key == null || !nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // putIfAbsent keeps the first value. With wlan0 and wlan1 both up,
                        // whichever is enumerated first fills "wlan0", and the other's addresses
                        // are dropped.
                        putIfAbsent(addresses, key, address.getHostAddress());
                    } else if (address instanceof Inet6Address) {
                        // IPv6 from an Ethernet interface goes under "network_name"; any other
                        // goes under the key plus "_ipv6", e.g. "wlan0_ipv6" or "vpn_ipv6".
                        putIfAbsent(addresses, "en0".equals(key) ? "network_name" : key + "_ipv6",
                                address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the walk, and the map still returns whatever was gathered
            // before it, possibly nothing.
            Log.e("--==>", "getIp: " + e.getMessage());
        }
        return addresses;
    }

    /**
     * The last group of an IPv4 or IPv6 address ("192.168.1.23" gives "23"), or "" for none.
     */
    public static String extractLastSegment(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // Splitting on both '.' and ':' covers both address families: "fe80::1" splits into
        // "fe80", "", "1" and gives "1". Empty groups are skipped, and a string of separators
        // alone yields no parts and so "".
        String[] parts = address.split("[.:]");
        for (int i = parts.length - 1; i >= 0; i--) {
            if (!parts[i].isEmpty()) {
                return parts[i];
            }
        }
        return "";
    }

    private static String keyOf(String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith("wlan")) {
            return "wlan0";
        }
        if (name.startsWith("eth")) {
            return "en0";
        }
        if (name.startsWith("tun") || name.startsWith("ppp")) {
            return "vpn";
        }
        return null;
    }

    private static void putIfAbsent(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }
}
