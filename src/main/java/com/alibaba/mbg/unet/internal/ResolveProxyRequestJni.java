/*
 * Gives Java access to a native proxy-resolution request identified by a native pointer. Native
 * code creates the wrapper through create(). Java then reads the request URL and method, sets
 * proxies and signals completion, and native code zeroes the pointer through onNativeDestroy()
 * when its side goes away.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@JNINamespace
@Api
public class ResolveProxyRequestJni {
    private long mNativePointer;

    private ResolveProxyRequestJni(long nativePointer) {
        this.mNativePointer = nativePointer;
    }

    @CalledByNative
    public static ResolveProxyRequestJni create(long nativePointer) {
        return new ResolveProxyRequestJni(nativePointer);
    }

    public String method() {
        return nativeGetRequestMethod(mNativePointer);
    }

    @CalledByNative
    public void onNativeDestroy() {
        // After this call, every accessor passes 0 to its native method, because none of them
        // checks the pointer.
        mNativePointer = 0;
    }

    public String requestUrl() {
        return nativeGetRequestUrl(mNativePointer);
    }

    public void resolveProxyComplete() {
        // The second native argument is always 0.
        nativeResolveProxyComplete(mNativePointer, 0);
    }

    public void setProxy(String host, String[] proxy_arry) {
        nativeSetProxy(mNativePointer, host, proxy_arry);
    }

    @NativeClassQualifiedName
    private static native String nativeGetRequestMethod(long pointer);

    @NativeClassQualifiedName
    private static native String nativeGetRequestUrl(long pointer);

    @NativeClassQualifiedName
    private static native void nativeResolveProxyComplete(long pointer, int i);

    @NativeClassQualifiedName
    private static native void nativeSetProxy(long pointer, String host, String[] proxy_arry);
}
