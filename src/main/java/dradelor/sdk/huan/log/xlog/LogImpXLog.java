/*
 * Backs the ILog logging interface with the native xlog appender. loadSo loads the native library
 * by name, and init opens the appender with directories and limits taken from LogConfig, then
 * installs an Xlog as XLogUtil's backend. Each level method forwards to XLogUtil; variants that
 * take a Throwable or arguments first turn everything into one string through LogFormatUtils.
 * getLogFilePath maps a date back to the file the appender writes under logDir.
 */
package dradelor.sdk.huan.log.xlog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huan.dradelor.xlog.XLogUtil;
import com.huan.dradelor.xlog.Xlog;

import dradelor.sdk.huan.log.base.ILog;
import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.huan.log.base.LogFormatUtils;

import java.io.File;
import java.util.Locale;

/**
 * 日志记录接口对象
 */

public class LogImpXLog extends ILog {

    private static final String TAG = LogImpXLog.class.getSimpleName();

    /**
     * Passed to System.loadLibrary, which on Android resolves it to libextxlog.so.
     */
    private static final String LIB_NAME = "extxlog";

    /**
     * Given to appenderOpen as the file prefix and reused in getLogFilePath, so both must match
     * for lookups to find files.
     */
    private final String namePrefix = "xlog";
    /**
     * Used when the configured subPath is null or is not a single leading-slash segment.
     */
    private static final String DEFAULT_SUB_PATH = "/es_xlog";

    @Override
    public void d(String tag, String msg) {
        XLogUtil.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        XLogUtil.d(tag, msg, args);
    }

    @Override
    public void e(String tag, String msg) {
        XLogUtil.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        XLogUtil.e(tag, LogFormatUtils.formatLog(tag, msg, t));
    }

    /**
     * The formatted text already carries message, arguments and stack; the tag reaches XLogUtil
     * separately, so an empty tag is passed to the formatter.
     */
    @Override
    public void e(String tag, String msg, Throwable t, Object... args) {
        XLogUtil.e(tag, LogFormatUtils.formatLog("", msg, t, args));
    }

    /**
     * Passes a null Throwable so argument formatting goes through the same path as the
     * four-argument form.
     */
    @Override
    public void e(String tag, String msg, Object... args) {
        e(tag, msg, null, args);
    }

    @Override
    public void f(String tag, String msg) {
        XLogUtil.f(tag, msg);
    }

    @Override
    public void f(String tag, String msg, Throwable t) {
        XLogUtil.f(tag, LogFormatUtils.formatLog(tag, msg, t));
    }

    @Override
    public void f(String tag, String msg, Throwable t, Object... args) {
        XLogUtil.f(tag, LogFormatUtils.formatLog("", msg, t, args));
    }

    @Override
    public void f(String tag, String msg, Object... args) {
        f(tag, msg, null, args);
    }

    @Override
    public void flush() {
        XLogUtil.appenderFlushSync(true);
    }

    @Override
    public String getLogFilePath(String date) {
        // Returns null for an empty date, for a date getDateTime cannot turn into a positive time,
        // or when no file exists at the built path.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        long time = LogFormatUtils.getDateTime(date);
        if (time > 0) {
            String xLogName = LogFormatUtils.getXLogFileNameByTime(time);
            // The path is logDir, then "xlog_", the time-derived name and ".xlog". It depends on
            // logDir as set by init.
            String logPath = logDir + File.separator + namePrefix + "_" + xLogName + ".xlog";
            if (LogFormatUtils.isFile(logPath)) {
                return logPath;
            }
        }
        return null;
    }

    @Override
    public String getRemoteSoName() {
        return "dradelor.so.log.xlog";
    }

    @Override
    public String getSoName() {
        return LIB_NAME;
    }

    @Override
    public void i(String tag, String msg) {
        XLogUtil.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        XLogUtil.i(tag, msg, args);
    }

    @Override
    public void init(Context context, LogConfig config, boolean remote) {
        Log.d(TAG, "init " + remote);
        String subPath = config.getSubPath();
        // Accepts one leading slash followed by no further slash, such as "/mylog" or "/". Values
        // like "mylog" or "/a/b" fall back to "/es_xlog".
        if (subPath == null || !subPath.matches("^/[^/]*$")) {
            subPath = DEFAULT_SUB_PATH;
        }
        final Locale locale = Locale.ENGLISH;
        String cacheDir = String.format(locale, "%s%s", config.getCachePath(), subPath);
        // Cache and log directories get the same sub path under their different roots.
        logDir = String.format(locale, "%s%s", config.getFilePath(), subPath);
        level = config.getLevel();

        Log.d(TAG, "init"
                + "\ncacheDir " + cacheDir
                + "\nlogDir " + logDir);

        // The config value is in megabytes; 5 becomes 5*1024*1024 = 5242880 bytes. Zero or a
        // negative value is passed on unchanged.
        long maxFileSize = config.getMaxFileSize();
        if (maxFileSize > 0) {
            maxFileSize = maxFileSize * 1024 * 1024; //单个日志文件最大字节数
        }
        Xlog.setMaxFileSize(maxFileSize);
        // Days become seconds, so 7 gives 604800. The 24L forces long arithmetic.
        Xlog.setMaxAliveTime(config.getMaxAliveDay() * 24L * 3600L); //日志文件有效期（秒）
        Xlog.setConsoleLogOpen(false);
        // The size and age limits are set before the appender opens, and the backend is installed
        // only after it is open.
        Xlog.appenderOpen(level, 0, cacheDir, logDir, namePrefix, 0, "");
        XLogUtil.setLogImp(new Xlog());
    }

    @Override
    public boolean loadSo() {
        try {
            // Catches Throwable because a missing or unloadable library raises
            // UnsatisfiedLinkError, which is an Error and not an Exception.
            System.loadLibrary(LIB_NAME);
            return true;
        } catch (Throwable e) {
            return false;
        }

    }

    @Override
    public void setLevel(int level) {
        // Keeps the base class's level field and the native appender's level in step.
        super.setLevel(level);
        Xlog.setLogLevel(level);
    }

    @Override
    public void v(String tag, String msg) {
        XLogUtil.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        XLogUtil.v(tag, msg, args);
    }

    @Override
    public void w(String tag, String msg) {
        XLogUtil.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        XLogUtil.w(tag, LogFormatUtils.formatLog(tag, msg, t));
    }

    @Override
    public void w(String tag, String msg, Throwable t, Object... args) {
        XLogUtil.w(tag, LogFormatUtils.formatLog("", msg, t, args));
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        w(tag, msg, null, args);
    }
}
