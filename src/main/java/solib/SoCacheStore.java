package solib;

import android.content.Context;
import android.content.SharedPreferences;

import dradelor.sdk.core.internal.EsContext;

/**
 * Remembers, per so tag, the dir its libraries were unpacked to and when they were fetched.
 */
public class SoCacheStore {

    private static final String PREFS = "es_so_cache";

    private static SharedPreferences prefs() {
        return EsContext.get().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getCachePath(String soTag) {
        return prefs().getString("path_" + soTag, null);
    }

    public static void putCachePath(String soTag, String path) {
        prefs().edit().putString("path_" + soTag, path).apply();
    }

    /**
     * Millis of the last fetch; 0 when none is known (or the libraries are the built-in copy).
     */
    public static long getUpdateTime(String soTag) {
        return prefs().getLong("time_" + soTag, 0);
    }

    public static void putUpdateTime(String soTag, long time) {
        prefs().edit().putLong("time_" + soTag, time).apply();
    }
}
