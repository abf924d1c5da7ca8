/*
 * Drives one HTTP request through a native handle. execute() or executeSync() creates the
 * UNetRequestJni with a response handler and posts doRequest through UnetManager.runWhenReady onto
 * the callback executor, where the native request is created, configured from RequestConfig and
 * started. The lock object guards nativeRequest and nativeRequestPtr, so reads, metrics, redirects
 * and release never use a destroyed handle; a null nativeRequest means not yet enqueued or already
 * released. cancel() and releaseNativeRequest() tear the handle down, and executeSync() blocks on
 * a SyncCallback until the response arrives.
 */
package com.uc.base.net.unet.impl;

import android.text.TextUtils;

import com.alibaba.mbg.unet.internal.UNetRequestJni;
import com.alibaba.mbg.unet.internal.UNetRequestStatJni;
import com.uc.base.net.unet.ExecMode;
import com.uc.base.net.unet.HttpException;
import com.uc.base.net.unet.HttpMetrics;
import com.uc.base.net.unet.HttpRequest;
import com.uc.base.net.unet.HttpResponse;
import com.uc.base.net.unet.RequestConfig;
import com.uc.base.net.unet.UnetLog;

import java.nio.ByteBuffer;
import java.util.Map;

public class UnetHttpRequest extends HttpRequest {
    /**
     * Guards the native handle; it is separate from the instance monitor taken by cancel(),
     * execute() and executeSync().
     */
    private final Object lock = new Object();
    /**
     * Set at enqueue and cleared by releaseNativeRequest(); non-null means the request is live,
     * which also makes a second enqueue throw.
     */
    private volatile UNetRequestJni nativeRequest;
    private final UnetHttpResponse unetResponse;
    private final UnetContext context;
    /**
     * Zero until doRequest() creates the native request, and reset to zero after a prefetch so
     * release skips nativeDestroy.
     */
    private long nativeRequestPtr = 0;

    private UploadDataStreamAdapter uploadTask;
    /**
     * The handler created at enqueue; it is set before nativeRequest so configureUpload() can hand
     * it to the upload adapter.
     */
    private RequestMetrics requestDelegate;

    public UnetHttpRequest(RequestConfig config, UnetContext context) {
        super(config);
        this.context = context;
        this.unetResponse = new UnetHttpResponse();
    }

    /**
     * Runs on the callback executor after cancel(); the config's enabled flag is passed through as
     * the cancel argument of nativeDestroy.
     */
    private void releaseIfCancelled() {
        releaseNativeRequest(getConfig().isEnabled());
    }

    private void addHeader(String name, String value) {
        UnetLog.debug("new_unet", "doReqeust header [%s : %s]", name, value);
        UNetRequestJni.nativeAddRequestHeader(nativeRequestPtr, name, value);
    }

    /**
     * Reached through readBody(); holding the lock keeps the pointer from being destroyed
     * mid-read, and native code fills the buffer between its position and limit.
     */
    private void readData(ByteBuffer buffer) {
        synchronized (lock) {
            if (nativeRequest == null) {
                UnetLog.error("new_unet", "doRead no request jni");
                return;
            }
            UNetRequestJni.nativeReadData(nativeRequestPtr, buffer, buffer.position(), buffer.limit());
        }
    }

    private void doAsyncRequest() {
        doRequest(false);
    }

    /**
     * Starts the request the same way as the async path; the blocking for a sync call lives in
     * SyncCallback.
     */
    private void doSyncRequest() {
        doRequest(false);
    }

    /**
     * Two hops: runWhenReady queues until the engine is initialized and then posts to the engine
     * host, and that task hands the runnable to the callback executor, where the work actually
     * runs.
     */
    private void runOnNetworkThread(Runnable runnable) {
        UnetManager.getInstance().runWhenReady(() -> runOnCallbackExecutor(runnable));
    }

