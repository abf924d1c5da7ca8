package com.jalrevio.runtime.download.utils;

import android.util.Log;

import dradelor.sdk.support.log.EsLog;

/**
 * Error methods always use the fixed "Acme-" tag, while the other methods ignore their tag
 * argument and log only the message through EsLog.
 */
public class LogUtils2 {
    public static void logError(String s) {
        Log.e("Acme-", s);
    }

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
}
