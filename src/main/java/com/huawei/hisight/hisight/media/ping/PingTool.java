/*
 * Runs the system ping command as a child process and turns its output into PingResultListener
 * callbacks. A message with what 103 on PingHandler starts runPingProcess with arg1 as the packet
 * count and arg2 as the interval in milliseconds, so the ping runs on the handler's thread. The
 * process's standard output is read line by line on its own thread. Each line goes through
 * checkPingResult, which matches it against the patterns and notifies the listener. Standard error
 * is drained on a second thread and only logged. pausePing and release stop queued pings, and
 * release also clears host.
 */
package com.huawei.hisight.hisight.media.ping;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.hisight.util.HiSightLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ping tool
 *
 */
public class PingTool {
    private static final String LOG_TAG = "HiSight-T-PingTool";
    /**
     * Group 1 is the per-packet round trip, e.g. "time=1.23 ms" gives "1.23"; the expression needs
     * at least two digit characters, so "time=5 ms" does not match.
     */
    private static final Pattern timePattern = Pattern.compile("time=([0-9]+\\.?[0-9]+) ms", Pattern.CASE_INSENSITIVE);
    private static final Pattern unreachableNetPattern = Pattern
            .compile("Destination Net Unreachable", Pattern.CASE_INSENSITIVE);
    private static final Pattern unreachableHostPattern = Pattern
            .compile("Destination Host Unreachable", Pattern.CASE_INSENSITIVE);
    private static final Pattern unreachableNetworkPattern = Pattern
            .compile("Network is unreachable", Pattern.CASE_INSENSITIVE);
    /**
     * Groups 1 to 4 are min, avg, max and mdev of the summary line, and each must contain a
     * decimal point.
     */
    private static final Pattern rttPattern = Pattern.compile(
            "rtt\\s+min\\/avg\\/max\\/mdev\\s+=\\s+(\\d+\\.\\d+)\\/(\\d+\\.\\d+)\\/(\\d+\\.\\d+)"
                    + "\\/(\\d+\\.\\d+)\\s+ms");

    /**
     * ping host
     */
    private String host;

    /**
     * ping thread
     */
    private HandlerThread thread;

    /**
     * ping thread handler
     */
    private PingHandler handler;

    /**
     * ping result listener
     */
    private PingResultListener listener;

