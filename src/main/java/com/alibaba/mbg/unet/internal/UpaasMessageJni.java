/*
 * Wraps one native push message. Content type and message text are captured as Java strings at
 * creation, so getMessage and getContentType keep working after release. setNoAck and sendReceipt
 * act on the native message through the stored pointer. sendReceipt releases the message itself,
 * so the pointer is already 0 afterwards.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@Api
public class UpaasMessageJni {

    UpaasMessageJni(long nativePointer, String contentType, String message) {
        mContentType = contentType;
        mMessage = message;
        mNativePointer = nativePointer;
    }

    @CalledByNative
    public static UpaasMessageJni create(long nativePtr, String contentType, String message) {
        return new UpaasMessageJni(nativePtr, contentType, message);
    }

    @NativeClassQualifiedName
    public static native void nativeSendReceipt(long uNetPushMessagePtr, String packageName, String id);

    @NativeClassQualifiedName
    public static native void nativeSetNoAck(long uNetPushMessagePtr, boolean noAck);

    @NativeClassQualifiedName
    public static native void nativeDestroy(long uNetPushMessagePtr);

    /**
     * Call this before sendReceipt, because sendReceipt zeroes the pointer.
     */
    public void setNoAck(boolean noAck) {
        nativeSetNoAck(mNativePointer, noAck);
    }

    // Sending the receipt also frees the native message.
    public void sendReceipt(String packageName, String ackReqJson) {
        // ackReqJson is passed as the native id argument.
        nativeSendReceipt(mNativePointer, packageName, ackReqJson);
        release();
    }

    public String getMessage() {
        return mMessage;
    }

    public String getContentType() {
        return mContentType;
    }

    public void release() {
        nativeDestroy(mNativePointer);
        mNativePointer = 0;
    }

    private String mMessage;

    private String mContentType;

    private long mNativePointer;
}
