/*
 * Connects the native diagnostic layer to Java-side probes. register installs a delegate that the
 * JNI layer calls to start a task. A network-info task runs on the Diagnostics pool and completes
 * with a JSON description of the active interfaces. A traceroute task starts a PingTraceroute and
 * completes with its text report. Each task returns its result through notifyComplete on the task
 * object it was given.
 */
package com.uc.base.net.unet.diag;

import android.os.Build;

import com.alibaba.mbg.unet.internal.UNetDiagnosticJni;
import com.alibaba.mbg.unet.internal.UNetDiagnosticTaskJni;
import com.uc.base.net.unet.diag.traceroute.TracerouteTask;
import com.uc.base.net.unet.diag.traceroute.ping_impl.PingTraceroute;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内部UNet诊断功能
 */
public class NetDiagnostics {

    /**
     * Callbacks from the native side; each one finishes by passing a string to
     * task.notifyComplete.
     */
    static class JniDelegate implements UNetDiagnosticJni.Delegate {

        private static void notifyNetworkInfo(UNetDiagnosticTaskJni task) {
            String info = describeNetworkInterfaces();
            task.notifyComplete(info);
        }

        @Override
        public void startNetworkInfoTask(final UNetDiagnosticTaskJni task) {
            // Moves the interface scan off the calling thread onto the shared worker pool.
            Diagnostics.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyNetworkInfo(task);
                }
            });
        }

        /**
         * Only the final report is sent back; the per-hop callback does nothing, and the boolean
         * given to onComplete is ignored.
         */
        @Override
        public void startTracerouteTask(final UNetDiagnosticTaskJni task,
                                        String host, int protocol, long timeout) {
            PingTraceroute tracerouteTask = new PingTraceroute();
            tracerouteTask.start(host, protocol, timeout, new TracerouteTask.HopListener() {
                @Override
                public void onHop(TracerouteTask task, String nextIp,
                                  String hostname, int seq, int ttlMs) {

                }

                @Override
                public void onComplete(TracerouteTask traceroute, boolean success) {
                    // buildReport is read from the finished traceroute task that the callback
                    // passes in, not from the local variable.
                    task.notifyComplete(traceroute.buildReport());
                }
            });
        }

    }

    /**
     * Must be called before the native side starts any diagnostic task, or there is no delegate to
     * receive it.
     */
    public static void register() {
        UNetDiagnosticJni.setDelegate(new JniDelegate());
    }

    /**
     * Builds a JSON array with one object per active interface that has addresses, holding its
     * display name, whether it is virtual, and its address strings.
     */
    private static String describeNetworkInterfaces() {
        // API levels up to and including 23 get the fixed text instead of a scan.
        if (Build.VERSION.SDK_INT <= 23) {
            return "NOT SUPPORTED";
        }

        try {
            JSONArray interfaces = new JSONArray();
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : all) {
                // Loopback and down interfaces are skipped, as are those without any address, so
                // an unconnected device yields "[]".
                if (networkInterface.isLoopback() || !networkInterface.isUp()) continue;
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                if (addresses.isEmpty()) continue;
                JSONObject info = new JSONObject();
                info.put("name", networkInterface.getDisplayName());
                info.put("virtual", networkInterface.isVirtual());
                JSONArray ips = new JSONArray();
                for (InetAddress address : addresses) {
                    ips.put(address.getHostAddress());
                }
                info.put("inet_addresses", ips);
                interfaces.put(info);
            }
            return interfaces.toString();
        } catch (Throwable e) {
            // Any failure is reported as the exception's text in place of the JSON, so the caller
            // always gets a string.
            return e.toString();
        }
    }


}
