/*
 * Holds a request's settings as a snapshot taken from the builder in the package-private
 * constructor, so headers added to the builder later do not reach a built request. Getters hand
 * the values to the engine side. Several getters return fixed values (0, -1, false, null or an
 * empty list) for options the builder has no field for. The five builder load flags are read back
 * through getters whose names differ from the fields they return. toLogString formats the method
 * and URL, and when verbose also the headers and body kind, for logs.
 */
package com.uc.base.net.unet;

import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The settings of one request, fixed when {@link HttpRequest.Builder#build2()} runs. Options the
 * builder does not offer return the engine defaults.
 */
public class RequestConfig {

    /**
     * A named scene value the native engine logs with the request.
     */
    public static class RequestParam {
        /**
         * Plain public fields with no checks; any of them may be null.
         */
        public String name;
        public String value;
        public String type;
    }

    private final String url;
    private final String method;
    private final HttpHeaders headers;
    private final boolean noCache;
    private final boolean followRedirect;
    private final int connectTimeout;
    private final boolean cookieEnabled;
    private final boolean enablePrefetch;
    private final boolean enableDeepPrefetch;
    private final boolean enableDeepPrefetchLocationHref;
    private final boolean skipDeepPrefetchHeaderCheck;
    private final boolean disablePrefetchForceRefresh;
    private final String logTag;
    private final InputStream bodyStream;
    private final long contentLength;
    private final byte[] bodyBytes;
    private final Handler handler;
    private final ResponseCallback callback;

    /**
     * Copies every builder field at build time. Headers go into a new HttpHeaders, so headers
     * added to the builder afterwards are not seen here. The body array and stream are assigned by
     * reference.
     */
    RequestConfig(HttpRequest.Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = new HttpHeaders();
        builder.headers.forEach((name, value) -> headers.add(name, value, false));
        this.noCache = builder.noCache;
        this.followRedirect = builder.followRedirect;
        this.connectTimeout = builder.connectTimeout;
        this.cookieEnabled = builder.cookieEnabled;
        // The builder's load flags one to five map in order onto the five prefetch fields, which
        // the getters further down return.
        this.enablePrefetch = builder.loadFlagOne;
        this.enableDeepPrefetch = builder.loadFlagTwo;
        this.enableDeepPrefetchLocationHref = builder.loadFlagThree;
        this.skipDeepPrefetchHeaderCheck = builder.loadFlagFour;
        this.disablePrefetchForceRefresh = builder.loadFlagFive;
        this.logTag = builder.logTag;
        this.bodyStream = builder.bodyStream;
        this.contentLength = builder.contentLength;
        this.bodyBytes = builder.bodyBytes;
        this.handler = builder.handler;
        this.callback = builder.callback;
    }

    public String getUrlString() {
        return url;
    }

    /**
     * GET when none was set.
     */
    public String getMethod() {
        return method;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public boolean isNoCache() {
        return noCache;
    }

    public boolean isFollowRedirect() {
        return followRedirect;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 0: the engine's default.
     */
    public int getReadTimeout() {
        // Fixed at 0, so SyncCallback.waitForResponse always adds its 60 000 ms fallback to the
        // connect timeout.
        return 0;
    }

    public boolean isCookieEnabled() {
        return cookieEnabled;
    }

    public String getLogTag() {
        return logTag;
    }

    public InputStream getBodyStream() {
        return bodyStream;
    }

    /**
     * Length of the body stream; -1 when unknown (chunked upload).
     */
    public long getContentLength() {
        return contentLength;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    /**
     * A file to upload; the builder takes files as streams, so this is null.
     */
    public File getDownloadFile() {
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    /**
     * Whether a cancelled request still reports to its callback.
     */
    public boolean isEnabled() {
        return true;
    }

    // The five legacy load flags (Request.setLoadFlagExt) switch the native prefetch options.

    public boolean isDebug() {
        // Returns enablePrefetch, set from loadFlagOne; the four getters after it likewise return
        // load flags two to five, in order.
        return enablePrefetch;
    }

    public boolean isLogEnabled() {
        return enableDeepPrefetch;
    }

    public boolean isKeepAlive() {
        return enableDeepPrefetchLocationHref;
    }

    public boolean isFromCache() {
        return skipDeepPrefetchHeaderCheck;
    }

    public boolean isVerbose() {
        return disablePrefetchForceRefresh;
    }

    // Native options without a builder setter keep their defaults.

    public boolean isGzipEnabled() {
        // The getters in this group return constants and ignore the builder, so changing such an
        // option needs a builder field read here.
        return false;
    }

    public boolean isChunked() {
        return false;
    }

    public boolean isAllowProxy() {
        return false;
    }

    public boolean isAllowRetry() {
        return false;
    }

    public boolean isSecure() {
        return false;
    }

    public boolean isReuseConnection() {
        return false;
    }

    public String getTag() {
        return null;
    }

    public List<RequestParam> getFormFields() {
        // Collections.emptyList is immutable, so a caller that tries to add to it gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * -1: the engine's own redirect limit.
     */
    public int getMaxRedirects() {
        return -1;
    }

    public Map<String, String> getExtras() {
        // Null rather than an empty map, so callers must check before iterating;
        // getExpectedHeaders below does the same.
        return null;
    }

    public Collection<String> getExpectedHeaders() {
        return null;
    }

    public int getRetryCount() {
        return 0;
    }

    public int getRetryDelay() {
        return 0;
    }

    public int getMaxRetries() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    /**
     * Method and URL; verbose adds the headers and the body kind.
     */
    public String toLogString(boolean verbose) {
        StringBuilder sb = new StringBuilder();
        // With method GET and a URL u, the non-verbose form is just "GET u".
        sb.append(method).append(' ').append(url);
        if (verbose) {
            sb.append(" headers:").append(headers);
            // Byte bodies are checked first. A 12-byte body logs " body:12 bytes", while a stream
            // of unknown length logs " body:stream(-1)". With neither set, no body part is
            // written.
            if (bodyBytes != null) {
                sb.append(" body:").append(bodyBytes.length).append(" bytes");
            } else if (bodyStream != null) {
                sb.append(" body:stream(").append(contentLength).append(')');
            }
            sb.append(" followRedirect:").append(followRedirect);
        }
        return sb.toString();
    }
}
