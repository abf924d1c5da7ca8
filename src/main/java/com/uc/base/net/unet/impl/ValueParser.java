/*
 * Lenient string parsers that return a default instead of failing.
 */
package com.uc.base.net.unet.impl;

import android.text.TextUtils;

public class ValueParser {

    /**
     * Only 1, or true or on in any case, give true; yes, null or empty give false.
     */
    public static Boolean parseBoolean(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.equals("1")
                || value.equalsIgnoreCase("true")
                || value.equalsIgnoreCase("on");
    }

    /**
     * Null, empty or unparsable text such as 12a yields 0 instead of throwing.
     */
    public static Long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static String passThrough(String value) {
        return value;
    }
}