    /**
     * Only called from doRequest() while holding lock and after nativeRequestPtr is assigned,
     * since every native setter here needs that pointer.
     */
    private void configureRequest() {
        final int connectTimeout = getConfig().getConnectTimeout();
        final int readTimeout = getConfig().getReadTimeout();
        UnetLog.debug("new_unet", "configRequest connect timeout: %d read_timeout: %d", connectTimeout, readTimeout);
        UNetRequestJni.nativeSetTimeout(nativeRequestPtr, connectTimeout, readTimeout);

        // Form fields with an empty name are skipped; the rest go to nativeAddLogScene with their
        // type.
        for (RequestConfig.RequestParam p : getConfig().getFormFields()) {
            if (!TextUtils.isEmpty(p.name)) {
                UNetRequestJni.nativeAddLogScene(nativeRequestPtr, p.name, p.value, p.type);
            }
        }
        UNetRequestJni.nativeSetCookieEnable(nativeRequestPtr, getConfig().isCookieEnabled());

        // Each config flag below switches the native option named by its setter call, for example
        // the gzip flag disables HTTP/2 for this request.
        if (getConfig().isGzipEnabled()) {
            UNetRequestJni.nativeDisableHttp2(nativeRequestPtr);

        }

        getConfig().isCookieEnabled();

        if (getConfig().isNoCache()) {
            UNetRequestJni.nativeSetIgnoreSSLError(nativeRequestPtr, true);
        }

        if (getConfig().isFollowRedirect()) {
            UNetRequestJni.nativeSetDisableContentMismatchCheck(nativeRequestPtr, true);
        }


        if (getConfig().isChunked()) {
            UNetRequestJni.nativeSetDisableMutableReferrerPolicy(nativeRequestPtr, true);
        }

        UNetRequestJni.nativeSetHttpCacheEnable(nativeRequestPtr, getConfig().isAllowProxy());

        if (getConfig().isAllowRetry()) {
            UNetRequestJni.nativeSetDisableProxy(nativeRequestPtr);
        }

        if (!TextUtils.isEmpty(getConfig().getLogTag())) {
            UNetRequestJni.nativeSetLogTag(nativeRequestPtr, getConfig().getLogTag());
        }

        if (!TextUtils.isEmpty(getConfig().getTag())) {
            UNetRequestJni.nativeSetTraceId(nativeRequestPtr, getConfig().getTag());
        }

        String method = getConfig().getMethod();
        if (!TextUtils.isEmpty(method)) {
            UNetRequestJni.nativeSetHttpMethod(nativeRequestPtr, method);
            UnetLog.debug("new_unet", "doRequest method: %s", method);
        }

        // One native call per header, in the map's iteration order.
        getConfig().getHeaders().forEach((name, value) -> addHeader(name, value));

        configureUpload();

        // Only 0 through 19 are sent; -1 or 20 skip the call, extras included. With 5 and extras
        // {a=1, b=2} native code gets 5 and [a, 1, b, 2]; null extras are passed as null.
        if (getConfig().getMaxRedirects() > -1 && getConfig().getMaxRedirects() < 20) {
            String[] extras = null;
            if (getConfig().getExtras() != null) {
                extras = new String[getConfig().getExtras().size() * 2];
                int i = 0;
                for (Map.Entry<String, String> entry : getConfig().getExtras().entrySet()) {
                    extras[i++] = entry.getKey();
                    extras[i++] = entry.getValue();
                }
            }
            UNetRequestJni.nativeSetExtraInfo(nativeRequestPtr, getConfig().getMaxRedirects(),
                    extras);
        }

        // The expected header names go to native code as an array; a null set sends nothing.
        if (getConfig().getExpectedHeaders() != null) {
            String[] headerKeys = getConfig().getExpectedHeaders()
                    .toArray(new String[getConfig().getExpectedHeaders().size()]);
            UNetRequestJni.nativeSetRequestToResponseHeaders(nativeRequestPtr, headerKeys);
        }

        //以下是prefetch相关参数
        UNetRequestJni.nativeSetEnablePrefetch(nativeRequestPtr, getConfig().isDebug());
        // These prefetch setters run on every request, each passing its config value as is, so
        // RequestConfig defaults reach native code.
        UNetRequestJni.nativeSetEnableDeepPrefetch(nativeRequestPtr, getConfig().isLogEnabled());
        UNetRequestJni.nativeSetEnableDeepPrefetchLocationHref(nativeRequestPtr, getConfig().isKeepAlive());
        UNetRequestJni.nativeSetSkipDeepPrefetchResponseHeaderCheck(nativeRequestPtr, getConfig().isFromCache());
        UNetRequestJni.nativeSetDisablePrefetchForceRefresh(nativeRequestPtr, getConfig().isVerbose());
        UNetRequestJni.nativeSetPrefetchTagLimitScript(nativeRequestPtr, getConfig().getRetryCount());
        UNetRequestJni.nativeSetPrefetchTagLimitLink(nativeRequestPtr, getConfig().getRetryDelay());
        UNetRequestJni.nativeSetPrefetchTagLimitImg(nativeRequestPtr, getConfig().getMaxRetries());
        UNetRequestJni.nativeSetEnableCachePrefetchTransientHeaders(nativeRequestPtr, getConfig().isSecure());
        UNetRequestJni.nativeSetDisablePredictor(nativeRequestPtr, getConfig().isReuseConnection());
        UNetRequestJni.nativeSetSkipHttpCacheValidationStaleness(nativeRequestPtr, getConfig().getPriority());

    }

