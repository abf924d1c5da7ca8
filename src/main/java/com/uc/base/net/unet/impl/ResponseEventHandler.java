/*
 * Turns native request events into calls on the user's callback. Most handle methods post a
 * SafeRunnable through request.postTask and can release the native request after posting it. The
 * body is collected in a loop: handleResponseStarted makes a 32 KB direct buffer and a channel
 * into a ByteArrayOutputStream, then asks for the first chunk. Each handleReadCompleted writes the
 * chunk to the stream and asks for the next one. handleSucceeded passes the collected bytes to
 * onBodyReceived. The finished flag stops callbackFailure from reporting more than once.
 */
package com.uc.base.net.unet.impl;

import com.uc.base.net.unet.HttpException;
import com.uc.base.net.unet.ResponseBody2;
import com.uc.base.net.unet.UnetLog;
import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.Executor;

public class ResponseEventHandler extends RequestMetrics implements SafeRunnable.ErrorCallback {

    private UnetHttpRequest request;
    private ByteBuffer buffer;
    private ByteArrayOutputStream body;
    private WritableByteChannel channel;
    /**
     * Set by the first callbackFailure. Later failure reports are only logged and dropped.
     */
    private boolean finished;



    public ResponseEventHandler(Executor config, UnetHttpRequest request) {
        super(config);
        this.request = request;
    }