    /**
     * start ping operate
     *
     * @param count number of the request packet
     * @param time  request packet interval(ms)
     */
    private void runPingProcess(final int count, final int time) {
        // After release sets host to null, any 103 message still delivered does nothing.
        if (host == null) {
            return;
        }
        double interval = time;
        // ping's -i takes seconds, so time 200 becomes 0.2 and the command reads "ping -c 5 -i 0.2
        // host"; time 1000 gives "1.0".
        interval /= 1000.0;
        String command = "ping -c " + count + " -i " + interval + " " + host;
        final String pre = "ERROR : doPingOperate ";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            OutputStreamReader outputReader = new OutputStreamReader(process.getInputStream());
            outputReader.start();
            ErrorStreamReader errorReader = new ErrorStreamReader(process.getErrorStream());
            errorReader.start();
            // Only the stdout reader is joined, so this thread blocks until a summary line, end of
            // stream or a read limit; the error reader may still be running when the finally block
            // destroys the process.
            outputReader.join();
        } catch (RuntimeException | IOException | InterruptedException exception) {
            HiSightLog.error(LOG_TAG, pre + "Exception");
        } finally {
            if (process != null) {
                try {
                    // Destroying the process ends ping even when the reader stopped early, for
                    // example after the summary line or a length limit.
                    process.destroy();
                } catch (Exception e) {
                    HiSightLog.error(LOG_TAG, pre + "Exception : destroy ping process exception.");
                }
            }
        }
    }

    /**
     * check one line of the ping output and notify the listener
     *
     * @param line a string record the result of one package
     * @return true if the rtt summary line was found, false otherwise
     */
    private boolean checkPingResult(final String line) {
        // Null or empty lines return false, so the reader keeps going.
        if (line == null || "".equals(line)) {
            return false;
        }
        final String pre = "NOTICE : PingResult : ";
        try {
            // The checks run in a fixed order and the first pattern that matches decides the
            // result, so a line triggers at most one callback.
            Matcher m1 = timePattern.matcher(line); // rtt time=1.23 ms
            if (m1.find()) {
                double nowRtt = Double.parseDouble(m1.group(1));
                // A slow single packet (50 ms or more) is only logged; no listener callback is
                // made for it.
                if (nowRtt >= 50) {
                    HiSightLog.error(LOG_TAG, "NOTICE : Bad rtt time : " + m1.group());
                }
                return false;
            }

            Matcher m2 = unreachableNetPattern.matcher(line); // Destination Net Unreachable
            if (m2.find()) {
                HiSightLog.error(LOG_TAG, pre + m2.group());
                if (listener != null) {
                    listener.onNetUnreachable();
                }
                return false;
            }

            Matcher m3 = unreachableHostPattern.matcher(line); // Destination Host Unreachable
            if (m3.find()) {
                HiSightLog.error(LOG_TAG, pre + m3.group());
                if (listener != null) {
                    listener.onHostUnreachable();
                }
                return false;
            }

            Matcher m4 = unreachableNetworkPattern.matcher(line); // Network is unreachable
            if (m4.find()) {
                HiSightLog.error(LOG_TAG, pre + m4.group());
                if (listener != null) {
                    listener.onNetworkUnreachable();
                }
                return false;
            }

            // Only the summary line returns true, which is what tells the reader thread to stop
            // reading.
            Matcher m5 = rttPattern.matcher(line);
            // rtt min/avg/max/mdev = 0.376/0.376/0.376/0.000 ms
            if (m5.find()) {
                double avg = Double.parseDouble(m5.group(2));
                double mdev = Double.parseDouble(m5.group(4));
                // The average alone decides the outcome: avg 0.376 calls onNetworkGood, avg 25 is
                // only logged as normal, and avg 80 calls onNetworkBad.
                if (avg < 10) {
                    HiSightLog.debug(LOG_TAG, pre + m5.group() + ", network is good");
                    if (listener != null) {
                        listener.onNetworkGood();
                    }
                } else if (avg < 50) {
                    HiSightLog.debug(LOG_TAG, pre + m5.group() + ", network is normal");
                } else if (avg >= 50) {
                    HiSightLog.error(LOG_TAG, pre + m5.group() + ", network is bad");
                    if (listener != null) {
                        listener.onNetworkBad();
                    }
                }
                HiSightLog.debug(LOG_TAG, pre + m5.group());
                return true;
            }
        } catch (IllegalStateException | IndexOutOfBoundsException | NumberFormatException exception) {
            HiSightLog.error(LOG_TAG, "ERROR : PingResultCheck Exception : " + exception.toString());
        }
        return false;
    }

    /**
     * read InputStream of ping process
     */
    private class OutputStreamReader extends Thread {
        /**
         * InputStream of ping process
         */
        private final InputStream outputStream;

        /**
         * constructor for InputStream
         *
         * @param outputStream input stream
         */
        OutputStreamReader(final InputStream outputStream) {
            this.outputStream = outputStream;
        }

        @Override
        public void run() {
            if (outputStream == null) {
                return;
            }
            // Reading one char at a time rather than by readLine lets the length cap below stop a
            // line that never ends.
            BufferedReader inputStreamReader = new BufferedReader(
                    new InputStreamReader(outputStream, StandardCharsets.UTF_8));
            StringBuilder inputBuilder = new StringBuilder(256);
            String inputLine;
            int inputC;
            int count = 0;
            HiSightLog.debug(LOG_TAG, "InputStreamReaderThread begin");
            try {
                while ((inputC = inputStreamReader.read()) != -1) {
                    inputBuilder.append((char) inputC);
                    // Each newline counts as a line; the 101st newline ends reading without
                    // checking that line.
                    if ((char) inputC == '\n') {
                        count++;
                        if (count > 100) {
                            HiSightLog.error(LOG_TAG, "ERROR : doPingOperate InputStream read too many lines");
                            break;
                        }

                        inputLine = inputBuilder.toString();
                        // The line passed in still ends with its newline. On false the buffer is
                        // cleared so the next line starts empty.
                        if (checkPingResult(inputLine)) {
                            break;
                        } else {
                            inputBuilder.setLength(0);
                        }
                    }
                    // Because the buffer is cleared after every line, this caps a single line at
                    // 512 characters.
                    if (inputBuilder.length() >= 512) {
                        HiSightLog.error(LOG_TAG, "ERROR : doPingOperate InputStream read too long");
                        break;
                    }
                }
            } catch (IOException e) {
                HiSightLog.error(LOG_TAG, "ERROR : doPingOperate InputStream read Exception");
            } finally {
                try {
                    inputStreamReader.close();
                    outputStream.close();
                } catch (IOException e) {
                    HiSightLog.error(LOG_TAG, "ERROR : doPingOperate close errorStream Exception");
                }
            }
            HiSightLog.debug(LOG_TAG, "InputStreamReaderThread end");
        }
    }

    /**
     * read ErrorStream of ping process
     *
     */
    private static class ErrorStreamReader extends Thread {
        /**
         * ErrorStream of ping process
         */
        final InputStream errorStream;

        /**
         * constructor for ErrorStream
         *
         * @param errorStream error stream
         */
        ErrorStreamReader(final InputStream errorStream) {
            this.errorStream = errorStream;
        }

        @Override
        public void run() {
            // The stream is read to its end even though nothing in it is parsed, so a full error
            // pipe does not hold up the child process.
            if (errorStream == null) {
                return;
            }
            BufferedReader errorStreamReader = new BufferedReader(
                    new InputStreamReader(errorStream, StandardCharsets.UTF_8));
            StringBuilder errorBuilder = new StringBuilder(256);
            int errorC;
            HiSightLog.debug(LOG_TAG, "ErrorStreamReaderThread begin");
            try {
                while ((errorC = errorStreamReader.read()) != -1) {
                    errorBuilder.append((char) errorC);
                    // Collected text is capped at 100000 characters before reading stops.
                    if (errorBuilder.length() >= 100 * 1000) {
                        HiSightLog.error(LOG_TAG, "ERROR : doPingOperate ErrorStream read too long");
                        break;
                    }
                }
            } catch (IOException e) {
                HiSightLog.error(LOG_TAG, "ERROR : doPingOperate errorStream read Exception");
            } finally {
                try {
                    // All stderr text is logged once, after reading ends, instead of per line.
                    if (errorBuilder.length() > 0) {
                        HiSightLog.error(LOG_TAG, "ERROR : doPingOperate errorStream : " + errorBuilder.toString());
                    }
                    errorStreamReader.close();
                    errorStream.close();
                } catch (IOException e) {
                    HiSightLog.error(LOG_TAG, "ERROR : doPingOperate close errorStream Exception");
                }
            }
            HiSightLog.debug(LOG_TAG, "ErrorStreamReaderThread end");
        }
    }

    /**
     * thread handler for ping process
     *
     */
    private class PingHandler extends Handler {
        /**
         * The tool that owns this handler, whose ping a 103 message runs.
         */
        PingTool pingTool = PingTool.this;

        @Override
        public void handleMessage(Message message) {
            // Message 103 carries the count in arg1 and the interval in milliseconds in arg2; the
            // call blocks this handler's thread for the whole ping, so later messages wait behind
            // it.
            super.handleMessage(message);
            switch (message.what) {
                case 103:
                    pingTool.runPingProcess(message.arg1, message.arg2);
                    break;
                default:
                    HiSightLog.error(LOG_TAG, "ERROR : unknown msg : " + message.what);
                    break;
            }
        }

    }

    /**
     * remove the pending ping messages
     */
    public void pausePing() {
        HiSightLog.debug(LOG_TAG, "pausePing in");
        if (handler != null) {
            // Only messages still queued are removed; a ping that runPingProcess is already
            // running goes on until its reader finishes.
            handler.removeMessages(103);
        }
    }

    /**
     * for delete the PingThread
     */
    public void release() {
        HiSightLog.debug(LOG_TAG, "release in");
        // thread is checked for null, like handler below.
        if (thread != null) {
            // HandlerThread.quit returns false when the thread's looper is not ready, which this
            // log line shows.
            HiSightLog.debug(LOG_TAG, "PingThread quit returns : " + thread.quit());
        }
        // remove all messages and callbacks from ping thread
        if (handler != null) {
            // A null token removes every pending callback and message, not just the 103 messages.
            handler.removeCallbacksAndMessages(null);
        } else {
            HiSightLog.error(LOG_TAG, "ERROR : release in, but PingThread is null");
        }
        // Clearing host makes runPingProcess return at once for any message that still arrives.
        host = null;
    }
}
