// Stand-in for the xlog log library (com.huan.dradelor.xlog, a native engine "extxlog"): the log
// calls, handed to the Xlog appender set with setLogImp (none set: the lines are dropped).
package com.huan.dradelor.xlog;

public class XLogUtil {

    private static volatile Xlog logImp;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    /** The appender writes each line at once: nothing is held back. */
    public static void appenderFlushSync(boolean isSync) {
    }

    private static void log(int level, String tag, String msg, Object... args) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.write(level, tag, args == null || args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void v(String tag, String msg) {
        log(0, tag, msg);
    }

    public static void v(String tag, String msg, Object... args) {
        log(0, tag, msg, args);
    }

    public static void d(String tag, String msg) {
        log(1, tag, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        log(1, tag, msg, args);
    }

    public static void i(String tag, String msg) {
        log(2, tag, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        log(2, tag, msg, args);
    }

    public static void w(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(4, tag, msg);
    }

    public static void f(String tag, String msg) {
        log(5, tag, msg);
    }
}
