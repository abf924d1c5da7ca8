/*
 * Adapts the deprecated Request interface onto an HttpRequest.Builder. Setters only record options
 * on the builder, and a start method builds the engine request from it and runs it. start() runs
 * synchronously and returns a ResponseImpl only when the engine reports no error. start(Callback)
 * runs asynchronously with this object registered as the engine's ResponseCallback, and it
 * forwards engine events to the caller's Callback through a main-looper Handler. Calling cancel()
 * before start turns either start into a no-op, and an upload file that could not be opened is
 * reported instead of sending.
 */
package com.alibaba.mbg.unet.internal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mbg.unet.Request;
import com.alibaba.mbg.unet.RequestException;
import com.alibaba.mbg.unet.Response;
import com.uc.base.net.unet.HttpException;
import com.uc.base.net.unet.HttpRequest;
import com.uc.base.net.unet.HttpResponse;
import com.uc.base.net.unet.ResponseCallback;
import com.uc.base.net.unet.impl.UnetHttpRequest;
import com.uc.base.net.unet.impl.UnetHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

@Deprecated
public class RequestImpl implements Request, ResponseCallback {

    /**
     * Holds every request option; each setter writes here, and both start methods build the engine
     * request from it with build2().
     */
    private HttpRequest.Builder mBuilder;
    /**
     * Set by cancel() and checked at the top of both start methods, so a cancel before start keeps
     * the request from ever being built.
     */
    private boolean mIsCanceled;
    private boolean mIsDone;
    private boolean mFollowRedirect;
    private Callback mCallback;
    /**
     * Passed with every Callback event. The async path assigns it right after execute(), and the
     * sync path assigns it only when the engine reports success.
     */
    private ResponseImpl mResponseImpl;
    private UnetHttpRequest mRequest;
    private UnetHttpResponse mResponse;
    /** The upload file that could not be opened; start() then fails with it. */
    private FileNotFoundException mUploadError;

    public RequestImpl(String url) {
        mBuilder = new HttpRequest.Builder();
        mBuilder.setUrl(url);
    }

    @Override
    public Request addHeader(String key, String value) {
        mBuilder.addHeader(key, value);
        return this;
    }

