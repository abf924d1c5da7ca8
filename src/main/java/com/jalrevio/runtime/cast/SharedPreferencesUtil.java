package com.jalrevio.runtime.cast;

import android.content.Context;

/**
 * The app's settings in its default SharedPreferences file ("&lt;package&gt;_preferences"), such as
 * the cast screen's cell count "device-screen-number".
 */
public class SharedPreferencesUtil {

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    public static void put(Context context, String key, int value) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }
}
