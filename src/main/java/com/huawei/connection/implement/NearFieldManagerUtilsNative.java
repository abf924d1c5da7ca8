/*
 * Exposes static native entry points, implemented in the libraries loaded below, for registering
 * modules, capabilities and devices, starting device discovery, sending data, connecting,
 * disconnecting and reporting network changes. All members are static, so callers use the class
 * directly.
 */
package com.huawei.connection.implement;

import android.util.Log;

import com.huawei.connection.nearby.SendDataPara;

public class NearFieldManagerUtilsNative {
    private static final String TAG = "NearFieldManagerUtilsNative";

    static {
        // Class initialization loads every library before any native method can run; if one load
        // fails, an UnsatisfiedLinkError is thrown and the class cannot be used.
        Log.e(TAG, "Begin System.loadLibrary()");
        System.loadLibrary("near_field_onehop_jni");
        System.loadLibrary("nf_onehop");
        System.loadLibrary("nstackx_ctrl");
        System.loadLibrary("nstackx_dmsg");
        System.loadLibrary("nstackx_util");
    }

    /**
     * Each int-returning method passes back whatever status the native side returns, with no
     * translation in Java.
     */
    public static native int nativeUnregisterModule(String namespaces);

    public static native int nativeRegisterModule(String namespaces);

    public static native int nativeRegisterCapability(int capabilityType, int[] subCapabilities);

    public static native int nativeRegisterServiceData(String data);

    public static native int nativeStartDeviceFind(String namespaces, boolean ignoreSwitch);

    public static native int nativeSendData(SendDataPara sendDataPara);

    public static native int nativeRegisterDevice(String nspace, String deviceId, String deviceTypeId, String deviceHash, int protocol);

    public static native int nativeSetNetworkPriority(String nsp);

    public static native void nativeNotifyNetworkStateChanged(String netId, int networkType, boolean networkState, String devInfo);

    public static native int nativeConnectDevice(String deviceId, String nspace, int connType, String deviceProp);

    public static native int nativeDisconnectDevice(String deviceId, String nspace, int connType, String deviceProp);
}