    /**
     * Stores the error on the response, tells the interceptors the request is done, then calls
     * onFailure. Anything thrown along the way is printed and not rethrown.
     */
    private void callbackFailure(HttpException httpException) {
        if (finished) {
            UnetLog.debug("new_unet", "callbackFailureWithStateCheck already called, ignore");
            return;
        }
        finished = true;
        try {
            request.response().setError(httpException);
            request.notifyInterceptorsFinish();
            request.getCallback().onFailure(request, httpException);
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The task is posted first. The native request is released afterwards, on the calling thread,
     * only when asked.
     */
    private void postCallback(SafeRunnable runnable, boolean releaseNativeRequest) {
        request.postTask(runnable);
        if (releaseNativeRequest) {
            request.releaseNativeRequest(false);
        }
    }

    /**
     * The SafeRunnables created here pass this handler as their ErrorCallback. This method
     * releases the native request and reports code -1000, with the thrown value as the cause.
     */
    @Override
    public void onError(Throwable throwable) {
        request.releaseNativeRequest(false);

        HttpException httpException = new HttpException(-1000,
                "user throws exception in callback:" + throwable, throwable);
        callbackFailure(httpException);
    }




    @Override
    public void handleCancel() {
        UnetLog.debug("new_unet", "handleCancel url: %s", request.getConfig().getUrlString());
        postCallback(new SafeRunnable(this) {
            @Override
            public void execute() {
                request.getCallback().onCancel(request);
            }
        }, false);        
    }

    @Override
    public void handleError(int netEC, int eC, String error, long receivedBytes) {
        UnetLog.error("new_unet", "handleError code: %d, message: %s, receivedBytes: %d url: %s",
                netEC, error, receivedBytes, request.getConfig().getUrlString());
        // The user-facing exception takes eC. netEC only appears in the log line.
        postCallback(new SafeRunnable(this) {
            @Override
            public void execute() {
                HttpException httpException = new HttpException(eC, error, new Throwable());
                callbackFailure(httpException);
            }
        }, true);        
    }

    @Override
    public void handleMetricsCollected() {
        request.fillMetricInfos();
    }

    @Override
    public void handleReadCompleted(ByteBuffer byteBuffer, final int size, int oldPos, int oldLimit, final long receivedBytes) {
        // The native side reports the position and limit it saw when the read began. If either has
        // changed since, the bytes cannot be located, so the request fails with -1001.
        if (byteBuffer.position() != oldPos || byteBuffer.limit() != oldLimit) {
            postCallback(new SafeRunnable(this) {
                @Override
                public void execute() {
                    HttpException httpException = new HttpException(-1001, "ByteBuffer modified externally during read", new Throwable());
                    callbackFailure(httpException);
                }
            }, true);
            return;
        }
        ((Buffer) byteBuffer).position(oldPos + size);
        ((Buffer) byteBuffer).flip();
        // Position goes to oldPos+size and flip makes that the limit. For example, with oldPos 0
        // and size 1000, exactly bytes 0 to 999 are written to the body stream.
        try {
            channel.write(byteBuffer);
        } catch (final Throwable e) {
            e.printStackTrace();
            // A failed write cancels the request and also posts a -1002 failure.
            request.cancel();
            postCallback(new SafeRunnable(this) {
                @Override
                public void execute() {
                    HttpException httpException = new HttpException(-1002, "write to recv channel failed:" + e.getMessage(), new Throwable());
                    callbackFailure(httpException);
                }
            }, true);
            return;
        }

        ((Buffer) byteBuffer).clear();
        // After the buffer is cleared, the next chunk is requested into the shared buffer. The
        // loop runs until handleSucceeded or an error ends it.
        request.readBody(buffer);
    }

    @Override
    public void handleRedirect(final String url, final int statusCode, final String[] headerKeys, final String[] headerValues, final byte[][] headerDirect, final boolean wasCached, final String negotiatedProtocol, final String proxyServer) {
        postCallback(new SafeRunnable(this) {
            @Override
            public void execute() {
                request.response().setContentType(url);
                request.response().setStatusCode(statusCode);
                HeaderUtils.addResponseHeaders(headerKeys, headerValues, headerDirect, request.response(), true);
                request.response().setUrl(negotiatedProtocol);
                request.response().setRequestUrl(proxyServer);
                request.response().setFromCache(wasCached);
                // If the config follows redirects, the redirect is followed without telling the
                // user. Otherwise onRedirect returning true means the user takes over, and the
                // native request is released. Returning false continues with the redirect.
                if (request.getConfig().isFollowRedirect()) {
                    UnetLog.debug("new_unet", "handleRedirect auto follow, no callback, redirectTo: %s, original: %s",
                            url, request.getConfig().getUrlString());
                    request.followDeferredRedirect();
                    return;
                }
                boolean abort = request.getCallback().onRedirect(request, url);
                if (abort) {
                    UnetLog.debug("new_unet", "handleRedirect abort, handleByUser, redirectTo: %s, original: %s",
                            url, request.getConfig().getUrlString());
                    request.releaseNativeRequest(false);
                    return;
                }
                UnetLog.debug("new_unet", "handleRedirect continue, it's not auto follow but user didn't handle redirect, " +
                        "redirectTo: %s, original: %s", url, request.getConfig().getUrlString());
                request.followDeferredRedirect();
            }
        }, false);        
    }

    /**
     * The response fields are filled on the calling thread before the callback is posted, so
     * onResponseStart sees them. body, channel and buffer must be created here, because
     * handleReadCompleted and handleSucceeded use them.
     */
    @Override
    public void handleResponseStarted(final int statusCode, String statusText, String[] headerKeys, String[] headerValues, byte[][] headerDirect, boolean wasCached, final String negotiatedProtocol, final String proxyServer) {

        UnetLog.debug("new_unet", "handleResponseStarted code: %d statusText: %s wasCached: %b negotiatedProtocol: %s, proxy: %s tid: %s",
                statusCode, statusText, wasCached, negotiatedProtocol, proxyServer, Thread.currentThread().getName());

        request.response().setStatusCode(statusCode);
        request.response().setStatusMessage(statusText);
        HeaderUtils.addResponseHeaders(headerKeys, headerValues, headerDirect, request.response(), true);

        request.response().setUrl(negotiatedProtocol);
        request.response().setRequestUrl(proxyServer);
        request.response().setFromCache(wasCached);

        UnetLog.debug("new_unet", "Response Headers: %s", request.response().headers().toString());

        postCallback(new SafeRunnable(this) {
            @Override
            public void execute() {
                request.getCallback().onResponseStart(request, request.response());
            }
        }, false);        

        // 开始读取响应体
        body = new ByteArrayOutputStream();
        channel = Channels.newChannel(body);
        // 32 * 1024 = 32768 bytes is the most a single read chunk can hold.
        buffer = ByteBuffer.allocateDirect(32 * 1024);

        request.readBody(buffer);
    }

    @Override
    public void handleSucceeded(long receivedBytes) {
        UnetLog.debug("new_unet", "handleSucceeded received: %d url: %s", receivedBytes, request.getConfig().getUrlString());

        postCallback(new SafeRunnable(this) {
            @Override
            public void execute() {

                // Copies everything written through the channel so far into the response body.
                byte[] bytes = body.toByteArray();
                ResponseBody2 responseBody = new ResponseBody2(bytes, bytes.length);
                request.response().setBody(responseBody);

                request.notifyInterceptorsFinish();
                request.getCallback().onBodyReceived(request, request.response());
            }
        }, true);
    }

    @Override
    public void handleUploadFailed(Throwable throwable) {
        UnetLog.error("new_unet", "upload failed: %s, detail: %s", request.getConfig().getUrlString(), throwable);
        // Unlike most events, an upload failure is reported directly on the calling thread with
        // code -1003, not posted.
        request.releaseNativeRequest(false);

        // fire an error callback
        HttpException httpException = new HttpException(-1003, "sdk upload error: "  + throwable, throwable);
        callbackFailure(httpException);

    }

}
