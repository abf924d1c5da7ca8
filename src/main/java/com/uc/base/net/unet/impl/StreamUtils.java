/*
 * Static helpers used around engine start-up. They choose the ABI name under which a native
 * library's build id is stored, find the process name, and time steps with uptime and log the
 * cost. They also read, copy and close streams. The stream helpers share one 8 KB copy loop;
 * readAll leaves its stream open, while copyStream closes both ends only when asked.
 */
package com.uc.base.net.unet.impl;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream, timing and process helpers of the engine.
 */
public class StreamUtils {

    private static final String TAG = "UnetEngineFactory";

    /**
     * The ABI this process runs with ("arm64-v8a", "x86_64", "armeabi-v7a" ...), under which the
     * native library's expected build id is kept.
     */
    public static String createStorageKey(Context context) {
        // An os.arch such as "aarch64" or "x86_64" picks the 64-bit ABI list.
        boolean is64Bit = System.getProperty("os.arch", "").contains("64");
        String[] abis = is64Bit ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        if (abis != null && abis.length > 0) {
            return abis[0];
        }
        // Falls back to the full ABI list, and to the empty string when that is empty too.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            // Application.getProcessName exists from API 28; older releases read the name from
            // procfs.
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] bytes = readAll(in);
            int end = 0;
            // /proc/self/cmdline holds the arguments separated by NULs; the first one, up to the
            // first NUL, is the process name.
            while (end < bytes.length && bytes[end] != 0) {
                end++;
            }
            return new String(bytes, 0, end, "UTF-8");
        } catch (IOException e) {
            // Null when the file cannot be read; the finally block still runs, and closeQuietly
            // accepts a null stream.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static long startTimer() {
        // Uptime does not jump with wall-clock changes, so differences measure elapsed time. A
        // step started at 1000 and logged at 1250 prints "step cost:250ms".
        return SystemClock.uptimeMillis();
    }

    public static void logElapsed(String step, long start) {
        Log.d(TAG, step + " cost:" + (SystemClock.uptimeMillis() - start) + "ms");
    }

    /**
     * Reads to the end; null for a null stream. The stream is left open.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * With close set, both streams are closed afterwards, also on failure.
     */
    public static void copyStream(InputStream in, OutputStream out, boolean close) throws IOException {
        try {
            copy(in, out);
            // Flushes only after a full copy; with close set, both streams are closed even when
            // copy or flush throws.
            out.flush();
        } finally {
            if (close) {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Loops until read returns -1; each pass writes only the bytes actually read.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Close failures are printed and swallowed, so callers can use this in finally blocks
            // without masking an earlier exception.
            e.printStackTrace();
        }
    }
}
