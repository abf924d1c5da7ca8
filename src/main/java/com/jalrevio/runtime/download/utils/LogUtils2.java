/*
 * Static logging helpers over two backends: the three error methods write straight to the Android
 * log under one fixed tag, while info, debug, verbose and warn go to EsLog. The short names at the
 * bottom forward to the longer ones, so every call ends up on one of those two paths.
 */
package com.jalrevio.runtime.download.utils;

import android.util.Log;

import dradelor.sdk.support.log.EsLog;

public class LogUtils2 {
    public static void logError(String s) {
        Log.e("Acme-", s);
    }

    /**
     * The tag argument is ignored here and in the other EsLog methods; only msg is passed on.
     */
    public static void logInfo(String tag, String msg) {
        EsLog.info(msg);
    }

    public static void logErrorDetail(String s) {
        Log.e("Acme-", s);
    }

    public static void logDebug(String tag, String msg) {
        EsLog.debug(msg);
    }

    public static void logErrorMessage(String s) {
        Log.e("Acme-", s);
    }

    public static void logVerbose(String tag, String msg) {
        EsLog.debug(msg);
    }

    public static void logWarning(String tag, String msg) {
        EsLog.warn(msg);
    }

    public static void trace(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void debug(String msg) {
        logDebug(null, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarning(tag, msg);
    }

    public static void error(String msg) {
        logError(msg);
    }
}