    /**
     * Builds at most one body, preferring bytes, then file, then stream; the adapter gets the
     * delegate and URL and attaches to nativeRequestPtr, so this must run after the native request
     * is created.
     */
    private void configureUpload() {
        checkUploadCount();
        RequestBody body = null;
        if (getConfig().getBodyBytes() != null) {
            body = RequestBodies.fromBytes(getConfig().getBodyBytes());
        } else if (getConfig().getDownloadFile() != null) {
            body = RequestBodies.fromFile(getConfig().getDownloadFile());
        } else if (getConfig().getBodyStream() != null) {
            long contentLength = getConfig().getContentLength();
            body = RequestBodies.fromStream(getConfig().getBodyStream(), contentLength);
        }
        if (body != null) {
            uploadTask = new UploadDataStreamAdapter(body, context.getCallbackExecutor());
            uploadTask.initialize(requestDelegate, getConfig().getUrlString());
            uploadTask.attachToRequest(nativeRequestPtr);
        }
    }

    /**
     * Counts the body sources that are set; body bytes plus a body stream gives 2 and throws. It
     * also runs at enqueue so the mistake surfaces on the caller's thread rather than on the
     * executor.
     */
    private void checkUploadCount() {
        int uploadCount = 0;
        if (getConfig().getDownloadFile() != null) {
            uploadCount++;
        }
        if (getConfig().getBodyBytes() != null) {
            uploadCount++;
        }
        if (getConfig().getBodyStream() != null) {
            uploadCount++;
        }
        if (uploadCount > 1) {
            throw new IllegalArgumentException("support only one upload type, current:"
                    + uploadCount + " ,check your upload api call");
        }
    }

    private void doRequest(boolean prefetch) {
        synchronized (lock) {
            // Covers a release between enqueue and this task running, such as a cancel posted
            // first.
            if (nativeRequest == null) {
                UnetLog.debug("new_unet", "doRequest ignore, canceled:" + isCanceled());
                return;
            }
            UnetLog.debug("new_unet", "UnetHttpRequest doRequest url: %s, isCanceled: %b, tid: %s",
                    getConfig().getUrlString(), isCanceled(), Thread.currentThread().getName());

            // Interceptors hear the start before the native request exists; an exception from one
            // propagates out and the request is not started.
            notifyInterceptorsStart();

            nativeRequestPtr = context.createNativeRequest(nativeRequest, getConfig().getUrlString());

            configureRequest();

            if (prefetch) {
                UNetRequestJni.nativePrefetch(nativeRequestPtr);
                // A prefetch hands the pointer over to native code; zeroing it keeps
                // releaseNativeRequest() from destroying it.
                nativeRequestPtr = 0;
            } else {
                UNetRequestJni.nativeStart(nativeRequestPtr);
            }
        }
    }

