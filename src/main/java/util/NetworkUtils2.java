package util;

import android.content.Context;

import com.talterio.toolkit.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network helpers of the AirPlay/DLNA receivers: the device's LAN address and the item class a
 * DLNA sender puts in its DIDL-Lite metadata.
 */
public class NetworkUtils2 {

    private static final Pattern UPNP_CLASS = Pattern.compile("<upnp:class[^>]*>([^<]*)</upnp:class>");

    /**
     * The device's IPv4 address on the LAN, or "" when it has none.
     */
    public static String getLocalIp(Context context) {
        return NetworkUtils.getIPAddress(true);
    }

    /**
     * The text of the upnp:class element of DIDL-Lite metadata, such as
     * "object.item.videoItem", with XML entities left as sent; "" when there is none.
     */
    public static String getUpnpClass(String didl) {
        if (didl == null) {
            return "";
        }
        Matcher matcher = UPNP_CLASS.matcher(didl);
        return matcher.find() ? matcher.group(1).trim() : "";
    }
}
