package dradelor.sdk.support.device.info.utils;

/**
 * Address formatting for the device-info helpers.
 */
public class IpFormat {

    /**
     * An IPv6 address without its scope ("fe80::1%wlan0" gives "fe80::1") and without brackets;
     * "" for null.
     */
    public static String plainIpv6(String ipv6) {
        if (ipv6 == null) {
            return "";
        }
        String address = ipv6.trim();
        if (address.startsWith("[") && address.endsWith("]")) {
            address = address.substring(1, address.length() - 1);
        }
        int scope = address.indexOf('%');
        return scope >= 0 ? address.substring(0, scope) : address;
    }
}
