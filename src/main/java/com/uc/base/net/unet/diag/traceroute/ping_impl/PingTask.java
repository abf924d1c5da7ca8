/*
 * Abstract single-probe ping that reports one PingResult to a Listener. PingResult carries either
 * the parsed reply data or a failure or timeout built by its factories, and toString renders it as
 * one line for a report.
 */
package com.uc.base.net.unet.diag.traceroute.ping_impl;

public abstract class PingTask {

    private Object owner;

    /**
     * Receives the outcome of a ping call; seq in the result carries the value passed to ping as
     * seq.
     */
    public static interface Listener {
        void onResult(PingTask task, PingResult result);
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public abstract void ping(String host, int seq, long timeout,
                              Listener listener, boolean async);

    /**
     * Result of one probe; seq holds the sequence value or ttl the probe used, and timeMs its
     * elapsed milliseconds.
     */
    public static class PingResult {

        public boolean unreachable;
        public String errorMessage = "error";
        public String targetIp;
        public int seq;
        public int timeMs; //消耗时间

        public String fromIp;
        public String fromHost;
        public boolean hasResponse;
        public boolean timedOut;
        public boolean reached;
        public String targetHost;
        public boolean unknownHost;

        /**
         * A failure has hasResponse false and keeps the message, so toString prints just that
         * message.
         */
        public static PingResult failure(String msg, int seq, int time) {
            PingResult result = new PingResult();
            result.hasResponse = false;
            result.errorMessage = msg;
            result.seq = seq;
            result.timeMs = time;
            return result;
        }

        /**
         * Unlike failure, this sets timedOut, so toString prints "seq=N timeout" instead of the
         * message.
         */
        public static PingResult timeout(String msg, int seq, int time) {
            PingResult result = new PingResult();
            result.hasResponse = false;
            result.timedOut = true;
            result.errorMessage = msg;
            result.seq = seq;
            result.timeMs = time;
            return result;
        }

        /**
         * Flags are checked in a fixed priority: unreachable, then unknownHost, then timedOut,
         * then missing response. For example, fromHost null, seq 3 and timeMs 12 give "from (" +
         * fromIp + "): seq=3 time=12ms".
         */
        @Override
        public String toString() {
            if (unreachable) {
                return "seq=" + seq + " unreachable";
            } else if (unknownHost) {
                return "unknown host";
            } else if (timedOut) {
                return "seq=" + seq + " timeout";
            } else {
                if (!hasResponse) return errorMessage;
                // Replaces a null fromHost with "" on the object itself, so no name and no extra
                // space appear in the output.
                fromHost = fromHost != null ? fromHost : "";
                return "from " + fromHost + (fromHost.length() > 0 ? " " : "") + "(" + fromIp + "): " +
                        "seq=" + seq + " time=" + timeMs + "ms";
            }
        }

    }
}
