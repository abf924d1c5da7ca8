// Stand-in for Tencent Mars xlog's log calls (com.tencent.mars.xlog, native engine), the log an
// earlier version of the app wrote its xlog files with. This app opens no Mars appender, so there
// is nothing to write out.
package com.tencent.mars.xlog;

public class XLogUtil {

    public static void appenderFlushSync(boolean isSync) {
    }
}