    private void runOnCallbackExecutor(Runnable runnable) {
        context.getCallbackExecutor().execute(runnable);
    }

    /**
     * Idempotent: a second call only logs. The listener's onBuilt runs under lock before
     * destruction, nativeDestroy runs only if doRequest() created a pointer, and clearing
     * nativeRequest turns later reads, metric fills and redirects into no-ops.
     */
    void releaseNativeRequest(boolean cancel) {
        synchronized (lock) {
            if (nativeRequest == null) {
                UnetLog.debug("new_unet", "releaseNativeRequest already released url:%s", getConfig().getUrlString());
                return;
            }
            if (listener != null) {
                listener.onBuilt(this);
            }
            UnetLog.debug("new_unet", "releaseNativeRequest url: %s, stack: %s",
                    getConfig().getUrlString(), new Throwable().getStackTrace());
            if (nativeRequestPtr != 0) {
                UNetRequestJni.nativeDestroy(nativeRequestPtr, cancel);
            }
            nativeRequest = null;
        }
    }

    @Override
    public synchronized void cancel() {
        // A repeat cancel returns here, so the release is posted at most once.
        if (isCanceled()) {
            return;
        }
        super.cancel();
        // Not enqueued yet, or already released: only the flag is set, and a later execute() or
        // executeSync() sees it and reports a cancel without starting.
        if (nativeRequest == null) {
            UnetLog.debug("new_unet", "UnetHttpRequest cancel, requestJni is null,"
                            + " request is still waiting init or already canceled, cancel later, url: %s",
                    getConfig().getUrlString());
            return;
        }
        UnetLog.debug("new_unet", "UnetHttpRequest cancel url: %s",
                getConfig() != null ? getConfig().getUrlString() : "empty url");
        // Release goes through the same two hops as the start rather than running inline under the
        // instance monitor.
        runOnNetworkThread(this::releaseIfCancelled);
    }

