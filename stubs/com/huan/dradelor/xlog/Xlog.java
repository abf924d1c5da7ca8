// Stand-in for the xlog log library (com.huan.dradelor.xlog), whose engine is the native library
// "extxlog" that can't be had here. The appender writes each line at once, as plain text, to
// <logDir>/<prefix>_yyyyMMdd.xlog, from the set level up (0 v .. 5 f); at open it drops files older
// than the kept time, and it writes nothing past a file's size limit.
package com.huan.dradelor.xlog;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {

    private static long maxFileSize;
    private static long maxAliveTime;
    private static boolean consoleLogOpen;
    private static int level;
    private static String logDir;
    private static String prefix;

    /** In bytes; 0 or less sets no limit. */
    public static void setMaxFileSize(long size) {
        maxFileSize = size;
    }

    /** In seconds. */
    public static void setMaxAliveTime(long seconds) {
        maxAliveTime = seconds;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    /** mode, cacheDir, cacheDays and pubKey set how the native engine buffers and seals: none here. */
    public static synchronized void appenderOpen(int logLevel, int mode, String cacheDir, String dir,
                                                 String namePrefix, int cacheDays, String pubKey) {
        level = logLevel;
        logDir = dir;
        prefix = namePrefix;
        File[] files = new File(dir).listFiles();
        if (files == null) {
            //noinspection ResultOfMethodCallIgnored
            new File(dir).mkdirs();
            return;
        }
        long oldest = System.currentTimeMillis() - maxAliveTime * 1000;
        for (File file : files) {
            if (maxAliveTime > 0 && file.isFile() && file.lastModified() < oldest) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    synchronized void write(int lineLevel, String tag, String msg) {
        if (logDir == null || lineLevel < level) {
            return;
        }
        if (consoleLogOpen) {
            Log.println(lineLevel + 2, tag, msg);
        }
        Date now = new Date();
        File file = new File(logDir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(now) + ".xlog");
        if (maxFileSize > 0 && file.length() >= maxFileSize) {
            return;
        }
        String line = "[" + "VDIWEF".charAt(lineLevel) + "][" + new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(now)
                + "][" + Thread.currentThread().getName() + "][" + tag + "] " + msg + "\n";
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("Xlog", "write " + file, e);
        }
    }
}
