/*
 * Process-wide singleton over the "dradelor_debug" SharedPreferences file, holding debug overrides
 * under the keys "d_api" and "d_track". The preferences object is cached through a SoftReference
 * and reopened from the application context whenever that reference has been cleared. Writes go
 * through putString and are applied asynchronously.
 */
package com.jalrevio.runtime.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.talterio.toolkit.utils.Utils;

import java.lang.ref.SoftReference;

public class DebugPrefs {

    /**
     * Null until first access; reopening after the GC clears it is cheap, because Android caches
     * SharedPreferences instances per file name.
     */
    private SoftReference<SharedPreferences> preferencesRef;

    private DebugPrefs() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first call, and class initialization makes that
     * thread-safe.
     */
    public static DebugPrefs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = preferencesRef != null ? preferencesRef.get() : null;
        if (preferences != null) {
            return preferences;
        }

        preferences = context.getSharedPreferences("dradelor_debug", Context.MODE_PRIVATE);
        preferencesRef = new SoftReference<>(preferences);
        return preferences;
    }

    private String getString(String key, String defValue) {
        return getPreferences(Utils.getApp()).getString(key, defValue);
    }

    /**
     * Returns null when no host has ever been stored.
     */
    public String getApiHost() {
        return this.getString("d_api", null);
    }

    /**
     * The debug track server, stored beside the API host; empty keeps the configured one.
     */
    public String getTrackHost() {
        return this.getString("d_track", null);
    }

    /**
     * apply() updates the in-memory map at once, so a read straight after sees the value while the
     * disk write finishes in the background.
     */
    public void putString(String key, String value) {
        getPreferences(Utils.getApp()).edit().putString(key, value).apply();
    }

    public void setApiHost(String host) {
        this.putString("d_api", host);
    }

    private static final class InstanceHolder {
        private static final DebugPrefs INSTANCE = new DebugPrefs();
    }
}
