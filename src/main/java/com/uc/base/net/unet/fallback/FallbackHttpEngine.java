/*
 * Executes HTTP requests over HttpURLConnection as a RequestFactory producing FallbackHttpRequest
 * objects, with enqueue running each one as a RequestTask on TaskExecutor. A task resolves an
 * optional proxy from the engine's Transport, opens and configures the connection, sends headers
 * and any body, and copies the response headers into the request's HttpResponse. It then either
 * handles a redirect or reads the body and reports through the request's callback on its callback
 * thread. Several request fields hold task state: bytesReceived is the enqueue time, bytesSent the
 * send time, statusCode the redirect count, and the response's contentType the redirect target.
 */
package com.uc.base.net.unet.fallback;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.uc.base.net.unet.ExecMode;
import com.uc.base.net.unet.HttpException;
import com.uc.base.net.unet.HttpHeaders;
import com.uc.base.net.unet.HttpRequest;
import com.uc.base.net.unet.HttpResponse;
import com.uc.base.net.unet.RequestConfig;
import com.uc.base.net.unet.RequestFactory;
import com.uc.base.net.unet.ResponseBody2;
import com.uc.base.net.unet.Transport;
import com.uc.base.net.unet.UnetLog;
import com.uc.base.net.unet.UnetUrl;
import com.uc.base.net.unet.impl.StreamUtils;
import com.uc.base.net.unet.impl.UnetEngineManager;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class FallbackHttpEngine extends RequestFactory {
    /**
     * When true, a POST without a Content-Type header gets that header set explicitly to an empty
     * value.
     */
    public static boolean addContentType = true;
    /**
     * Built once and shared. configConnection installs it only on HTTPS connections whose config
     * isNoCache is true, and only if it initialized.
     */
    private static final FallbackSslSocketFactory trustAllFactory = new FallbackSslSocketFactory();
    // 使用系统默认的主机名校验
    private static final HostnameVerifier allHostsVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    @Override
    public HttpRequest createRequest(RequestConfig config) {
        return new FallbackHttpRequest(config, this);
    }

    /**
     * Only requests from createRequest may be passed in, because of the cast. The time stored here
     * is later subtracted in run to produce the "qt" and "tt" metrics.
     */
    public void enqueue(HttpRequest request) {
        log("enqueue request:" + request.getConfig().toLogString(true) + " " + request);
        final FallbackHttpRequest httpRequest = (FallbackHttpRequest) request;
        httpRequest.setBytesReceived(SystemClock.uptimeMillis());// 用BytesReceived记录排队时间
        TaskExecutor.getInstance().execute(new RequestTask(httpRequest, ExecMode.ASYNC));
    }

    /**
     * Non-positive timeouts fall back to 30 s connect and 60 s read, though the log prints the
     * configured values. Redirect following is turned off on the connection so that handleRedirect
     * alone controls redirects.
     */
    private void configConnection(HttpRequest request, HttpURLConnection conn) throws ProtocolException {
        String method = request.getConfig().getMethod();
        if (!TextUtils.isEmpty(method)) {
            // Upper-casing lets "post" match the "POST" and "PUT" checks below. An empty method
            // leaves HttpURLConnection's default of GET.
            method = method.toUpperCase();
            conn.setRequestMethod(method);
        }
        int connectTimeout = request.getConfig().getConnectTimeout();
        if (connectTimeout > 0) {
            conn.setConnectTimeout(connectTimeout);
        } else {
            conn.setConnectTimeout(30000);
        }
        int readTimeout = request.getConfig().getReadTimeout();
        if (readTimeout > 0) {
            conn.setReadTimeout(readTimeout);
        } else {
            conn.setReadTimeout(60000);
        }
        conn.setInstanceFollowRedirects(false);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        if (request.getConfig().getBodyStream() != null || "POST".equals(method)
                || "PUT".equals(method)) {
            conn.setDoOutput(true);
        }
        // Only when isNoCache is true does the HTTPS connection get this class's verifier and, if
        // it initialized, the shared socket factory.
        if (request.getConfig().isNoCache() && conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
            // 设置自定义的HostnameVerifier
            httpsConnection.setHostnameVerifier(allHostsVerifier);
            FallbackSslSocketFactory factory = trustAllFactory;
            if (factory.isTlsSupported()) {
                // 设置SSL
                httpsConnection.setSSLSocketFactory(factory);
            }
        }

        log("config request, connectTimeout:" + connectTimeout + " readTimeout:" + readTimeout +
                " ignore ssl error:" + request.getConfig().isNoCache() + " request:" + request +
                " method:" + method);
    }


    /**
     * Returns true when the request is canceled, so run stops. It is checked after opening, after
     * the status code and after getting the body stream. onFailure is posted only if the config
     * isEnabled and a callback exists.
     */
    private boolean handleCancel(final HttpRequest request) {
        if (request.isCanceled()) {
            log("request is canceled:" + request);
            if (request.getConfig().isEnabled() && request.getCallback() != null) {
                request.runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        request.getCallback().onFailure(request, HttpException.create("user cancel:" + request.getConfig().getUrlString(), new Throwable()));
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the redirect was consumed, whether the user handled it, it was followed,
     * or it failed for too many hops. Returns false so that run treats this response as final when
     * there is no redirect, no Location, or an unresolvable target. A relative Location is
     * resolved against the request's configured URL.
     */
    private boolean handleRedirect(HttpRequest request, HttpResponse response, RequestTask task) {
        final FallbackHttpRequest httpRequest = (FallbackHttpRequest) request;

        if (!response.isRedirect()) {
            log("handleRedirect , no redirect req:" + httpRequest);
            return false;
        }

        String redirectUrl = response.getHeaderValue("Location");
        log("handleRedirect :" + response.getStatusCode() + " redirectUrl:" + redirectUrl + " req:" + httpRequest);

        if (TextUtils.isEmpty(redirectUrl)) {
            log("handleRedirect ignored, empty redirect url, req:" + httpRequest);
            return false;
        }

        UnetUrl url = UnetUrl.create(redirectUrl);
        UnetUrl encodeUrl = url.encodeSpaces();
        UnetUrl resolvedUrl = encodeUrl.resolve2(httpRequest.getConfig().getUrlString());
        boolean absolute = resolvedUrl.isAbsolute();
        if (!absolute) {
            log("handleRedirect, invalid redirect url, ignore reidrect, req:" + httpRequest);
            return false;
        }

        // url, encodeUrl and resolvedUrl are one object changed in place, so this is the resolved target.
        String formedUrl = url.getUrl();
        log("handleRedirect, redirect url format to:" + formedUrl + " req:" + httpRequest);
        // 执行到这里表示url确定，是一个重定向地址，且合法
        httpRequest.response().setContentType(formedUrl);

        // When isFollowRedirect is false, the callback gets the first chance to take over the
        // redirect. Otherwise the redirect is followed directly.
        boolean autoFollow = httpRequest.getConfig().isFollowRedirect();
        log("handleRedirect auto follow:" + autoFollow + " req:" + httpRequest);
        if (!autoFollow && httpRequest.getCallback() != null) {
            // A true return ends processing here. The callback then owns the redirect, and no body
            // is read or reported by this task.
            boolean handleByUser = httpRequest.getCallback().onRedirect(httpRequest, formedUrl);
            log("handleRedirect handleByUser, ignore next process, req:" + httpRequest);
            //如果返回true，则交给callback方自己处理
            if (handleByUser) {
                return true;
            }
        }

        doRedirect(httpRequest, task);

        return true;

    }

    /**
     * The request's statusCode acts as the redirect counter. At 5 or more the request fails with
     * -310 instead of following the redirect.
     */
    private void doRedirect(final FallbackHttpRequest request, RequestTask task) {
        if (request.getStatusCode() >= 5) {
            log("doRedirect, too many redirect, callback failure, req:" + request);
            final String redirectUrl = request.response().getContentType();
            final String msg = "Too may redirect for:" + request.getConfig().getUrlString() + " redirect to:" + redirectUrl;
            final HttpException error = new HttpException(-310, msg, new Throwable());
            request.response().setError(error);
            if (request.getCallback() != null) {
                request.runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        request.getCallback().onFailure(request, error);
                    }
                });
            }
            return;
        }

        log("doRedirect, redirect now");
        request.setStatusCode(request.getStatusCode() + 1);//每执行一次重定向，外层计数器+1
        // The copy runs synchronously on the current thread, reusing the same request, mode and
        // response. Each followed redirect therefore nests one more run call.
        new RequestTask(task).run();
    }

    /**
     * At most one of downloadFile, bodyBytes and bodyStream may be set. Two or more throw
     * IllegalArgumentException, which run catches and reports as a failure. Zero-length bodyBytes
     * sends nothing, and downloadFile is read here as an upload source.
     */
    private void uploadIfNeeded(HttpRequest request, HttpURLConnection conn) throws IOException {
        int config = 0;
        if (request.getConfig().getDownloadFile() != null) {
            config += 1;
        }
        if (request.getConfig().getBodyBytes() != null) {
            config += 1;
        }
        if (request.getConfig().getBodyStream() != null) {
            config += 1;
        }

        if (config > 1) {
            throw new IllegalArgumentException("FallbackHttpEngine only support 1 upload type, current:" + config + " ,check your upload api call");
        }

        InputStream stream = null;

        if (request.getConfig().getBodyStream() != null) {
            stream = request.getConfig().getBodyStream();
        } else if (request.getConfig().getBodyBytes() != null && request.getConfig().getBodyBytes().length > 0) {
            stream = new ByteArrayInputStream(request.getConfig().getBodyBytes());
        } else if (request.getConfig().getDownloadFile() != null) {
            stream = new FileInputStream(request.getConfig().getDownloadFile());
        }

        if (stream != null) {
            log("do upload for request:" + request.getConfig().getUrlString());
            StreamUtils.copyStream(stream, conn.getOutputStream(), true);
        }

    }

    /**
     * Only a case-insensitive "gzip" Content-Encoding is unwrapped. A null stream, such as a
     * missing error stream, passes straight through.
     */
    private InputStream wrapGzip(HttpRequest request, HttpResponse response, InputStream stream) {
        if (stream == null) {
            return stream;
        }
        String encoding = response.getHeaderValue("Content-Encoding");
        if ("gzip".equalsIgnoreCase(encoding)) {
            log("received gzip encoding type, wrap to gzip stream, and remove content_lengthand content encoding for req:" + request);
            try {
                // GZIPInputStream reads the gzip header in its constructor. An empty or non-gzip
                // body fails here, and the raw stream is returned with the headers left unchanged.
                InputStream gzipStream = new GZIPInputStream(stream);
                response.headers().remove("Content-Encoding"); //移除gzip 这个编码，避免上层重复解压
                response.headers().add("Content-Length", "-1", true);//解压后的长度未知，需要 -1 表示
                return gzipStream;
            } catch (Exception exp) {
                logError("wrap to gzip stream failed, " + exp + " req:" + request);
                exp.printStackTrace();
                return stream;
            }
        } else {
            return stream;
        }
    }

    private static void log(String message) {
        UnetLog.debug("FallbackHttpEngine", message);
    }

    private static void logError(String message) {
        UnetLog.error("FallbackHttpEngine", message);
    }

    /**
     * Context handed to Transport.start with the original URL and method. run reads its proxy and
     * proxy key only when start answers Sync.
     */
    private static class ProxyInfo implements Transport.Context2 {
        private String url;
        private String method;
        private Proxy proxy;
        private String proxyKey = "";

        ProxyInfo(String url, String method) {
            this.url = url;
            this.method = method;
        }

        public Proxy getProxy() {
            return proxy;
        }

        public String getProxyKey() {
            return proxyKey;
        }
    }

    /**
     * One attempt at a request. A redirect creates a copy through the second constructor that
     * shares the request, mode and response and is marked redirected.
     */
    class RequestTask implements Runnable {

        private ExecMode mode;
        private HttpResponse response;
        private FallbackHttpRequest request;
        private boolean redirected;

        private void notifyResponseStart() {
            request.getCallback().onResponseStart(request, response);
        }

        RequestTask(FallbackHttpRequest request, ExecMode mode) {
            this.request = request;
            this.mode = mode;
        }

        RequestTask(RequestTask originTask) {
            this.request = originTask.request;
            this.mode = originTask.mode;
            this.response = originTask.response;
            this.redirected = true;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            try {
                long t = SystemClock.uptimeMillis();

                this.request.setBytesSent(t);//记录发送时间，用来计算链接耗时
                // Queue time is recorded only for the first async attempt. For example, enqueued
                // at 1000 and started at 1040 gives qt=40.
                if (mode == ExecMode.ASYNC && !redirected) {
                    long queueTime = t - this.request.getBytesReceived();
                    log("queueTime req:" + request);
                    request.metric().put("qt", String.valueOf(queueTime));
                }

                String url;
                if (redirected) {
                    url = request.response().getContentType();// 重定向（或者跳转）时，需要用重定向地址
                } else {
                    url = request.getConfig().getUrlString();
                }
                URL u = new URL(url);
                Transport transport = UnetEngineManager.getInstance().getEngineConfig();
                Proxy proxy = null;
                String proxyKey = "";
                if (transport != null) {
                    ProxyInfo context = new ProxyInfo(request.getConfig().getUrlString(), request.getConfig().getMethod());
                    Transport.ExecutionMode executionMode = transport.start(context);
                    // Any other execution mode leaves proxy null, so the connection is opened
                    // directly.
                    if (executionMode == Transport.ExecutionMode.Sync) {
                        proxy = context.getProxy();
                        proxyKey = context.getProxyKey();
                    }
                }
                log("begin request:" + url + " is redirect:" + redirected + " req:" + request + " proxy:" + proxy);
                final HttpURLConnection conn = (HttpURLConnection) (proxy != null ? u.openConnection(proxy) : u.openConnection());
                // openConnection does not connect yet, so a cancel here costs no network traffic.
                if (handleCancel(this.request)) {
                    return;
                }
                configConnection(this.request, conn);
                HttpHeaders headers = this.request.getConfig().getHeaders();
                if (headers != null) {
                    headers.forEach(new HttpHeaders.HeaderVisitor() {
                        @Override
                        public void header(String key, String value) {
                            conn.setRequestProperty(key, value);
                        }
                    });
                }
                // find is called on getHeaders() without the null check used above. A resulting
                // exception is only printed, and the request goes on without the empty
                // Content-Type.
                try {
                    // POST 请求未指定 Content-Type 时显式设为空
                    if (addContentType && "POST".equalsIgnoreCase(request.getConfig().getMethod())
                            && request.getConfig().getHeaders().find("Content-Type") == null) {
                        conn.setRequestProperty("Content-Type", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                uploadIfNeeded(this.request, conn);

                // The first attempt takes the request's response and sets its mode. Redirect
                // copies already carry that response.
                if (response == null) {
                    response = request.response();
                    response.setMode(mode);
                } else {
                    log("redirect mode, use origin response object");
                }

                // getResponseCode sends the request and waits for the status. "ct" therefore spans
                // URL parsing, proxy lookup, upload and the wait, measured from the bytesSent
                // stamp.
                final int statusCode = conn.getResponseCode();
                long connect = SystemClock.uptimeMillis() - this.request.getBytesSent();
                request.metric().put("ct", String.valueOf(connect));

                if (handleCancel(this.request)) {
                    return;
                }

                response.setStatusCode(statusCode);
                // Receives proxyKey, which is empty when no proxy was chosen.
                response.setRequestUrl(proxyKey);

                log("server response:" + statusCode + " req:" + request);

                // Clearing the headers keeps a previous redirect's headers from mixing in. Only
                // the first value of each header is kept, and the null-named entry,
                // HttpURLConnection's status line, is skipped.
                response.headers().clear();
                Map<String, List<String>> map = conn.getHeaderFields();
                if (map != null) {
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        String name = entry.getKey();
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        } else {
                            String value;
                            if (entry.getValue() != null && entry.getValue().size() > 0) {
                                value = entry.getValue().get(0);
                            } else {
                                value = "";
                            }
                            response.addHeader(name, value);
                            log("response header, " + name + ":" + value + " req:" + request);
                        }
                    }
                }

                if (handleRedirect(this.request, response, this)) {
                    // The redirect response's body is never read; the connection is dropped before
                    // the next attempt or the user's handling.
                    conn.disconnect();
                    return;
                }

                try {
                    inputStream = conn.getInputStream();
                } catch (IOException e) {
                    log("getInputStream exp, try getErrorStream, exp:" + e);
                    e.printStackTrace();
                    inputStream = conn.getErrorStream();
                }

                if (handleCancel(this.request)) {
                    return;
                }

                inputStream = wrapGzip(this.request, response, inputStream);

                if (request.getCallback() != null) {
                    log("notify response start req:" + request);
                    this.request.runOnCallbackThread(this::notifyResponseStart);
                }

                // Async mode reads the whole body into memory, and finally closes the stream. Sync
                // mode passes the live stream on unclosed, leaving closing to whoever reads the
                // body.
                if (mode == ExecMode.ASYNC) {
                    log("async mode, read to bodys req:" + request);
                    long startTime = SystemClock.uptimeMillis();
                    byte[] bytes = StreamUtils.readAll(inputStream);
                    response.setBody(new ResponseBody2(bytes, bytes != null ? bytes.length : 0));
                    long endTime = SystemClock.uptimeMillis();
                    long cost = endTime - startTime;
                    log("async mode, body read compelte cost:" + cost + " req:" + request);
                } else {
                    log("sync mode, just set bodyStream and do nothing req:" + request);
                    response.setBody(new ResponseBody2(inputStream));
                }

                if (request.getCallback() != null) {
                    // "tt" is measured from the timestamp that enqueue stores in bytesReceived.
                    long bodyFinished = SystemClock.uptimeMillis() - this.request.getBytesReceived();//接收结束，可以理解为整个请求的耗时
                    log("notify body received req:" + request + " total time:" + bodyFinished);
                    request.metric().put("tt", String.valueOf(bodyFinished));
                    request.runOnCallbackThread(new Runnable() {
                        @Override
                        public void run() {
                            RequestTask.this.request.getCallback().onBodyReceived(RequestTask.this.request, response);
                        }
                    });
                }
            } catch (final Throwable throwable) {
                log("exception occurred, " + throwable + " req:" + request);
                throwable.printStackTrace();
                final HttpException error = ErrorConverter.toNetError(throwable);
                if (response == null) {
                    response = this.request.response();
                }
                response.setError(error);
                if (request.getCallback() != null) {
                    request.runOnCallbackThread(new Runnable() {
                        @Override
                        public void run() {
                            RequestTask.this.request.getCallback().onFailure(RequestTask.this.request, error);
                        }
                    });
                }
            } finally {
                // In async mode the stream is closed on every exit path, including cancel and
                // failure.
                if (mode == ExecMode.ASYNC) {
                    log("async mode, close bodyStream then finished req:" + request + " handler:" + hashCode());
                    StreamUtils.closeQuietly(inputStream);
                }
            }
        }

    }
}
