package hlog;

import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;

/**
 * The app's log facade over XLog (com.elvishew:xlog): init once with a LogConfig and the printers
 * (logcat, console, file); d/i/w/e then go to every printer.
 */
public final class HLog {

    private HLog() {
    }

    public static void init(LogConfig config, Printer... printers) {
        XLog.init(config.getConfiguration(), printers);
    }

    public static void d(String msg) {
        XLog.d(msg);
    }

    public static void i(String msg) {
        XLog.i(msg);
    }

    public static void w(String msg) {
        XLog.w(msg);
    }

    public static void e(String msg) {
        XLog.e(msg);
    }
}
