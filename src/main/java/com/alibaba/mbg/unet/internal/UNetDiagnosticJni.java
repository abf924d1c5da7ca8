/*
 * Routes native diagnostic requests to a Java delegate. Native code asks for network-info or
 * traceroute tasks to start, and the handler helpers let it read a handler's URL and report a
 * completed file.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;

@JNINamespace
@Api
public class UNetDiagnosticJni {

    public interface Delegate {
        void startNetworkInfoTask(UNetDiagnosticTaskJni taskJni);

        void startTracerouteTask(UNetDiagnosticTaskJni taskJni, String host, int maxTtl, long timeoutMs);
    }

    public interface UNetDiagnosticHandler {
        String getUrl();

        void notifyComplete(String file);
    }

    /**
     * Static and shared by every task; it is set through setDelegate().
     */
    private static Delegate sDelegate;

    @CalledByNative
    public static String getHandlerUrl(UNetDiagnosticHandler handler) {
        return handler.getUrl();
    }

    @CalledByNative
    public static void notifyHandlerComplete(UNetDiagnosticHandler handler, String file) {
        handler.notifyComplete(file);
    }

    public static void setDelegate(Delegate delegate) {
        sDelegate = delegate;
    }

    @CalledByNative
    public static void startNetworkInfoTask(UNetDiagnosticTaskJni taskJni) {
        if (null == sDelegate) {
            // With no delegate, the task is completed at once with the text "java not impl", so
            // the native side still receives a result; the traceroute path does the same.
            taskJni.notifyComplete("java not impl");
            return;
        }

        sDelegate.startNetworkInfoTask(taskJni);
    }

    @CalledByNative
    public static void startTracerouteTask(UNetDiagnosticTaskJni taskJni, String host, int maxTtl, long timeoutMs) {
        if (null == sDelegate) {
            taskJni.notifyComplete("java not impl");
            return;
        }

        sDelegate.startTracerouteTask(taskJni, host, maxTtl, timeoutMs);
    }
}
