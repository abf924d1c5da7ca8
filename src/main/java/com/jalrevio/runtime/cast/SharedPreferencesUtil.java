package com.jalrevio.runtime.cast;

import android.content.Context;

/**
 * Reads the app's settings from its default SharedPreferences file ("&lt;package&gt;_preferences").
 */
public class SharedPreferencesUtil {

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }
}