    @Override
    public void cancel() {
        // The flag is set even when no engine request exists yet, so a later start returns early.
        // Once a request has started, the engine request is canceled as well.
        mIsCanceled = true;
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    @Override
    public Request disableCache() {
        mBuilder.setNoCache(false);
        return this;
    }

    @Override
    public void followRedirect() {
        mFollowRedirect = true;
    }

    @Override
    public String getHost() {
        try {
            // Parses the stored URL string. A malformed URL is logged and gives an empty host
            // instead of throwing.
            return (new URL(mBuilder.getUrlString())).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getHttpMethod() {
        return mBuilder.getMethod();
    }

    @Override
    public String getURL() {
        return mBuilder.getUrlString();
    }

    @Override
    public boolean isDone() {
        return mIsDone;
    }

    @Override
    public boolean isForceMissile() {
        return false;
    }

    @Override
    public void onBodyReceived(HttpRequest httpRequest, HttpResponse httpResponse) {
        mIsDone = true;
        // mCallback is set in start(Executor, Callback), which is the only method here that
        // registers this object as the engine callback.
        mCallback.onSucceeded(this, mResponseImpl);
    }

    @Override
    public void onCancel(HttpRequest httpRequest) {
        mIsDone = true;
    }

    @Override
    public void onFailure(HttpRequest httpRequest, HttpException e) {
        mIsDone = true;
        // The engine exception is rewrapped as an SdkException that keeps its message, cause and
        // error code.
        mCallback.onFailed(this, mResponseImpl, new SdkException(e.getMessage(), e.getCause(), e.getErrorCode()));
    }

    @Override
    public boolean onRedirect(HttpRequest httpRequest, String url) {
        mCallback.onRedirectReceived(this, mResponseImpl, url);
        // Every redirect is reported to the callback. The method returns true unless
        // followRedirect() was called.
        return !mFollowRedirect;
    }

    @Override
    public void onResponseStart(HttpRequest httpRequest, HttpResponse httpResponse) {
        mCallback.onResponseStarted(this, mResponseImpl);
    }

    @Override
    public void readNew(ByteBuffer byteBuffer) {
        throw new RuntimeException("do not use this api");
    }

    @Override
    public void setAutoFollowRedirect(boolean canFollowRedirect) {
        mBuilder.setFollowRedirect(canFollowRedirect);
    }

    @Override
    public Request setConnectTimeout(int connectTimeoutMills) {
        mBuilder.setConnectTimeout(connectTimeoutMills);
        return this;
    }

    @Override
    public void setCookieEnable(boolean cookieEnable) {
        mBuilder.setCookieEnabled(cookieEnable);
    }

    @Override
    public Request setForceMissile() {
        return this;
    }

    @Override
    public Request setHttpMethod(String httpMethod) {
        mBuilder.setMethod(httpMethod);
        return this;
    }

    @Override
    public Request setLoadFlagExt(int loadFlagExt) {
        // Maps five single bits of loadFlagExt to five builder flags. For example, 0x600000 has
        // bits 0x400000 and 0x200000 set, so flags one and two become true and the other three
        // false.
        mBuilder.setLoadFlagOne((loadFlagExt & 0x400000) == 0x400000);
        mBuilder.setLoadFlagTwo((loadFlagExt & 0x200000) == 0x200000);
        mBuilder.setLoadFlagThree((loadFlagExt & 0x100000) == 0x100000);
        mBuilder.setLoadFlagFour((loadFlagExt & 0x1000000) == 0x1000000);
        mBuilder.setLoadFlagFive((loadFlagExt & 0x800000) == 0x800000);
        return this;
    }

    @Override
    public Request setLogTag(String tag) {
        mBuilder.setLogTag(tag);
        return this;
    }

    @Override
    public Request setRequestTimeout(int millis) {
        mBuilder.setConnectTimeout(millis);
        return this;
    }

    @Override
    public Request setUploadDataProvider(InputStream inputStream, long length) {
        mBuilder.setBodyStream(inputStream, length);
        return this;
    }

    @Override
    public Request setUploadDataProvider(String url) {
        // A missing file fails the request when it starts.
        try {
            mBuilder.setBody(new FileInputStream(new File(url)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The stored error is checked by both start methods before any engine request is
            // built.
            mUploadError = e;
        }
        return this;
    }

    @Override
    public Request setUploadDataProvider(byte[] bytes) {
        mBuilder.setBodyBytes(bytes);
        return this;
    }

    @Override
    public Response start() throws RequestException {
        // Returns null without building anything when canceled. Null is also returned when the
        // engine error is not HttpException.OK, so a null result covers both cases.
        if (mIsCanceled) return null;
        if (mUploadError != null) throw uploadFailure();
        mRequest = (UnetHttpRequest) mBuilder.build2();
        // Runs the built request synchronously and keeps the engine response for the error check
        // below.
        mResponse = (UnetHttpResponse) mRequest.executeSync();
        if (mResponse.error() != HttpException.OK) return null;
        mResponseImpl = new ResponseImpl(mRequest, mResponse);
        return mResponseImpl;
    }

    /** Fails with -6, the net error code of a missing file (HttpException uses the same codes). */
    private SdkException uploadFailure() {
        return new SdkException(mUploadError.getMessage(), mUploadError, -6);
    }

    @Override
    public void start(Callback callback) {
        // Delegates with a null executor.
        start(null, callback);
    }

    @Override
    public void start(Executor executor, Callback callback) {
        if (mIsCanceled) return;
        if (mUploadError != null) {
            // The async path reports the upload error through the callback with a null response
            // instead of throwing, and it never registers the callback with the engine.
            callback.onFailed(this, null, uploadFailure());
            return;
        }
        mCallback = callback;
        // Engine callbacks are delivered through a Handler bound to the main looper, whatever
        // thread calls start.
        mBuilder.setHandler(new Handler(Looper.getMainLooper()));
        mBuilder.callback(this);
        mRequest = (UnetHttpRequest) mBuilder.build2();
        mRequest.execute();
        // Wraps the engine's response object so that the forwarded callbacks can pass it on.
        mResponseImpl = new ResponseImpl(mRequest, (UnetHttpResponse) mRequest.response());
    }
}
