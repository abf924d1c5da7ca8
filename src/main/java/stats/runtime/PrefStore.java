/*
 * Wraps the private SharedPreferences file stats_runtime with typed getters and setters; each
 * getInstance call makes a new wrapper over the same file.
 */
package stats.runtime;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings RuntimeLogger keeps between starts (the last upload day, the saves since).
 */
public final class PrefStore {

    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        prefs = context.getSharedPreferences("stats_runtime", Context.MODE_PRIVATE);
    }

    public static PrefStore getInstance(Context context) {
        return new PrefStore(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while the new value can be read at once in this
        // process.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
