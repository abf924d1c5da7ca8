/*
 * Runs a traceroute by queuing three pings for each TTL from 1 up to maxHops, capped at 64, on the
 * Diagnostics executor and collecting the replies per hop. Ping callbacks arrive on worker threads
 * and update the shared counters and hop slots under this object's lock. The first reply that
 * reached the target marks success and stops further hops from being queued. Once start has queued
 * everything and every probe has answered, onComplete is posted once.
 */
package com.uc.base.net.unet.diag.traceroute.ping_impl;

import android.os.SystemClock;

import com.uc.base.net.unet.UnetLog;
import com.uc.base.net.unet.diag.Diagnostics;
import com.uc.base.net.unet.diag.traceroute.TracerouteTask;
import com.uc.base.net.unet.diag.traceroute.ping_impl.PingTask.PingResult;

import java.util.ArrayList;
import java.util.List;

public class PingTraceroute extends TracerouteTask implements PingTask.Listener {
    /**
     * Slot index is the hop number minus one; 64 slots match the cap applied in start.
     */
    HopResult[] hops2 = new HopResult[64];
    private HopListener listener;
    private int hopCount = 0;
    /**
     * probeCount counts probes queued and responseCount counts answers; completion needs them
     * equal after allSent.
     */
    private int probeCount = 0;
    private int responseCount = 0;
    private boolean finished = false;
    /**
     * Set only after start's loop ends, so completion cannot fire while probes are still being
     * queued.
     */
    private boolean allSent = false;

    @Override
    public void onResult(final PingTask task, final PingResult result) {
        synchronized (this) {
            if (finished) {
                return;
            }
            if (ip == null) {
                ip = result.targetIp;
            }
            if (displayHost == null) {
                displayHost = result.targetHost;
            }
            unknownHost = result.unknownHost;

            responseCount++;
            // seq is the TTL passed as hostNum in start, so seq 1 lands in slot 0.
            int index = result.seq - 1;
            if (hops2[index] == null) {
                hops2[index] = new HopResult();
            }
            hops2[index].add(result);

            // The first reaching reply to arrive sets hops. A later reaching reply leaves it
            // alone, even one from a lower hop.
            if (!success && result.reached) {
                success = true;
                hops = result.seq;
            }
            UnetLog.debug("NetDiag_TraceroutePing", "trace:" + result.toString());
            listener.onHop(this, result.toString(), result.fromIp, result.seq, result.timeMs);
            completeIfAllAnswered();
        }
    }

    /**
     * Completion is decided by counting answers against probes sent, once all are sent. Each probe
     * must therefore call back exactly once, or onComplete is never posted. Runs under the lock.
     */
    private void completeIfAllAnswered() {
        if (allSent && responseCount == probeCount) {
            endTime = SystemClock.uptimeMillis();
            notifyListener(success);
            finished = true;
        }
    }

    private void notifyListener(final boolean success) {
        // onComplete is handed to Diagnostics instead of being called directly while this object's
        // lock is held.
        Diagnostics.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(PingTraceroute.this, success);
            }
        }, 0);
    }

    @Override
    public List<String> getHopLines() {
        List<String> list = new ArrayList<String>();
        synchronized (this) {
            // An unanswered hop renders as "seq=N * ". Output stops at the first hop that reached
            // the destination, so with hopCount 30 and the target at hop 8 there are 8 lines.
            for (int i = 0; i < hopCount; i++) {
                HopResult result = hops2[i];
                list.add(result == null ? ("seq=" + (i + 1) + " * ") : result.toString());
                if (result != null && result.reachedDestination()) {
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void start(final String host, int maxHops, final long timeoutMs, HopListener listener) {
        // A value of 0 or below becomes 64, and anything above 64 is clipped, so 100 becomes 64.
        maxHops = maxHops <= 0 ? 64 : maxHops;
        maxHops = Math.min(maxHops, 64);
        super.start(host, maxHops, timeoutMs, listener);
        // The listener must be set before any probe is queued, because onResult uses it.
        this.listener = listener;
        hopCount = maxHops;

        for (int i = 1; i <= maxHops; i++) {
            synchronized (this) {
                // Only stops queuing new hops; probes already queued still count and must still
                // answer.
                if (success) {
                    break;
                }
            }

            final int hostNum = i;

            // 每一跳发送 3 个探测
            for (int j = 0; j < 3; j++) {
                // probeCount is written under the lock. Callbacks only compare against it once all
                // probes are queued.
                synchronized (this) {
                    probeCount++;
                }
                final PingTask t = new SystemPingTask();
                t.setOwner(j);
                Diagnostics.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        t.ping(host, hostNum, timeoutMs, PingTraceroute.this, false);
                    }
                });
            }
        }
        // Covers the case where every answer arrived before allSent was set, which onResult alone
        // would never complete.
        synchronized (this) {
            allSent = true;
            if (!finished) {
                completeIfAllAnswered();
            }
        }
    }

    public static class HopResult {
        private List<PingResult> results;

        public HopResult() {
            results = new ArrayList<PingResult>();
        }

        public void add(PingResult result) {
            results.add(result);
        }

        public boolean reachedDestination() {
            for (PingResult result : results) {
                if (result.reached) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            // Uses the first result's full line, then appends the time of each later result that
            // got a response, as in "... 12ms 15ms".
            String str = results.get(0).toString();
            if (results.size() > 1) {
                for (int i = 1; i < results.size(); i++) {
                    if (results.get(i).hasResponse) {
                        str += " " + results.get(i).timeMs + "ms";
                    }
                }
            }
            return str;
        }
    }

}
