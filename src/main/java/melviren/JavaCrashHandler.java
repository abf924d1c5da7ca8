package melviren;

import android.content.Context;
import android.os.Process;

import com.talterio.toolkit.utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default uncaught-exception handler while XCrash runs: it writes the crash to a tombstone
 * file named tombstone_(time)_(app version)__(process).java.xcrash, tells the Java callback, and
 * then hands the crash on to the handler that was there before, which ends the process.
 */
final class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String[] NETWORK_FILES = {"/proc/net/tcp", "/proc/net/tcp6", "/proc/net/udp", "/proc/net/udp6"};

    private final Thread.UncaughtExceptionHandler previous;
    private final String logDir;
    private final String appVersion;
    private final ICrashCallback callback;
    private final int logcatSystemLines;
    private final boolean dumpNetworkInfo;

    private JavaCrashHandler(Thread.UncaughtExceptionHandler previous, String logDir, String appVersion,
                             ICrashCallback callback, int logcatSystemLines, boolean dumpNetworkInfo) {
        this.previous = previous;
        this.logDir = logDir;
        this.appVersion = appVersion;
        this.callback = callback;
        this.logcatSystemLines = logcatSystemLines;
        this.dumpNetworkInfo = dumpNetworkInfo;
    }

    static void install(Context context, String logDir, ICrashCallback callback, int logcatSystemLines,
                        boolean dumpNetworkInfo) {
        String version = "unknown";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
        }
        Thread.setDefaultUncaughtExceptionHandler(new JavaCrashHandler(Thread.getDefaultUncaughtExceptionHandler(),
                logDir, version, callback, logcatSystemLines, dumpNetworkInfo));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            handle(thread, throwable);
        } catch (Throwable ignored) {
            // the crash is handed on below whatever happened here
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

    private void handle(Thread thread, Throwable throwable) {
        Date crashTime = new Date();
        String processName = ProcessUtils.getCurrentProcessName();
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        StringBuilder report = new StringBuilder()
                .append("Tombstone maker: '").append(Version.fullVersion).append("'\n")
                .append("Crash type: 'java'\n")
                .append("Crash time: '").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(crashTime)).append("'\n")
                .append("App version: '").append(appVersion).append("'\n")
                .append("pid: ").append(Process.myPid()).append(", tid: ").append(Process.myTid())
                .append(", name: ").append(thread.getName()).append("  >>> ").append(processName).append(" <<<\n\n")
                .append("java stacktrace:\n").append(stack).append('\n');
        if (logcatSystemLines > 0) {
            report.append("logcat:\n");
            try {
                java.lang.Process logcat = new ProcessBuilder("logcat", "-b", "system", "-d", "-v", "threadtime",
                        "-t", String.valueOf(logcatSystemLines)).redirectErrorStream(true).start();
                appendLines(report, new InputStreamReader(logcat.getInputStream()));
            } catch (Exception ignored) {
            }
            report.append('\n');
        }
        if (dumpNetworkInfo) {
            for (String path : NETWORK_FILES) {
                report.append(path).append(":\n");
                try {
                    appendLines(report, new FileReader(path));
                } catch (Exception ignored) {
                }
                report.append('\n');
            }
        }
        String emergency = report.toString();
        String logPath = null;
        File file;
        long stamp = crashTime.getTime();
        // a crash in the same millisecond as an earlier one takes the next free name
        while ((file = new File(logDir, TombstoneManager.PREFIX + stamp + "_" + appVersion + "__"
                + processName + ".java" + TombstoneManager.SUFFIX)).exists()) {
            stamp++;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(emergency.getBytes(StandardCharsets.UTF_8));
            logPath = file.getAbsolutePath();
            emergency = null;
        } catch (Exception ignored) {
            // the report then goes to the callback as the emergency text
        }
        if (callback != null) {
            callback.onCrash(logPath, emergency);
        }
    }

    private static void appendLines(StringBuilder report, Reader source) throws IOException {
        try (BufferedReader reader = new BufferedReader(source)) {
            String line;
            while ((line = reader.readLine()) != null) {
                report.append(line).append('\n');
            }
        }
    }
}
