/*
 * Declares a native trace entry point and loads the "tracert" library when the class first loads;
 * a failed load is only printed.
 */
package com.uc.base.net.unet.diag.traceroute;

public class TracerouteWithUdp {

    static {
        try {
            System.loadLibrary("tracert");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native void beginTrace(String ip);

}
