/*
 * Mutable holder for a request id; withRequestId returns the same tag for chaining.
 */
package app.tag;

/**
 * 请求 Tag
 */
public final class RequestTag {

    private long requestId;

    public long getRequestId() {
        return requestId;
    }

    public RequestTag withRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }
}
