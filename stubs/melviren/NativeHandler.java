package melviren;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for xCrash's native crash and ANR capture, which runs inside its native library
 * (libxcrash.so, not available here). It catches nothing: it reports that the library could not
 * be loaded, so only the Java crash handler runs and the native and ANR callbacks are never told.
 */
final class NativeHandler {

    private NativeHandler() {
    }

    static int initialize(Context context, String logDir, ICrashCallback nativeCallback,
                          ICrashCallback anrCallback, int logcatMainLines) {
        Log.w("xcrash", "native crash and ANR capture unavailable: no libxcrash");
        return Errno.LOAD_LIBRARY_FAILED;
    }
}
