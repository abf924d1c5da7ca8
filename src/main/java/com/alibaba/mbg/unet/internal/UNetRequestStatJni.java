/*
 * Java handle to a native per-request statistics record. Native code builds instances through
 * create, and UNetRequestJni.nativeGetRequestStat also returns one. Every getter queries native
 * through the stored pointer on each call, so nothing is cached on the Java side and each value
 * reflects the native record at that moment. release destroys the native record and zeroes the
 * pointer. After that, every getter passes 0 to native, so read all the values you need before
 * releasing.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@Api
@JNINamespace
public class UNetRequestStatJni {

    /**
     * Package-private, so outside this package instances come only from create.
     */
    UNetRequestStatJni(long requestStatePtr) {
        mNativePointer = requestStatePtr;
    }

    /**
     * Entry point for native code. It wraps the pointer without touching the native record.
     */
    @CalledByNative
    public static UNetRequestStatJni create(long requestStatePtr) {
        return new UNetRequestStatJni(requestStatePtr);
    }

    /**
     * Frees the native record. Only release calls it.
     */
    @NativeClassQualifiedName
    private static native void nativeDestroy(long requestStatePtr);

    @NativeClassQualifiedName
    private static native String nativeGetUrl(long requestStatePtr);

    @NativeClassQualifiedName
    private static native int nativeGetHttpResponseCode(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetRequestId(long requestStatePtr);

    @NativeClassQualifiedName
    private static native String nativeGetRemoteIp(long requestStatePtr);

    @NativeClassQualifiedName
    private static native int nativeGetRemotePort(long requestStatePtr);

    @NativeClassQualifiedName
    private static native String nativeGetRootCAIssuer(long requestStatePtr);

    @NativeClassQualifiedName
    private static native String nativeGetRootCASubject(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetRecvBytes(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetSendBytes(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetContentLength(long requestStatePtr);

    @NativeClassQualifiedName
    private static native int nativeGetStaticRoute(long requestStatePtr);

    @NativeClassQualifiedName
    private static native int nativeGetSibkr(long requestStatePtr);

    @NativeClassQualifiedName
    private static native int nativeGetVsibkr(long requestStatePtr);

    @NativeClassQualifiedName
    private static native int nativeGetSSLResult(long requestStatePtr);

    @NativeClassQualifiedName
    private static native int nativeGetNetError(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetQueueTimeMS(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetDnsTimeMS(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetStreamReadyTimeMS(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetReadHeaderTimeMS(long requestStatePtr);

    @NativeClassQualifiedName
    private static native long nativeGetTotalTimeMS(long requestStatePtr);

    /**
     * Each getter below is a direct pass-through to its native counterpart, using the current
     * pointer.
     */
    public String getUrl() {
        return nativeGetUrl(mNativePointer);
    }

    public int getHttpResponseCode() {
        return nativeGetHttpResponseCode(mNativePointer);
    }

    public long getRequestId() {
        return nativeGetRequestId(mNativePointer);
    }

    public String getRemoteIp() {
        return nativeGetRemoteIp(mNativePointer);
    }

    public int getRemotePort() {
        return nativeGetRemotePort(mNativePointer);
    }

    public String getRootCAIssuer() {
        return nativeGetRootCAIssuer(mNativePointer);
    }

    public String getRootCASubject() {
        return nativeGetRootCASubject(mNativePointer);
    }

    public long getRecvBytes() {
        return nativeGetRecvBytes(mNativePointer);
    }

    public long getSendBytes() {
        return nativeGetSendBytes(mNativePointer);
    }

    public long getContentLength() {
        return nativeGetContentLength(mNativePointer);
    }

    public int getStaticRoute() {
        return nativeGetStaticRoute(mNativePointer);
    }

    public int getSibkr() {
        return nativeGetSibkr(mNativePointer);
    }

    public int getVsibkr() {
        return nativeGetVsibkr(mNativePointer);
    }

    public int getSSLResult() {
        return nativeGetSSLResult(mNativePointer);
    }

    public int getNetError() {
        return nativeGetNetError(mNativePointer);
    }

    /**
     * The timing getters return whatever native reports, with no unit conversion or clamping here.
     */
    public long getQueueTimeMS() {
        return nativeGetQueueTimeMS(mNativePointer);
    }

    public long getDnsTimeMS() {
        return nativeGetDnsTimeMS(mNativePointer);
    }

    public long getStreamReadyTimeMS() {
        return nativeGetStreamReadyTimeMS(mNativePointer);
    }

    public long getReadHeaderTimeMS() {
        return nativeGetReadHeaderTimeMS(mNativePointer);
    }

    public long getTotalTimeMS() {
        return nativeGetTotalTimeMS(mNativePointer);
    }

    /**
     * Destroys the native record first, then zeroes the pointer, so later getters pass 0 instead
     * of a freed address.
     */
    public void release() {
        nativeDestroy(mNativePointer);
        mNativePointer = 0;
    }

    /**
     * Holds the native record's address until release sets it to 0.
     */
    private long mNativePointer;
}
