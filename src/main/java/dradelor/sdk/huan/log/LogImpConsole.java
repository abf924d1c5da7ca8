/*
 * Writes log lines straight to logcat, with no files or buffering. Every v, d, i, w, e and f
 * overload passes a fixed HLog level to print, from 0 for v up to 5 for f. init copies the debug
 * switch and the starting level from LogConfig; before init runs, debug is false and nothing
 * prints. setLevel changes the threshold later.
 */
package dradelor.sdk.huan.log;

import android.content.Context;
import android.util.Log;

import dradelor.sdk.huan.log.base.ILogBase;
import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.huan.log.base.LogFormatUtils;

/**
 * Prints HLog's lines to the system log (logcat), in debug only, from the configured level up.
 */
class LogImpConsole implements ILogBase {

    /**
     * Set only in init; while false, print drops every line whatever its level.
     */
    private boolean debug;
    /**
     * A line whose level is below this is skipped; a line at this level is printed.
     */
    private int level;

    @Override
    public void init(Context context, LogConfig config, boolean debug) {
        this.debug = debug;
        this.level = config.getLevel();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Example: a w line (3) with level 2 passes the check and maps to priority 5, Log.WARN. An f
     * line (5) maps to 7, which is already Log.ASSERT, so Math.min changes only levels above 5.
     * LogFormatUtils folds the throwable and args into the text, with an empty prefix.
     */
    private void print(int lineLevel, String tag, String msg, Throwable throwable, Object... args) {
        if (!debug || lineLevel < level) {
            return;
        }
        // android.util.Log's priorities run VERBOSE=2 .. ASSERT=7, one above HLog's levels.
        Log.println(Math.min(lineLevel + 2, Log.ASSERT), tag, LogFormatUtils.formatLog("", msg, throwable, args));
    }

    @Override
    public void v(String tag, String msg) {
        print(0, tag, msg, null);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        print(0, tag, msg, null, args);
    }

    @Override
    public void d(String tag, String msg) {
        print(1, tag, msg, null);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        print(1, tag, msg, null, args);
    }

    @Override
    public void i(String tag, String msg) {
        print(2, tag, msg, null);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        print(2, tag, msg, null, args);
    }

    @Override
    public void w(String tag, String msg) {
        print(3, tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable) {
        print(3, tag, msg, throwable);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable, Object... args) {
        print(3, tag, msg, throwable, args);
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        print(3, tag, msg, null, args);
    }

    @Override
    public void e(String tag, String msg) {
        print(4, tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        print(4, tag, msg, throwable);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable, Object... args) {
        print(4, tag, msg, throwable, args);
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        print(4, tag, msg, null, args);
    }

    /**
     * Fatal lines use level 5, which prints at Log.ASSERT.
     */
    @Override
    public void f(String tag, String msg) {
        print(5, tag, msg, null);
    }

    @Override
    public void f(String tag, String msg, Throwable throwable) {
        print(5, tag, msg, throwable);
    }

    @Override
    public void f(String tag, String msg, Throwable throwable, Object... args) {
        print(5, tag, msg, throwable, args);
    }

    @Override
    public void f(String tag, String msg, Object... args) {
        print(5, tag, msg, null, args);
    }
}
