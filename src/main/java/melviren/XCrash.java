package melviren;

import android.content.Context;

import java.io.File;

/**
 * Crash capture. init installs the Java crash handler, which writes a tombstone file to the log
 * folder for each uncaught exception and tells the Java callback; native crashes and ANRs are
 * caught by the native handler (libxcrash).
 */
public final class XCrash {

    private static boolean initialized;
    private static String logDir;

    private XCrash() {
    }

    /**
     * Runs once per process; a later call returns OK and changes nothing. Returns an Errno code:
     * the Java handler is in place unless the context is null, and a negative code from the native
     * handler means only Java crashes are caught.
     */
    public static synchronized int init(Context ctx, InitParameters params) {
        if (initialized) {
            return Errno.OK;
        }
        if (ctx == null) {
            return Errno.CONTEXT_IS_NULL;
        }
        Context appContext = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        if (params == null) {
            params = new InitParameters();
        }
        logDir = params.logDir == null ? new File(appContext.getFilesDir(), "tombstones").getPath() : params.logDir;
        initialized = true;
        JavaCrashHandler.install(appContext, logDir, params.javaCallback,
                params.javaLogcatSystemLines, params.javaDumpNetworkInfo);
        return NativeHandler.initialize(appContext, logDir, params.nativeCallback, params.anrCallback,
                params.nativeLogcatMainLines);
    }

    static String getLogDir() {
        return logDir;
    }

    /**
     * What init sets up: the callbacks per crash type, the log folder and how much of the logs goes
     * into each tombstone.
     */
    public static class InitParameters {
        String logDir;
        ICrashCallback javaCallback;
        ICrashCallback nativeCallback;
        ICrashCallback anrCallback;
        int javaLogcatSystemLines = 50;
        int nativeLogcatMainLines = 200;
        boolean javaDumpNetworkInfo = true;

        public InitParameters setLogDir(String dir) {
            this.logDir = dir;
            return this;
        }

        public InitParameters setJavaCallback(ICrashCallback callback) {
            this.javaCallback = callback;
            return this;
        }

        public InitParameters setNativeCallback(ICrashCallback callback) {
            this.nativeCallback = callback;
            return this;
        }

        public InitParameters setAnrCallback(ICrashCallback callback) {
            this.anrCallback = callback;
            return this;
        }

        public InitParameters setJavaLogcatSystemLines(int lines) {
            this.javaLogcatSystemLines = lines;
            return this;
        }

        public InitParameters setNativeLogcatMainLines(int lines) {
            this.nativeLogcatMainLines = lines;
            return this;
        }

        public InitParameters setJavaDumpNetworkInfo(boolean dump) {
            this.javaDumpNetworkInfo = dump;
            return this;
        }
    }
}
