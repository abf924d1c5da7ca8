/*
 * Holds a process-wide registry that maps an interface class to its registered implementation, and
 * reads key values from the static ApplicationInit.CONFIG. Each key getter logs at info level and
 * returns null while that config is still null, so callers must handle null until it is set.
 */
package tv.huan.appdist_sdk.service;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tv.huan.appdist_sdk.ApplicationInit;
import tv.huan.appdist_sdk.DistConfig;

public class ApiManager {
    public static final String TAG = "ApiManager";
    /**
     * Keyed by the interface class; a second registerImpl for the same class replaces the first
     * entry.
     */
    public static final Map<Class, Object> apiMap = new HashMap<>();

    public static <API> void registerImpl(Class<API> apiClass, API api) {
        apiMap.put(apiClass, api);
    }

    /**
     * Returns null for a class never registered; the cast is unchecked, but registerImpl's typing
     * ties each value to its key.
     */
    public static <API> API getImpl(Class<API> apiClass) {
        return (API) apiMap.get(apiClass);
    }

    public static String getApiKey() {
        DistConfig config = ApplicationInit.CONFIG;
        if (config == null) {
            Log.i(TAG, "ApiKey: ApplicationInit.CONFIG == null");
            return null;
        }
        return config.getApiKey();
    }
    public static String getSecretKey() {
        DistConfig config = ApplicationInit.CONFIG;
        if (config == null) {
            Log.i(TAG, "SecretKey: ApplicationInit.CONFIG == null");
            return null;
        }
        return config.getSecretKey();
    }
    public static String getHostPackageName() {
        DistConfig config = ApplicationInit.CONFIG;
        if (config == null) {
            Log.i(TAG, "HostPackageName: ApplicationInit.CONFIG == null");
            return null;
        }
        return config.getHostPackageName();
    }
}
