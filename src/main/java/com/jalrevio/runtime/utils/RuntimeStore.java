/*
 * Keeps runtime flags and counters in a multi-process MMKV store named app_runtime: privacy-prompt
 * flags, per-package license strings and per-process activity-alive counts. Every accessor goes
 * through openStore, which reopens the store when needed and copies the legacy SharedPreferences
 * file of the same name into MMKV once. The migration marker is kept inside MMKV, so other
 * processes can see that the copy has already run.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talterio.toolkit.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RuntimeStore {
    /**
     * openStore reopens the handle whenever this soft reference has been cleared.
     */
    private static SoftReference<MMKV> cachedStore;
    private static volatile boolean migrated = false;

    /**
     * Writes only the value types SharedPreferences can hold, and any other type is skipped
     * silently. A Set is cast as a set of strings, as a SharedPreferences string set is.
     */
    private static void putValue(MMKV store, String key, Object value) {

        if (value instanceof String) {
            store.encode(key, (String) value);
        } else if (value instanceof Boolean) {
            store.encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            store.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            store.encode(key, (Long) value);
        } else if (value instanceof Float) {
            store.encode(key, (Float) value);
        } else if (value instanceof Double) {
            store.encode(key, (Double) value);
        } else if (value instanceof Set) {
            store.encode(key, (Set<String>) value);
        }
    }

    public static boolean isPpShown(){
        return openStore().decodeBool( "pp_show", false);
    }

    public static boolean isPpShowOnce() {
        return openStore().decodeBool("pp_show_once", false);
    }

    /**
     * Sums the alive counts of every process ever added to the set; for example, process a with 2
     * and process b with 1 give 3. A process whose count was reset stays in the set and adds 0.
     */
    public static int getActivityProcessCount() {
        Set<String> set = openStore().decodeStringSet( "activity_process_set");
        if (set != null && !set.isEmpty()) {
            int alive = 0;

            String process;
            for(Iterator<String> it = set.iterator(); it.hasNext(); alive += getActivityAliveCount(process)) {
                process = it.next();
            }

            return alive;
        } else {
            return 0;
        }
    }

    public static String getAppLicense(String pkg) {
        return openStore().decodeString(pkg + "_app_license", "NONE");
    }

    public static int getActivityAliveCount(String process) {
        if (process == null) {
            return 0;
        }
        return openStore().decodeInt("activity_alive_count_" + process, 0);
    }

    private static MMKV openStore() {
        SoftReference<MMKV> ref = cachedStore;
        MMKV store = ref != null ? ref.get() : null;
        if (store == null) {
            store = MMKV.mmkvWithID("app_runtime", MMKV.MULTI_PROCESS_MODE);
            cachedStore = new SoftReference<>(store);
        }
        migrateFromPrefs(store);
        return store;
    }

    // One-time copy of the legacy SharedPreferences values into MMKV
    private static void migrateFromPrefs(MMKV store) {
        // The fast path needs both the in-memory flag and the stored marker, so if the marker is
        // missing from MMKV the check runs again under the lock.
        if (migrated && store.decodeBool("__mmkv_migrated", false)) {
            return;
        }

        synchronized (RuntimeStore.class) {
            // Re-checked under the class lock so that only one thread in this process copies;
            // another process may already have set the marker.
            if (store.decodeBool("__mmkv_migrated", false)) {
                migrated = true;
                return;
            }

            SharedPreferences prefs = Utils.getApp().getSharedPreferences("app_runtime", Context.MODE_PRIVATE);
            Map<String, ?> all = prefs.getAll();
            if (all != null && !all.isEmpty()) {
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    putValue(store, entry.getKey(), entry.getValue());
                }
            }

            // The marker is written after all the values, so a copy cut short runs again in full
            // next time, rewriting the same legacy values.
            store.encode("__mmkv_migrated", true);
            migrated = true;
        }
    }

    public static void addActivityProcess(String process) {
        if (process == null) {
            return;
        }

        MMKV store = openStore();
        Set<String> set = store.decodeStringSet( "activity_process_set");
        Set<String> next = (set == null) ? new HashSet<>() : new HashSet<>(set);

        if (next.add(process)) {
            store.encode( "activity_process_set", next);
        }
    }

    public static void resetActivityAlive(String process) {
        setActivityAliveCount(process, 0);
    }

    public static void setAppLicense(String pkg, String license) {
        openStore().encode(pkg + "_app_license", license);
    }

    public static void setActivityAliveCount(String process, int count) {
        if (process == null) {
            return;
        }

        // Negative counts are stored as 0; for example, -3 becomes 0.
        openStore().encode("activity_alive_count_" + process, Math.max(count, 0));
    }

    public static void setPpShow(String pkg,boolean show){
        // The package is stored only while showing, and hiding clears it to an empty string.
        // isPpShown reads only pp_show.
        openStore().encode("pp_pkg",show?pkg:"");
        openStore().encode("pp_show", show);
    }

    public static void setPpShowOnce(boolean show) {
        openStore().encode( "pp_show_once", show);
    }
}
