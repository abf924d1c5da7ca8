package dradelor.sdk.core.utils;

import com.talterio.toolkit.utils.NetworkUtils;

/**
 * Network state as the SDK's start screens ask for it.
 */
public final class b_2 {

    private b_2() {
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean c() {
        return NetworkUtils.isConnected();
    }
}
