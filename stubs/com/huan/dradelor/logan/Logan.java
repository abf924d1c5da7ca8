// Stand-in for the Logan log library (com.huan.dradelor.logan), whose engine is the native library
// "extlogan" that can't be had here. It writes each line at once, as plain text (no sealing with the
// key and IV), to <path>/<millis of the day's local midnight>, drops files older than the kept days
// at init, and writes nothing past a day file's size limit or below the disk's free-space minimum.
package com.huan.dradelor.logan;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logan {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static LoganConfig config;
    private static boolean debug;
    private static OnLoganProtocolStatus statusListener;

    public static synchronized void init(LoganConfig loganConfig) {
        config = loganConfig;
        File dir = new File(config.path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            status("logan_init", -1);
            return;
        }
        File[] files = dir.listFiles();
        long oldest = Util.getCurrentTime() - (config.day - 1) * DAY;
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        status("logan_init", 0);
    }

    /** type: the line's level, 0 (v) .. 5 (f). */
    public static synchronized void w(String log, int type) {
        if (config == null) {
            status("logan_write", -1);
            return;
        }
        File file = new File(config.path, String.valueOf(Util.getCurrentTime()));
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        if (config.maxFile > 0 && file.length() >= config.maxFile
                || new File(config.path).getUsableSpace() < config.minSDCard) {
            status("logan_write", -2);
            return;
        }
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date())
                + " " + type + " [" + Thread.currentThread().getName() + "] " + log + "\n";
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            status("logan_write", -3);
        }
    }

    /** Each line is written at once: nothing is held back. */
    public static void f() {
    }

    /** In debug each command's status also goes to the system log. */
    public static void setDebug(boolean debug) {
        Logan.debug = debug;
    }

    public static void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        statusListener = listener;
    }

    private static void status(String cmd, int code) {
        if (debug) {
            Log.d("Logan", cmd + " " + code);
        }
        if (statusListener != null) {
            statusListener.loganProtocolStatus(cmd, code);
        }
    }
}
