package dradelor.sdk.huan.log.base;

import android.content.Context;

/**
 * One place HLog writes to: the levels run v=0, d=1, i=2, w=3, e=4, f=5, and a line is written
 * when its level is at or above the set one.
 */
public interface ILogBase {

    void init(Context context, LogConfig config, boolean debug);

    void setLevel(int level);

    void v(String tag, String msg);

    void v(String tag, String msg, Object... args);

    void d(String tag, String msg);

    void d(String tag, String msg, Object... args);

    void i(String tag, String msg);

    void i(String tag, String msg, Object... args);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void w(String tag, String msg, Throwable throwable, Object... args);

    void w(String tag, String msg, Object... args);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable, Object... args);

    void e(String tag, String msg, Object... args);

    void f(String tag, String msg);

    void f(String tag, String msg, Throwable throwable);

    void f(String tag, String msg, Throwable throwable, Object... args);

    void f(String tag, String msg, Object... args);
}
