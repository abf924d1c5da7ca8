/*
 * Base for traceroute runs that render their result as a text report. The start method records the
 * target, the hop limit and the start time. A subclass supplies the hop lines and sets the other
 * fields before buildReport formats a header, one line per hop or "unknown host", a separator, and
 * a success or failure summary with the elapsed time.
 */
package com.uc.base.net.unet.diag.traceroute;

import android.os.SystemClock;

import java.util.List;

public abstract class TracerouteTask {

    /**
     * onHop is meant for each probe reply; onComplete is for the end of the whole run.
     */
    public static interface HopListener {
        void onHop(TracerouteTask task, String nextIp, String hostname, int seq, int ttlMs);

        void onComplete(TracerouteTask task, boolean unreachable);
    }

    protected String ip;
    protected int hops;
    protected int maxHops;
    protected String host;
    protected String displayHost;
    protected long startTime;
    protected long endTime;
    protected volatile boolean success;
    protected boolean unknownHost;

    public abstract List<String> getHopLines();

    /**
     * For example, success with hops 5, startTime 1000 and endTime 1850 ends with "traceroute
     * success to: <ip> hops:5 test cost:850ms".
     */
    public String buildReport() {
        StringBuilder sb = new StringBuilder(2048);
        // A displayHost, when set, takes the place of the raw host in the header.
        String h = displayHost != null ? displayHost : host;
        sb.append("traceroute to ").append(h).append(" (")
                .append(ip).append(")").append(", ")
                .append(maxHops).append(" hops max\r\n");
        if (unknownHost) {
            sb.append("unknown host\r\n");
        } else {
            List<String> copy = getHopLines();
            for (int i = 0; i < copy.size(); i++) {
                sb.append(copy.get(i)).append("\r\n");
            }
        }
        sb.append("----------------------------------\r\n");
        // Both times come from the uptime clock (startTime is set in start), so the difference is
        // in milliseconds.
        long time = endTime - startTime;
        int h_ = 0;
        // On failure the hop count shown is maxHops, not the number of hops actually reached.
        if (success) {
            sb.append("traceroute success to: ").append(ip).append(" hops:");
            h_ = hops;
        } else {
            sb.append("traceroute failed, hops:");
            h_ = maxHops;
        }
        sb.append(h_).append(" test cost:").append(time).append("ms");
        return sb.toString();
    }

    /**
     * Records the target in host, the hop limit and the start time; the timeout and listener
     * arguments are not used here.
     */
    public void start(String ip, int maxHops, long timeout, HopListener listener) {
        this.host = ip;
        this.maxHops = maxHops;
        this.startTime = SystemClock.uptimeMillis();
    }
}
