/*
 * Mutable result that an engine fills on its own thread while callbacks may read it elsewhere.
 * Each field is volatile, so a single set is seen by other threads. The headers object
 * synchronizes itself. error starts as HttpException.OK, so callers tell failure by the error code
 * rather than by null.
 */
package com.uc.base.net.unet;

/**
 * Response of one request. Both engines fill it the same way: contentType holds the redirect
 * target, url the negotiated protocol and requestUrl the proxy used.
 */
public class HttpResponse {
    /**
     * addHeader appends without replacing, so a name sent several times keeps every field, in
     * arrival order.
     */
    private final HttpHeaders headers = new HttpHeaders();
    private volatile int statusCode;
    private volatile String statusMessage;
    private volatile String contentType;
    private volatile String url;
    private volatile String requestUrl;
    private volatile boolean fromCache;
    private volatile ResponseBody2 body;
    /**
     * Stays OK unless an engine calls setError.
     */
    private volatile HttpException error = HttpException.OK;
    private volatile ExecMode mode;

    public HttpHeaders headers() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.add(name, value, false);
    }

    public void addHeader(String name, String value, byte[] raw) {
        // Keeps the raw bytes beside the decoded value. A null value is stored as an empty string.
        headers.addOrReplace(name, value, raw, false);
    }

    public String getHeaderValue(String name) {
        // Returns the first matching field only, compared ignoring case; later repeats are not
        // returned.
        return headers.find(name);
    }

    /**
     * 300, 301, 302, 303, 307 and 308 are redirects; 304 is not.
     */
    public boolean isRedirect() {
        // 304 falls to the default and returns false, as does any status not listed.
        switch (statusCode) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                return true;
            default:
                return false;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public ResponseBody2 responseBody() {
        return body;
    }

    public void setBody(ResponseBody2 body) {
        this.body = body;
    }

    /**
     * {@link HttpException#OK} unless the request failed.
     */
    public HttpException error() {
        return error;
    }

    public void setError(HttpException error) {
        this.error = error;
    }

    public void setMode(ExecMode mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "HttpResponse{" + statusCode + " " + statusMessage + ", mode:" + mode + ", cached:"
                + fromCache + ", proxy:" + requestUrl + ", error:" + error + ", headers:" + headers + "}";
    }
}
