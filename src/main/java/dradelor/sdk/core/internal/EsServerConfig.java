/*
 * Resolves the API and tracking server base addresses from EsContext, falling back to built-in
 * defaults, and supplies a fixed port.
 */
package dradelor.sdk.core.internal;

import android.text.TextUtils;

public class EsServerConfig {

    /**
     * 获取api服务器地址
     */
    public static String getServerUrl() {
        String customServer = EsContext.get().getCustomServer();
        // TextUtils.isEmpty counts both null and "" as unset, so either one falls back to the
        // default; the track server follows the same rule.
        if (!TextUtils.isEmpty(customServer)) {
            return customServer;
        }

        return "https://api.vendor.example";
    }

    public static int getPort() {
        return 8888;
    }

    public static String getTrackServerUrl() {
        String customTrackServer = EsContext.get().getCustomTrackServer();
        if (!TextUtils.isEmpty(customTrackServer)) {
            return customTrackServer;
        }

        return "https://track.vendor.example";
    }
}
