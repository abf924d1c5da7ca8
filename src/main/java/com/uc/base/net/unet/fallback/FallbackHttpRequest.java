/*
 * Queues itself on its FallbackHttpEngine when execute is called and returns immediately, without
 * waiting for the transfer. Package-private setters record byte counts and status, and the getters
 * expose them to callers. The status code stays 0 until it is set. response() returns the same
 * HttpResponse instance that was created with the request.
 */
package com.uc.base.net.unet.fallback;

import com.uc.base.net.unet.HttpRequest;
import com.uc.base.net.unet.HttpResponse;
import com.uc.base.net.unet.RequestConfig;

public class FallbackHttpRequest extends HttpRequest {

    private FallbackHttpEngine controller;
    private HttpResponse response = new HttpResponse();
    private long bytesSent;
    private int statusCode = 0;
    private long bytesReceived;

    public FallbackHttpRequest(RequestConfig config, FallbackHttpEngine controller) {
        super(config);
        this.controller = controller;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public HttpResponse response() {
        return response;
    }

    @Override
    public HttpRequest execute() {
        // Returning this lets the caller chain calls and read response() later on the same request
        // object.
        controller.enqueue(this);
        return this;
    }

    void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
