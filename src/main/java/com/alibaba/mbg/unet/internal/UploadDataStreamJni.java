package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import java.nio.ByteBuffer;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

/**
 * Java peer of a native upload stream (libunet.so): native code asks the delegate for data and
 * rewinds, and is told the outcome through the static natives.
 */
@Api
@JNINamespace
public class UploadDataStreamJni {

    public interface Delegate {
        void readData(ByteBuffer buffer);

        void rewind();

        void onUploadDataStreamDestroyed();
    }

    private final Delegate mDelegate;

    public UploadDataStreamJni(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Creates the native stream bound to this object and returns its pointer.
     */
    public native long nativeCreateJni();

    @NativeClassQualifiedName
    public static native void nativeDestroy(long nativeStreamPtr);

    @NativeClassQualifiedName
    public static native void nativeOnReadSucceeded(long nativeStreamPtr, int bytesRead, boolean finalChunk);

    @NativeClassQualifiedName
    public static native void nativeOnRewindSucceeded(long nativeStreamPtr);

    @CalledByNative
    void readData(ByteBuffer buffer) {
        mDelegate.readData(buffer);
    }

    @CalledByNative
    void rewind() {
        mDelegate.rewind();
    }

    @CalledByNative
    void onUploadDataStreamDestroyed() {
        mDelegate.onUploadDataStreamDestroyed();
    }
}
