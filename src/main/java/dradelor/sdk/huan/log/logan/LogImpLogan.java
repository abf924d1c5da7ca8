/*
 * ILog backend that sends every log line to the native Logan writer. Callers load the library with
 * loadSo, then call init. init checks the sub path and sets cacheDir, logDir and level from
 * LogConfig before it builds and starts Logan. Each level method has a fixed number: v=0, d=1,
 * i=2, w=3, e=4, f=5. A method writes only when its number is at least the configured level, and
 * it formats the line through LogFormatUtils and passes that number to Logan.w as the entry type.
 * Log files are named by the epoch millis of their day, and getLogFilePath finds them under
 * logDir.
 */
package dradelor.sdk.huan.log.logan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huan.dradelor.logan.Logan;
import com.huan.dradelor.logan.LoganConfig;

import dradelor.sdk.huan.log.base.ILog;
import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.huan.log.base.LogFormatUtils;

import java.io.File;

/**
 * @file LogImpLogan
 */
public class LogImpLogan extends ILog {

    private static final String TAG = "LogImpLogan";
    /** so library name */
    private static final String LIB_NAME = "extlogan";
    /** apk package name */
    private static final String SO_PKG = "dradelor.so.log.logan";
    /** default log file sub path */
    private static final String DEFAULT_SUB_PATH = "/logan_file";

    /** logan cache path */
    private String cacheDir;

    @Override
    public String getLogFilePath(String date) {
        // Returns null before init has set logDir, and also when the date is null or empty.
        if (TextUtils.isEmpty(logDir) || TextUtils.isEmpty(date)) {
            return null;
        }

        // The date must be "yyyy-MM-dd". Its midnight millis t gives the path logDir + "/" + t,
        // which is returned only if a regular file exists there. A parse failure gives 0 and so
        // null.
        long time = LogFormatUtils.getDateTime(date);
        if (time > 0) {
            String filePath = logDir + File.separator + time;
            if (LogFormatUtils.isFile(filePath)) return filePath;
        }
        return null;
    }

    @Override
    public String getRemoteSoName() {
        // Returns the package name constant, while getSoName returns the library name that loadSo
        // uses.
        return SO_PKG;
    }

    @Override
    public String getSoName() {
        return LIB_NAME;
    }

    @Override
    public void flush() {
        // Asks Logan to write out its buffered entries.
        Logan.f();
    }

    @Override
    public void init(Context context, LogConfig config, boolean debug) {
        Log.d(TAG, "init debug " + debug);
        String subDir = config.getSubPath();
        // logan 的注意事项
        // 子路径必须以 “/” 开始，且不能再包含 “/”
        if (subDir == null || !subDir.matches("^/[^/]*$")) {
            subDir = DEFAULT_SUB_PATH;
        }
        this.cacheDir = config.getCachePath();
        // The sub path is appended directly, for example base + "/logan_file", which is why it
        // must start with a slash.
        this.logDir = config.getFilePath() + subDir;
        this.level = config.getLevel();
        // Must come after the field assignments above, because initLogan reads cacheDir and
        // logDir.
        initLogan(config, debug);
    }

    @Override
    public boolean loadSo() {
        try {
            // Catching Throwable turns UnsatisfiedLinkError, which is an Error and not an
            // Exception, into a false return.
            System.loadLibrary(LIB_NAME);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void d(String tag, String msg) {
        // With level 3, for example, v, d and i are dropped, while w, e and f are written.
        if (1 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg), 1);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        if (1 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, args), 1);
    }

    @Override
    public void e(String tag, String msg) {
        if (4 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg), 4);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        if (4 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, throwable), 4);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable, Object... args) {
        if (4 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, throwable, args), 4);
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        // Passes a null throwable so the varargs message goes through the e overload that formats
        // arguments.
        e(tag, msg, null, args);
    }

    @Override
    public void f(String tag, String msg) {
        if (5 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg), 5);
    }

    @Override
    public void f(String tag, String msg, Throwable throwable) {
        if (5 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, throwable), 5);
    }

    @Override
    public void f(String tag, String msg, Throwable throwable, Object... args) {
        if (5 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, throwable, args), 5);
    }

    @Override
    public void f(String tag, String msg, Object... args) {
        f(tag, msg, null, args);
    }

    @Override
    public void i(String tag, String msg) {
        if (2 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg), 2);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        if (2 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, args), 2);
    }

    @Override
    public void v(String tag, String msg) {
        if (0 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg), 0);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        if (0 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, args), 0);
    }

    @Override
    public void w(String tag, String msg) {
        if (3 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg), 3);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable) {
        if (3 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, throwable), 3);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable, Object... args) {
        if (3 >= level)
            Logan.w(LogFormatUtils.formatLog(tag, msg, throwable, args), 3);
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        w(tag, msg, null, args);
    }

    private void initLogan(LogConfig config, boolean debug) {
        Log.d(TAG, "initLogan\ncacheDir " + cacheDir + "\nlogDir " + logDir);
        // The key and IV are the config strings' bytes in the platform default charset.
        LoganConfig loganConfig = new LoganConfig.Builder()
                .setCachePath(cacheDir)
                .setPath(logDir)
                .setEncryptKey16(config.getKey().getBytes())
                .setEncryptIV16(config.getIv().getBytes())
                .setDay(config.getMaxAliveDay())
                .setMaxFile(config.getMaxFileSize())
                .setMinSDCard(config.getMinSpaceSize())
                .build();
        Logan.init(loganConfig);
        Logan.setDebug(debug);
        // Logan reports protocol status as a command and a code; they are only echoed to logcat.
        Logan.setOnLoganProtocolStatus((cmd, code) -> Log.d(TAG, "clogan > cmd : " + cmd + " | code : " + code));
    }
}
