/*
 * Thin wrappers over android.util.Log that put "Apollo." before every tag, so all SDK output can
 * be filtered by one prefix. Each method passes one level, from verbose to error, straight to the
 * matching Log call. The debug, warning and error levels also have overloads that log a Throwable.
 */
package com.MelvaLor.Apollo.util;

import android.util.Log;

/**
 * The SDK's log, written to the Android log under "Apollo.&lt;tag&gt;".
 */
public class ApolloLog {
    private static final String PREFIX = "Apollo.";

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(PREFIX + tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(PREFIX + tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
