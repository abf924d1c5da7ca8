/*
 * Static logging front that forwards debug and error calls to a Logger2, by default one that
 * writes to the Android log. The default formats its message only when arguments are given.
 */
package com.uc.base.net.unet;

import android.util.Log;

public class UnetLog {

    /**
     * With no arguments the format string is logged as it stands, so a literal '%' in a plain
     * message is never treated as a format specifier.
     */
    private static final Logger2 DefaultLogger = new Logger2() {
        @Override
        public void debug(String tag, String format, Object... args) {
            if (args == null || args.length == 0)
                Log.d(tag, format);
            else
                Log.d(tag, String.format(format, args));
        }

        @Override
        public void error(String tag, String format, Object... args) {
            if (args == null || args.length == 0)
                Log.e(tag, format);
            else
                Log.e(tag, String.format(format, args));
        }
    };

    private static Logger2 logger = DefaultLogger;

    /**
     * Each call is skipped when no logger is set, so callers need no null check.
     */
    public static void debug(String tag, String format, Object... args) {
        if (logger != null) logger.debug(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        if (logger != null) logger.error(tag, format, args);
    }
}
