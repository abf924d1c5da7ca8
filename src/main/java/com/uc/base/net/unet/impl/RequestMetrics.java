/*
 * Adapts the native UNetRequestJni callbacks and the upload error callback to abstract handle
 * methods for subclasses, each called on the thread that delivered the event. Most events pass on
 * one to one. Success and native errors first call handleMetricsCollected and only then their
 * ending handler. Cancellation goes straight to handleCancel without collecting metrics. The
 * executor is only stored here, for subclasses to use.
 */
package com.uc.base.net.unet.impl;

import com.alibaba.mbg.unet.internal.UNetRequestJni;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Receives the native request's events and hands them on as handle* calls, on the native thread.
 * Before a request ends (success or error) its metrics are collected while the native request
 * still exists. Upload errors arrive through onError.
 */
public abstract class RequestMetrics implements UNetRequestJni.Callback,
        UploadDataStreamAdapter.UploadErrorCallback {

    /**
     * Where the request's follow-up work and callbacks run.
     */
    protected final Executor callbackExecutor;

    protected RequestMetrics(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    public abstract void handleCancel();

    public abstract void handleError(int netErrorCode, int errorCode, String error, long receivedBytes);

    public abstract void handleMetricsCollected();

    public abstract void handleReadCompleted(ByteBuffer buffer, int size, int oldPosition, int oldLimit,
                                             long receivedBytes);

    public abstract void handleRedirect(String url, int statusCode, String[] headerKeys,
                                        String[] headerValues, byte[][] rawHeaderValues,
                                        boolean wasCached, String negotiatedProtocol, String proxyServer);

    public abstract void handleResponseStarted(int statusCode, String statusText, String[] headerKeys,
                                               String[] headerValues, byte[][] rawHeaderValues,
                                               boolean wasCached, String negotiatedProtocol,
                                               String proxyServer);

    public abstract void handleSucceeded(long receivedBytes);

    public abstract void handleUploadFailed(Throwable throwable);

    @Override
    public void onRedirectReceived(String url, int statusCode, String[] headerFieldKeys,
                                   String[] headerFieldValues, byte[][] rawHeaderFieldValues,
                                   boolean isSpdyOverQuic, String spdyProtocol, String remoteIpString) {
        // The native isSpdyOverQuic, spdyProtocol and remoteIpString arguments fill the wasCached,
        // negotiatedProtocol and proxyServer parameters of handleRedirect, in that order.
        handleRedirect(url, statusCode, headerFieldKeys, headerFieldValues, rawHeaderFieldValues,
                isSpdyOverQuic, spdyProtocol, remoteIpString);
    }

    @Override
    public void onResponseStarted(int statusCode, String statusText, String[] headerFieldKeys,
                                  String[] headerFieldValues, byte[][] rawHeaderFieldValues,
                                  boolean isSpdyOverQuic, String spdyProtocol, String remoteIpString) {
        // Same argument mapping as onRedirectReceived, plus the status text.
        handleResponseStarted(statusCode, statusText, headerFieldKeys, headerFieldValues,
                rawHeaderFieldValues, isSpdyOverQuic, spdyProtocol, remoteIpString);
    }

    /**
     * dataPosition and dataLength are the buffer's position and limit when the read was asked
     * for; receivedByteCount is the size of this chunk.
     */
    @Override
    public void onReadCompleted(ByteBuffer data, int dataPosition, int dataLength, int receivedByteCount,
                                long byteCount) {
        // Arguments are reordered: the chunk size comes second, then the old position and limit,
        // then byteCount.
        handleReadCompleted(data, receivedByteCount, dataPosition, dataLength, byteCount);
    }

    @Override
    public void onSucceeded(long receivedByteCount) {
        // Collects metrics before the success handler, the same order as the native error path
        // below.
        handleMetricsCollected();
        handleSucceeded(receivedByteCount);
    }

    @Override
    public void onError(int uNetErrorCode, int systemErrorCode, String errorString, long receivedByteCount) {
        // Metrics come before handleError because a subclass may release the native request there,
        // as SyncCallback does through its fail path.
        handleMetricsCollected();
        handleError(uNetErrorCode, systemErrorCode, errorString, receivedByteCount);
    }

    @Override
    public void onCanceled() {
        // No metrics are collected on cancel.
        handleCancel();
    }

    @Override
    public void onError(Throwable exception) {
        // This overload comes from UploadDataStreamAdapter when reading the upload body fails, not
        // from the native request, and it collects no metrics.
        handleUploadFailed(exception);
    }
}