    @Override
    public synchronized HttpRequest execute() {
        // The async path needs a callback; this throws before any state changes.
        if (getCallback() == null) {
            throw new IllegalArgumentException("enqueue with null callback");
        }
        unetResponse.setMode(ExecMode.ASYNC);
        this.setMode(ExecMode.ASYNC);
        // A request cancelled before enqueue completes with a User canceled error; onCancel is
        // delivered via runOnCallbackThread only when the config's enabled flag is set, and any
        // exception from it is printed and swallowed.
        if (isCanceled()) {
            UnetLog.debug("new_unet", "enqueue user canceled url: %s", getConfig().getUrlString());
            unetResponse.setError(HttpException.create("User canceled", new Throwable()));
            if (getConfig().isEnabled()) {
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getCallback().onCancel(UnetHttpRequest.this);
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
            return this;
        }

        // Enqueuing again while the first native request is live fails.
        if (nativeRequest != null) {
            throw new IllegalStateException("already enqueue:" + getConfig().getUrlString());
        }
        checkUploadCount();
        ResponseEventHandler handler = new ResponseEventHandler(context.getCallbackExecutor(), this);
        // The delegate is set before nativeRequest, so the upload adapter built later in
        // configureUpload() receives this handler.
        requestDelegate = handler;
        nativeRequest = new UNetRequestJni(handler);
        runOnNetworkThread(this::doAsyncRequest);
        return this;
    }

    @Override
    public boolean isCanceled() {
        return super.isCanceled();
    }

    void readBody(ByteBuffer buffer) {
        // A listener returning true from onRequestCheck takes over the read and can run this
        // canceler later; otherwise the data is read at once.
        HttpRequest.Canceler canceler = () -> readData(buffer);

        if (listener != null) {
            if (listener.onRequestCheck(this, canceler)) {
                return;
            }
        }
        canceler.cancel();
    }

    @Override
    public HttpResponse response() {
        return unetResponse;
    }

    public HttpResponse executeSync() {
        final SyncCallback callback;
        // Setup holds the instance monitor, but the wait happens outside it so cancel(),
        // synchronized on the same object, can run while this thread blocks.
        synchronized (this) {
            unetResponse.setMode(ExecMode.SYNC);
            this.setMode(ExecMode.SYNC);
            if (isCanceled()) {
                UnetLog.debug("new_unet", "execute user canceled url: %s", getConfig().getUrlString());
                unetResponse.setError(HttpException.create("User canceled", new Throwable()));
                return unetResponse;
            }

            if (nativeRequest != null) {
                throw new IllegalStateException("already enqueue:"+getConfig().getUrlString());
            }
            callback = new SyncCallback(context.getCallbackExecutor(), this);
            requestDelegate = callback;
            callback.prepare();
            nativeRequest = new UNetRequestJni(callback);
            runOnNetworkThread(this::doSyncRequest);
        }
        UnetLog.debug("new_unet", "HtttRequest execute waitResponse url: %s",
                getConfig().getUrlString());
        // A false result cancels, which releases the native handle; the same response object is
        // returned either way.
        boolean done = callback.waitForResponse();
        if (done == false) {
            cancel();
        }
        UnetLog.debug("new_unet", "HtttRequest execute response returned url: %s",
                getConfig().getUrlString());

        return unetResponse;
    }


    /**
     * Copies native stats into the metric map under short keys (send and receive bytes, remote
     * address and port, then DNS, stream-ready, header-read, total and queue times in
     * milliseconds) and releases the stat object; skipped after release or when native code
     * returns no stats.
     */
    void fillMetricInfos() {
        synchronized (lock) {
            if (nativeRequest == null) {
                UnetLog.debug("UnetHttpRequest", "fillMetricInfosFromUnet alreasdy released");
                return;
            }
            UNetRequestStatJni requestStatJni = UNetRequestJni.nativeGetRequestStat(nativeRequestPtr);

            if (requestStatJni == null) {
                return;
            }
            HttpMetrics metrics = this.metric();

            metrics.put("sbc", Long.toString(requestStatJni.getSendBytes()));
            metrics.put("rbc", Long.toString(requestStatJni.getRecvBytes()));
            metrics.put("ra", requestStatJni.getRemoteIp());
            metrics.put("rp", Integer.toString(requestStatJni.getRemotePort()));
            metrics.put("dpt", Long.toString(requestStatJni.getDnsTimeMS()));
            metrics.put("ct", Long.toString(requestStatJni.getStreamReadyTimeMS()));
            metrics.put("rt", Long.toString(requestStatJni.getReadHeaderTimeMS()));
            metrics.put("tt", Long.toString(requestStatJni.getTotalTimeMS()));
            metrics.put("qt", Long.toString(requestStatJni.getQueueTimeMS()));
            requestStatJni.release();
        }
    }

    /**
     * No-op once released; otherwise asks native code to continue the deferred redirect.
     */
    void followDeferredRedirect() {
        synchronized (lock) {
            if (nativeRequest == null) {
                return;
            }
            UNetRequestJni.nativeFollowDeferredRedirect(nativeRequestPtr);
        }
    }

    RequestMetrics getRequestDelegate() {
        return requestDelegate;
    }

    /**
     * Iterates the host's interceptors in order; an exception from one stops the rest and
     * propagates out of doRequest().
     */
    void notifyInterceptorsStart() {
        for (HttpInterceptor interceptor : context.getHost().getInterceptors()) {
            interceptor.onRequestStarted(this);
        }
    }

    /**
     * Every interceptor gets the same response object this request returns from response().
     */
    void notifyInterceptorsFinish() {
        for (HttpInterceptor interceptor : context.getHost().getInterceptors()) {
            interceptor.onRequestFinished(this, unetResponse);
        }
    }

}
