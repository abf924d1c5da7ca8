/*
 * Turns the native events of one blocking request into state on its HttpResponse and a latch the
 * calling thread waits on. prepare must run before the request starts, since it creates the latch
 * and the SyncBodyStream that later events use. A started response, a redirect that is not
 * followed, success, error, cancel and upload failure each count the latch down. Failures go to
 * the response before the first body read and to the body stream after it, and each failure
 * releases the native request.
 */
package com.uc.base.net.unet.impl;

import com.uc.base.net.unet.HttpException;
import com.uc.base.net.unet.HttpResponse;
import com.uc.base.net.unet.ResponseBody2;
import com.uc.base.net.unet.UnetLog;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Native events of a request run by {@link UnetHttpRequest#executeSync()}. The caller waits in
 * {@link #waitForResponse()} until the response starts or the request ends; the body is then read
 * through a {@link SyncBodyStream}, to which the read events go.
 */
class SyncCallback extends RequestMetrics {

    private final UnetHttpRequest request;
    /**
     * Created in prepare with a count of 1, so the first ending event wakes the waiter and later
     * countDown calls have no effect.
     */
    private CountDownLatch responseLatch;
    private SyncBodyStream bodyStream;
    /**
     * Volatile because onReadStart runs on the reading thread while fail reads the flag on the
     * native event thread.
     */
    private volatile boolean reading;

    SyncCallback(Executor callbackExecutor, UnetHttpRequest request) {
        super(callbackExecutor);
        this.request = request;
    }

    void prepare() {
        responseLatch = new CountDownLatch(1);
        bodyStream = new SyncBodyStream(request);
    }

    /**
     * False when nothing arrived within the connect plus read timeout (30 s and 60 s when unset).
     */
    boolean waitForResponse() {
        int connect = request.getConfig().getConnectTimeout();
        int read = request.getConfig().getReadTimeout();
        // With the connect timeout unset, and read always 0 in RequestConfig, the wait is 30 000 +
        // 60 000 = 90 000 ms; a 10 000 ms connect timeout gives 70 000 ms.
        long timeout = (connect > 0 ? connect : 30000) + (read > 0 ? read : 60000);
        try {
            return responseLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it, and reports the wait as
            // failed.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * From the first body read on, failures are thrown by the body stream instead of being set on
     * the response.
     */
    void onReadStart() {
        reading = true;
    }

    private void fillResponse(int statusCode, String statusText, String[] headerKeys, String[] headerValues,
                              byte[][] rawHeaderValues, boolean wasCached, String negotiatedProtocol,
                              String proxyServer) {
        HttpResponse response = request.response();
        response.setStatusCode(statusCode);
        response.setStatusMessage(statusText);
        HeaderUtils.addResponseHeaders(headerKeys, headerValues, rawHeaderValues, response, true);
        response.setUrl(negotiatedProtocol);
        response.setRequestUrl(proxyServer);
        response.setFromCache(wasCached);
    }

    private void fail(HttpException error) {
        // Once reading has started, the caller already holds the response, so the error has to
        // come out of the body stream's next read.
        if (reading) {
            bodyStream.onReadException(error);
        } else {
            request.response().setError(error);
        }
        // Released before the latch opens, so the native request is already let go when the
        // waiting caller wakes.
        request.releaseNativeRequest(false);
        responseLatch.countDown();
    }

    @Override
    public void handleResponseStarted(int statusCode, String statusText, String[] headerKeys,
                                      String[] headerValues, byte[][] rawHeaderValues, boolean wasCached,
                                      String negotiatedProtocol, String proxyServer) {
        fillResponse(statusCode, statusText, headerKeys, headerValues, rawHeaderValues, wasCached,
                negotiatedProtocol, proxyServer);
        // The body is the live stream. The caller gets the response as soon as the latch opens and
        // reads the body afterwards, while read events still arrive.
        request.response().setBody(new ResponseBody2(bodyStream));
        responseLatch.countDown();
    }

    /**
     * Not following leaves the redirect response as the result.
     */
    @Override
    public void handleRedirect(String url, int statusCode, String[] headerKeys, String[] headerValues,
                               byte[][] rawHeaderValues, boolean wasCached, String negotiatedProtocol,
                               String proxyServer) {
        request.response().setContentType(url);
        fillResponse(statusCode, null, headerKeys, headerValues, rawHeaderValues, wasCached,
                negotiatedProtocol, proxyServer);
        // Following keeps the latch closed, so the caller keeps waiting for the response at the
        // new location.
        if (request.getConfig().isFollowRedirect()) {
            request.followDeferredRedirect();
            return;
        }
        UnetLog.debug("new_unet", "sync request stops at redirect to: %s", url);
        // Without following, the native request is released and the waiter wakes with the
        // redirect's status and headers.
        request.releaseNativeRequest(false);
        responseLatch.countDown();
    }

    @Override
    public void handleReadCompleted(ByteBuffer buffer, int size, int oldPosition, int oldLimit,
                                    long receivedBytes) {
        // Hands the chunk size to the body stream; the same call with 0 is how handleSucceeded
        // marks the end.
        bodyStream.onDataRead(size);
    }

    /**
     * The end of the body: a waiting read returns -1.
     */
    @Override
    public void handleSucceeded(long receivedBytes) {
        bodyStream.onDataRead(0);
        // If the response start already opened the latch, this countDown has no effect.
        responseLatch.countDown();
    }

    @Override
    public void handleError(int netErrorCode, int errorCode, String error, long receivedBytes) {
        // errorCode and the error text become the exception's code and message; the fresh
        // Throwable is its cause and records the stack of the thread handling the event.
        fail(new HttpException(errorCode, error, new Throwable()));
    }

    @Override
    public void handleCancel() {
        // Cancel takes the same path as errors, so a waiting caller or a pending body read sees it
        // as a failure.
        fail(HttpException.create("request canceled", new Throwable()));
    }

    @Override
    public void handleMetricsCollected() {
        // Runs before fail releases the native request, since RequestMetrics calls it ahead of
        // handleError.
        request.fillMetricInfos();
    }

    @Override
    public void handleUploadFailed(Throwable throwable) {
        // Code -1003 with the upload failure as the cause; it ends the request the same way a
        // native error does.
        fail(new HttpException(-1003, "sdk upload error: " + throwable, throwable));
    }
}
