/*
 * HTTP request of the network engine. Setters return the same Request so calls can be chained. A
 * request then runs either blocking with start(), or asynchronously with start(callback) or
 * start(executor, callback). Callback reports the response start, redirects, success or failure,
 * each with the Request and its Response.
 */
package com.alibaba.mbg.unet;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * The older request API, created by {@link UnetManager#createRequest(String)}.
 */
@Api
public interface Request {

    /**
     * Events of an asynchronous start.
     */
    interface Callback {
        void onResponseStarted(Request request, Response response);

        void onRedirectReceived(Request request, Response response, String newLocationUrl);

        void onSucceeded(Request request, Response response);

        void onFailed(Request request, Response response, RequestException error);
    }

    Request addHeader(String key, String value);

    void cancel();

    Request disableCache();

    void followRedirect();

    String getHost();

    String getHttpMethod();

    String getURL();

    boolean isDone();

    boolean isForceMissile();

    void readNew(ByteBuffer buffer);

    void setAutoFollowRedirect(boolean canFollowRedirect);

    Request setConnectTimeout(int connectTimeoutMillis);

    void setCookieEnable(boolean cookieEnable);

    Request setForceMissile();

    Request setHttpMethod(String httpMethod);

    Request setLoadFlagExt(int loadFlagExt);

    Request setLogTag(String tag);

    Request setRequestTimeout(int millis);

    /**
     * The upload body can come from three sources: a stream of the stated length, a file path or a
     * byte array.
     */
    Request setUploadDataProvider(InputStream inputStream, long length);

    Request setUploadDataProvider(String filePath);

    Request setUploadDataProvider(byte[] bytes);

    /**
     * Runs the request on this thread; null when it failed or was cancelled.
     */
    Response start() throws RequestException;

    void start(Callback callback);

    void start(Executor executor, Callback callback);
}
