package dradelor.sdk.core.utils;

import com.talterio.toolkit.utils.NetworkUtils;

/**
 * Network state as the SDK's start screens ask for it.
 */
public final class NetworkState {

    private NetworkState() {
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isConnected() {
        return NetworkUtils.isConnected();
    }
}
