package com.talterio.toolkit.utils;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties, which apps reach only by reflection).
 */
public class PropertyUtils {

    private static Method sGetInt;

    /**
     * The property as an int, or def when it is not set, not a number, or cannot be read.
     */
    public static int getInt(String key, int def) {
        try {
            if (sGetInt == null) {
                Class<?> properties = Class.forName("android.os.SystemProperties");
                sGetInt = properties.getMethod("getInt", String.class, int.class);
            }
            return (Integer) sGetInt.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
