// Stand-in for Huawei's FillP/VTP socket library (a native UDP media transport of the Cast+ sink).
// The native library is not here, so VTP is neither supported nor available and media goes over
// TCP.
package com.huawei.hisight.hisight.media.receiver;

public final class FtSocket {

    private FtSocket() {
    }

    public static boolean isSupported() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }
}
