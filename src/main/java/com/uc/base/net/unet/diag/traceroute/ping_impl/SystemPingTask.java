/*
 * Runs one ping probe as an external process and turns its output into a PingResult. runPing
 * checks the host, formats a command from COMMAND_FORMAT with the ttl and the host, starts the
 * process, and posts a TimeoutTask on the main thread. It then runs an OutputReader on the calling
 * thread. The reader and the timeout race to report: the finished and timedOut flags, guarded by
 * this instance's lock, decide which one calls the listener and which one backs off. Output is
 * parsed by PingOutputParser before it is reported.
 */
package com.uc.base.net.unet.diag.traceroute.ping_impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.uc.base.net.unet.UnetLog;
import com.uc.base.net.unet.diag.Diagnostics;
import com.uc.base.net.unet.diag.StreamUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class SystemPingTask extends PingTask {

    /**
     * Accepts dot-separated labels of letters, digits and inner hyphens, each 1 to 63 characters
     * long, so dotted numeric addresses also pass; spaces and shell characters fail.
     */
    private static Pattern HOST_PATTERN = Pattern.compile("^([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])(\\.([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]))*$");
    /**
     * Command format kept as bytes; it is turned into a String and formatted with the ttl and then
     * the host.
     */
    private static final byte[] COMMAND_FORMAT = {112, 105, 110, 103, 32, 45, 99, 32,
            49, 32, 45, 116, 32, 37, 100, 32, 37, 115};

    /**
     * Set by the reader once it claims the result; the timeout task checks it to know it must not
     * report.
     */
    private boolean finished = false;
    private boolean timedOut = false;
    private PingOutputParser parser = new PingOutputParser();
    private TimeoutTask timeoutTask;
    private OutputReader readerTask;

    /**
     * Posted on the main thread; if it runs before the reader has finished, it reports a timeout
     * and ends the process.
     */
    class TimeoutTask implements Runnable {

        private Listener listener;
        private Process process;
        private long startTime;
        private int ttl;

        TimeoutTask(Process process, Listener listener, int ttl, long startTime) {
            this.process = process;
            this.listener = listener;
            this.startTime = startTime;
            this.ttl = ttl;
        }

        @Override
        public void run() {
            // The shared lock makes the check of finished and the setting of timedOut one step as
            // seen by the reader.
            synchronized (SystemPingTask.this) {
                if (!finished) {
                    UnetLog.debug("NetDiag_PingCmdImpl", "ping timeout");
                    timedOut = true;
                    int time = (int) (SystemClock.uptimeMillis() - startTime);
                    listener.onResult(SystemPingTask.this, PingResult.timeout("timeout", ttl, time));
                    try {
                        // Destroying the process ends its output, so the reader's blocked read on
                        // the worker thread can return.
                        process.destroy();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the process output until it ends, then claims the result if no timeout has been
     * reported, and passes the parsed result to the listener.
     */
    class OutputReader implements Runnable {

        private Listener listener;
        private Process process;
        private long startTime;
        private int ttl;

        OutputReader(Process process, Listener listener, int ttl, long startTime) {
            this.process = process;
            this.listener = listener;
            this.startTime = startTime;
            this.ttl = ttl;
        }

        @Override
        public void run() {
            try {
                // An early exit if the timeout has already reported, which avoids a blocking read
                // of a process that was destroyed.
                synchronized (SystemPingTask.this) {
                    if (timedOut) return;
                }
                StringBuilder output = new StringBuilder();
                // Blocks until the process closes its standard output, usually when it exits.
                StreamUtils.readToBuffer(output, process.getInputStream());
                final long costTime = SystemClock.uptimeMillis() - startTime;
                // If nothing came on standard output, standard error is read instead, so error
                // text is still parsed.
                if (output.length() == 0) {
                    UnetLog.debug("NetDiag_PingCmdImpl", "stdin no data, try stderr");
                    StreamUtils.readToBuffer(output, process.getErrorStream());
                }
                // This is the claim point: after it, a timeout task that has not run yet finds
                // finished set, and its pending post is also removed.
                synchronized (SystemPingTask.this) {
                    if (timedOut) return;
                    finished = true;
                    Diagnostics.getInstance().cancel(timeoutTask);
                }
                // The elapsed time measured right after the stdout read replaces whatever timeMs
                // the parse left.
                PingResult result = buildResult(ttl, output.toString());
                result.timeMs = (int) costTime;
                try {
                    listener.onResult(SystemPingTask.this, result);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                UnetLog.debug("NetDiag_PingCmdImpl", "PingCmdImpl end cost:" +
                        result.timeMs + " end:" + result.targetIp + " ttl:" + result.seq + " unreach:" + result.unreachable);
            } catch (Throwable e) {
                UnetLog.error("NetDiag_PingCmdImpl", "ping failed, exp:" +
                        e.getMessage());
                e.printStackTrace();
                // A failure is reported only if no timeout has been reported already.
                synchronized (SystemPingTask.this) {
                    if (!timedOut) {
                        int time = (int) (SystemClock.uptimeMillis() - startTime);
                        listener.onResult(SystemPingTask.this, PingResult.failure("error:" + e.getMessage(), ttl, time));
                    }
                }
            } finally {
                if (!timedOut) {
                    try {
                        process.destroy();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A null host makes matcher throw, which is caught here and gives false.
     */
    public static boolean isValidHost(String host) {
        try {
            return HOST_PATTERN.matcher(host).matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * seq carries the ttl. Empty output means unreachable with no parse, and otherwise the fields
     * are copied from the parser.
     */
    private PingResult buildResult(int ttl, String output) {
        PingResult result = new PingResult();
        result.seq = ttl;
        if (TextUtils.isEmpty(output)) {
            result.unreachable = true;
            return result;
        }
        parser.parse(output);
        // A response is either the target itself or a hop reporting time-to-live exceeded.
        result.hasResponse = parser.reached || parser.ttlExceeded;
        result.targetIp = parser.targetIp;
        result.fromIp = parser.replyIp;
        result.targetHost = parser.target;
        result.reached = parser.reached;
        result.fromHost = parser.replyHost;
        // The parser's timedOut (no reached, exceeded or unknown-host line) is reported as
        // unreachable, not as timedOut, which is set only by TimeoutTask.
        result.unreachable = parser.timedOut;
        result.unknownHost = parser.unknownHost;
        return result;
    }

    /**
     * With async the probe runs on the Diagnostics pool; otherwise the caller's thread blocks
     * until the output is read.
     */
    @Override
    public void ping(final String host, final int ttl, final long timeout,
                     final Listener listener, boolean async) {
        if (async) {
            Diagnostics.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    runPing(host, ttl, timeout, listener);
                }
            });
        } else {
            runPing(host, ttl, timeout, listener);
        }
    }

    public void runPing(final String host, final int ttl,
                        final long timeout, final Listener listener) {
        // An invalid host is reported at once as unknownHost with time 0, and no process is
        // started.
        if (!isValidHost(host)) {
            PingResult result = PingResult.failure("error invalid host or IP:" + host, ttl, 0);
            result.unknownHost = true;
            listener.onResult(SystemPingTask.this, result);
            return;
        }
        // Locale.US keeps the ttl as ASCII digits whatever the device locale.
        final String command = String.format(Locale.US, new String(COMMAND_FORMAT), ttl,
                host);
        UnetLog.debug("NetDiag_PingCmdImpl", "PingCmdImpl start:" + host + " ttl:"
                + ttl + " timeout:" + timeout + " tid:" + Thread.currentThread().getName());
        long begin = SystemClock.uptimeMillis();
        try {
            Process process = Runtime.getRuntime().exec(command);
            if (process == null) {
                PingResult result = PingResult.failure("ping start failed", ttl, 0);
                listener.onResult(SystemPingTask.this, result);
                return;
            }
            // The flags are reset for each run because one instance can be pinged more than once.
            synchronized (this) {
                finished = false;
                timedOut = false;
            }
            timeoutTask = new TimeoutTask(process, listener, ttl, begin);
            // The timeout is measured from when the post is made, on the main looper, while the
            // elapsed time in results counts from begin.
            Diagnostics.getInstance().postDelayed(timeoutTask, timeout);
            readerTask = new OutputReader(process, listener, ttl, begin);
            // Runs directly on the current thread, not on the pool.
            readerTask.run();
        } catch (Throwable e) {
            e.printStackTrace();
            int time = (int) (SystemClock.uptimeMillis() - begin);
            listener.onResult(this, PingResult.failure("error:" + e.getMessage(), ttl, time));
        }
    }

}
