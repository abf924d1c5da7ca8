// Stand-in for the Hippy JS engine: its default HTTP client (HttpURLConnection on a worker thread).
package com.tencent.mtt.hippy.adapter.http;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultHttpAdapter implements HippyHttpAdapter {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public void sendRequest(HippyHttpRequest request, HttpTaskCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                // The response reaches the callback as a map whose body has already been read into
                // a string, unlike Hippy, whose adapter passes on a response object that still
                // holds the open input or error stream.
                callback.onTaskSuccess(request, execute(request));
            } catch (Exception e) {
                callback.onTaskFailed(request, e);
            }
        });
    }

    @Override
    public void destroyIfNeed() {
    }

    /** Called before the connection is made; a subclass may adjust the request here. */
    protected void configUrlConnection(HippyHttpRequest request, URL destinationUrl) {
    }

    protected HttpURLConnection createUrlConnection(HippyHttpRequest request, URL destinationUrl) throws IOException {
        String proxyHost = request.getProxyHostName();
        if (proxyHost != null && !proxyHost.isEmpty() && request.getProxyPort() > 0) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, request.getProxyPort()));
            return (HttpURLConnection) destinationUrl.openConnection(proxy);
        }
        return (HttpURLConnection) destinationUrl.openConnection();
    }

    @SuppressWarnings("unchecked")
    private HippyMap execute(HippyHttpRequest request) throws IOException {
        URL url = new URL(request.getUrl());
        configUrlConnection(request, url);
        HttpURLConnection connection = createUrlConnection(request, url);
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            for (Map.Entry<String, Object> header : request.getHeaders().entrySet()) {
                if (header.getValue() instanceof List) {
                    for (String value : (List<String>) header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                } else {
                    connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
            }
            String body = request.getBody();
            if (body != null && !body.isEmpty()) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            HippyMap response = new HippyMap();
            response.pushInt("statusCode", connection.getResponseCode());
            response.pushString("statusLine", connection.getResponseMessage());
            HippyMap headers = new HippyMap();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() == null) {
                    continue;
                }
                HippyArray values = new HippyArray();
                for (String value : header.getValue()) {
                    values.pushString(value);
                }
                headers.pushArray(header.getKey(), values);
            }
            response.pushMap("respHeaders", headers);
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.pushString("respBody", in == null ? "" : readAll(in));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
