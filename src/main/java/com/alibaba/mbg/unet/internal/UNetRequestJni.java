/*
 * Java side of one native HTTP request. UNetJni.nativeCreateUNetRequest creates the native request
 * with an instance of this class, and the static natives here then configure and drive it through
 * the returned uNetRequestPtr. Native events arrive on the @CalledByNative instance methods. Each
 * of them forwards its arguments unchanged and in order to the Callback given to the constructor.
 * Parameter names differ between the native-facing methods and Callback, so check argument
 * positions, not names, when changing either side.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import java.nio.ByteBuffer;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@Api
@JNINamespace
public class UNetRequestJni {

    @Api
    public interface Callback {
        void onRedirectReceived(String url, int statusCode, String[] headerFieldKeys, String[] headerFieldValues, byte[][] rawHeaderFieldValues, boolean isSpdyOverQuic, String spdyProtocol, String remoteIpString);
        void onSucceeded(long receivedByteCount);
        void onError(int uNetErrorCode, int systemErrorCode, String errorString, long receivedByteCount);
        void onResponseStarted(int statusCode, String statusText, String[] headerFieldKeys, String[] headerFieldValues, byte[][] rawHeaderFieldValues, boolean isSpdyOverQuic, String spdyProtocol, String remoteIpString);
        void onCanceled();
        void onReadCompleted(ByteBuffer data, int dataPosition, int dataLength, int receivedByteCount, long byteCount);
    }

    /**
     * The callback is stored without a null check and every native event uses it, so it must be
     * non-null.
     */
    public UNetRequestJni(Callback callback) {
        mCallback = callback;
    }

    @NativeClassQualifiedName
    public static native void nativeAddRequestHeader(long uNetRequestPtr, String key, String value);

    @NativeClassQualifiedName
    public static native void nativeAddLogScene(long uNetRequestPtr, String scene, String domain, String module);

    @NativeClassQualifiedName
    public static native void nativeSetUploadDataStream(long uNetRequestPtr, long dataLength, long dataStreamPtr);

    @NativeClassQualifiedName
    public static native void nativeStart(long uNetRequestPtr);

    @NativeClassQualifiedName
    public static native boolean nativeReadData(long uNetRequestPtr, ByteBuffer buffer, int dataPos, int limit);

    @NativeClassQualifiedName
    public static native void nativePrefetch(long uNetRequestPtr);

    @NativeClassQualifiedName
    public static native void nativeFollowDeferredRedirect(long uNetRequestPtr);

    @NativeClassQualifiedName
    public static native void nativeDestroy(long uNetRequestPtr, boolean cancelled);

    @NativeClassQualifiedName
    public static native void nativeSetHttpMethod(long uNetRequestPtr, String method);

    @NativeClassQualifiedName
    public static native void nativeSetTimeout(long uNetRequestPtr, int connectTimeout, int readTimeout);

    @NativeClassQualifiedName
    public static native void nativeSetCookieEnable(long uNetRequestPtr, boolean enabled);

    @NativeClassQualifiedName
    public static native void nativeSetIgnoreSSLError(long uNetRequestPtr, boolean ignore);

    @NativeClassQualifiedName
    public static native void nativeSetHttpCacheEnable(long uNetRequestPtr, boolean enabled);

    @NativeClassQualifiedName
    public static native void nativeSetEnablePrefetch(long uNetRequestPtr, boolean enabled);

    @NativeClassQualifiedName
    public static native void nativeDisableHttp2(long uNetRequestPtr);

    @NativeClassQualifiedName
    public static native void nativeSetDisableMutableReferrerPolicy(long uNetRequestPtr, boolean disable);

    @NativeClassQualifiedName
    public static native void nativeSetDisablePredictor(long uNetRequestPtr, boolean disable);

    @NativeClassQualifiedName
    public static native void nativeSetDisableProxy(long uNetRequestPtr);

    @NativeClassQualifiedName
    public static native void nativeSetExtraInfo(long uNetRequestPtr, int urlType, String[] jsonEncodedImageForPreload);

    @NativeClassQualifiedName
    public static native void nativeSetDisableContentMismatchCheck(long uNetRequestPtr, boolean disable);

    @NativeClassQualifiedName
    public static native void nativeSetDisableConnectRetry(long uNetRequestPtr, boolean disable);

    @NativeClassQualifiedName
    public static native void nativeSetConnectRetryCount(long uNetRequestPtr, int count);

    @NativeClassQualifiedName
    public static native void nativeSetEnableDeepPrefetch(long uNetRequestPtr, boolean enable);

    @NativeClassQualifiedName
    public static native void nativeSetEnableDeepPrefetchLocationHref(long uNetRequestPtr, boolean enable);

    @NativeClassQualifiedName
    public static native void nativeSetSkipDeepPrefetchResponseHeaderCheck(long uNetRequestPtr, boolean skipCheck);

    @NativeClassQualifiedName
    public static native void nativeSetEnableCachePrefetchTransientHeaders(long uNetRequestPtr, boolean detectImage);

    @NativeClassQualifiedName
    public static native void nativeSetPrefetchStyleBackgroundImageCount(long uNetRequestPtr, int count);

    @NativeClassQualifiedName
    public static native void nativeSetPrefetchTagLimitImg(long uNetRequestPtr, int count);

    @NativeClassQualifiedName
    public static native void nativeSetPrefetchTagLimitLink(long uNetRequestPtr, int count);

    @NativeClassQualifiedName
    public static native void nativeSetPrefetchTagLimitScript(long uNetRequestPtr, int count);

    @NativeClassQualifiedName
    public static native void nativeSetDisablePrefetchForceRefresh(long uNetRequestPtr, boolean hasResponseForRetriveInPrefetch);

    @NativeClassQualifiedName
    public static native void nativeSetSkipHttpCacheValidationStaleness(long uNetRequestPtr, int value);

    /**
     * Returns a new UNetRequestStatJni that wraps a native record. Its release() is what frees the
     * native side.
     */
    @NativeClassQualifiedName
    public static native UNetRequestStatJni nativeGetRequestStat(long uNetRequestPtr);

    @NativeClassQualifiedName
    public static native void nativeSetRequestToResponseHeaders(long uNetRequestPtr, String[] requestHeaders);

    @NativeClassQualifiedName
    public static native void nativeSetTraceId(long uNetRequestPtr, String traceId);

    @NativeClassQualifiedName
    public static native String nativeGetHost(long uNetRequestPtr);

    @NativeClassQualifiedName
    public static native void nativeSetLogTag(long uNetRequestPtr, String tag);

    /**
     * statusReason is passed as the Callback's statusText. The key, value and raw-value header
     * arrays are forwarded as given.
     */
    @CalledByNative
    public void onResponseStarted(int statusCode, String statusReason, String[] headerKeys, String[] headerValues, byte[][] rawHeaderValues, boolean isSpdyOverQuic, String spdyProtocol, String remoteIpString) {
        mCallback.onResponseStarted(statusCode, statusReason, headerKeys, headerValues, rawHeaderValues, isSpdyOverQuic, spdyProtocol, remoteIpString);
    }

    /**
     * oldUrl and oldHttpStatusCode become the Callback's url and statusCode.
     */
    @CalledByNative
    private void onRedirectReceived(String oldUrl, int oldHttpStatusCode, String[] headerKeys, String[] headerValues, byte[][] rawHeaderValues, boolean isSpdyOverQuic, String spdyProtocol, String remoteIpString) {
        mCallback.onRedirectReceived(oldUrl, oldHttpStatusCode, headerKeys, headerValues, rawHeaderValues, isSpdyOverQuic, spdyProtocol, remoteIpString);
    }

    /**
     * The fifth argument, named requestStatePtr here, becomes the Callback's byteCount, and
     * byteCount here becomes the Callback's receivedByteCount.
     */
    @CalledByNative
    private void onReadCompleted(ByteBuffer buffer, int dataPosition, int dataLength, int byteCount, long requestStatePtr) {
        mCallback.onReadCompleted(buffer, dataPosition, dataLength, byteCount, requestStatePtr);
    }

    @CalledByNative
    private void onCanceled() {
        mCallback.onCanceled();
    }

    /**
     * requestStatePtr is passed on as the Callback's receivedByteCount.
     */
    @CalledByNative
    private void onSucceeded(long requestStatePtr) {
        mCallback.onSucceeded(requestStatePtr);
    }

    /**
     * hostNameIfSSLError is passed as the Callback's errorString, and requestStateIfSSLError as
     * its receivedByteCount.
     */
    @CalledByNative
    private void onError(int uNetErrorCode, int systemErrorCode, String hostNameIfSSLError, long requestStateIfSSLError) {
        mCallback.onError(uNetErrorCode, systemErrorCode, hostNameIfSSLError, requestStateIfSSLError);
    }

    private Callback mCallback;
}
