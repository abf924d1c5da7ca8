/*
 * Represents one native diagnostic task by its pointer. Java completes the task with a result
 * string, and native code may zero the pointer when it destroys its side.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@JNINamespace
@Api
public class UNetDiagnosticTaskJni {

    private long mNativePointer;

    public UNetDiagnosticTaskJni(long nativePointer) {
        mNativePointer = nativePointer;
    }

    @CalledByNative
    public static UNetDiagnosticTaskJni createTask(long nativePointer) {
        return new UNetDiagnosticTaskJni(nativePointer);
    }

    @NativeClassQualifiedName
    public static native void nativeNotifyComplete(long nativePointer, String result);

    public void notifyComplete(String file) {
        nativeNotifyComplete(mNativePointer, file);
        // Zeroing after the notify call means a second notifyComplete passes 0 to native code.
        mNativePointer = 0;
    }

    @CalledByNative
    public void onNativeDestroy() {
        mNativePointer = 0;
    }
}
