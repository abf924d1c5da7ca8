// Stand-in for the Hippy JS engine: one HTTP request of a JS fetch call.
package com.tencent.mtt.hippy.adapter.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HippyHttpRequest {

    private final String url;
    private final String method;
    private final String body;
    private final Map<String, Object> headers = new LinkedHashMap<>();
    /**
     * Both timeouts are fixed at 3000 ms in this stub, with no setter, while Hippy's request class
     * lets the caller set them.
     */
    private final int connectTimeout = 3000;
    private final int readTimeout = 3000;
    private String proxyHostName;
    private int proxyPort;

    /** Header values are a String or a List of Strings. */
    public HippyHttpRequest(String url, String method, Map<String, Object> headers, String body) {
        this.url = url;
        this.method = method == null ? "GET" : method;
        this.body = body;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getProxyHostName() {
        return proxyHostName;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxy(String hostName, int port) {
        this.proxyHostName = hostName;
        this.proxyPort = port;
    }
}
