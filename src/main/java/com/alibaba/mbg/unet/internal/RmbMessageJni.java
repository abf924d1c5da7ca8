/*
 * Wraps one native message behind a native pointer and reads each field through a static native
 * getter. Native code creates instances through create(). release() destroys the native object and
 * zeroes the pointer, after which every getter passes 0 to native code.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@JNINamespace
@Api
public class RmbMessageJni {

    /**
     * Zero after release(); the getters do not check it.
     */
    private long mNativePointer;

    RmbMessageJni(long nativePointer) {
        mNativePointer = nativePointer;
    }

    @CalledByNative
    public static RmbMessageJni create(long nativePointer) {
        return new RmbMessageJni(nativePointer);
    }

    @NativeClassQualifiedName
    private static native void nativeDestroy(long mNativePointer);

    @NativeClassQualifiedName
    private static native String nativeGetAckInfo(long mNativePointer);

    @NativeClassQualifiedName
    private static native String nativeGetAppId(long mNativePointer);

    @NativeClassQualifiedName
    private static native String nativeGetChannelId(long mNativePointer);

    @NativeClassQualifiedName
    private static native String nativeGetData(long mNativePointer);

    @NativeClassQualifiedName
    private static native String nativeGetPushId(long mNativePointer);

    @NativeClassQualifiedName
    private static native long nativeGetSequence(long mNativePointer);

    @NativeClassQualifiedName
    private static native String nativeGetSubType(long mNativePointer);

    @NativeClassQualifiedName
    private static native String nativeGetTopicId(long mNativePointer);

    @NativeClassQualifiedName
    private static native int nativeGetVersion(long mNativePointer);

    public String getAckInfo() {
        return nativeGetAckInfo(mNativePointer);
    }

    public String getAppId() {
        return nativeGetAppId(mNativePointer);
    }

    public String getChannelId() {
        return nativeGetChannelId(mNativePointer);
    }

    public String getData() {
        return nativeGetData(mNativePointer);
    }

    public String getPushId() {
        return nativeGetPushId(mNativePointer);
    }

    public Long getSequence() {
        final long sequence = nativeGetSequence(mNativePointer);
        // A sequence of 0 or below counts as absent and is returned as null. For example, 5 gives
        // 5, while 0 gives null.
        return sequence > 0 ? sequence : null;
    }

    public String getSubType() {
        return nativeGetSubType(mNativePointer);
    }

    public String getTopicId() {
        return nativeGetTopicId(mNativePointer);
    }

    public Integer getVersion() {
        final int version = nativeGetVersion(mNativePointer);
        // Version follows the same rule: values of 0 or below become null.
        return version > 0 ? version : null;
    }

    public void release() {
        // The destroy call must come before zeroing because it needs the pointer. A second
        // release() passes 0 to nativeDestroy.
        nativeDestroy(mNativePointer);
        mNativePointer = 0;
    }
}
