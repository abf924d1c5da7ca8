package com.MelvaLor.Apollo.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.MelvaLor.Apollo.ApolloSDK;

/**
 * The licence check's saved values, in the preferences file "apollo_auth" of the SDK's context.
 * Without a context nothing is read or kept.
 */
public class SpDataHelper {
    private static final String FILE = "apollo_auth";

    private static SharedPreferences prefs() {
        Context context = ApolloSDK.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /**
     * @return the value as a number, 0 when absent or not a number
     */
    public static int getInt(String key) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void set(String key, String value) {
        set(new String[]{key}, new String[]{value});
    }

    public static void set(String[] keys, String[] values) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        editor.apply();
    }
}
