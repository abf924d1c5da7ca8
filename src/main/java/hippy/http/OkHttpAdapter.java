/*
 * Hippy HTTP adapter backed by OkHttp. Its client resolves hosts through a smart DNS seeded with a
 * local host-to-IP table from the "dns" config group, passes requests through three interceptors,
 * and can go through an HTTP proxy. sendRequest turns a HippyHttpRequest into an OkHttp Request
 * (URL, headers, body), derives a client with the request's timeouts when they differ from the
 * 3000 ms defaults, and enqueues the call. ResponseCallback turns the OkHttp response into a
 * HippyMap of status, headers and body, stores Set-Cookie values in Hippy's cookie manager, and
 * resolves the promise taken from the callback.
 */
package hippy.http;

import app.config.ConfigManager;
import app.config.DomainGroup;

import tracking.ServerErrorEvent;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.network.CookieManagerAdapter;
import com.tencent.mtt.hippy.modules.nativemodules.network.NetworkModule;

import dradelor.sdk.core.net.NetworkClients;
import dradelor.sdk.core.net.interceptor.DnsSwitchInterceptor;
import dradelor.sdk.core.net.interceptor.SchemeSwitchInterceptor;
import dradelor.sdk.core.net.interceptor.VueDomainReplaceInterceptor;
import dradelor.sdk.core.utils.TagLoggerBuilder;

import io.github.obdania.network.OkHttpFactory;
import io.github.obdania.network.okhttp.compat.CharacterUtils;
import io.github.obdania.network.okhttp.compat.NetworkCompat;
import io.github.obdania.network.okhttp.dns.LocalIpDns;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 包含支持自定义动态dns的网络客户端OkHttp。
 */
public class OkHttpAdapter implements HippyHttpAdapter {

    private final OkHttpClient client;

    public OkHttpAdapter(String proxyHostName, int proxyPort) {
        TagLoggerBuilder tagLogger = TagLoggerBuilder.newBuilder().prefix("[vue] ").build();
        // The DNS table is read only here, so later changes to the "dns" group do not reach this
        // client.
        LocalIpDns dns = buildDns();
        OkHttpFactory.Builder okHttpBuilder = NetworkClients.createOkHttpFactoryBuilder()
                .logger(tagLogger)
                .okBuilder(NetworkClients.createOkHttpBuilder()
                        .connectTimeout(3000, TimeUnit.MILLISECONDS)
                        .readTimeout(3000, TimeUnit.MILLISECONDS)
                        .addInterceptor(new VueDomainReplaceInterceptor())
                        .addInterceptor(new SchemeSwitchInterceptor())
                        .addInterceptor(new DnsSwitchInterceptor())
                        .dns(NetworkClients.createSmartDnsBuilder(tagLogger, dns)
                                .startIndex(NetworkClients.getProviderValue()).build()));
        // The proxy is added only with a non-empty host and a positive port; otherwise the
        // connection is direct.
        if (!TextUtils.isEmpty(proxyHostName) && proxyPort > 0) {
            okHttpBuilder.httpProxy(proxyHostName, proxyPort);
        }
        client = okHttpBuilder.build();
    }

    // builds a local dns from the "dns" domain group of the config
    private LocalIpDns buildDns() {
        LocalIpDns.Builder dnsBuilder = LocalIpDns.newBuilder();
        DomainGroup group = ConfigManager.getInstance().getGroup("dns");
        if (group != null) {
            List<DomainGroup.Domain> domainList = group.getDomains();
            if (domainList != null) {
                for (DomainGroup.Domain d : domainList) {
                    // Each domain's host2 is mapped to its list of IPs, which the local DNS can
                    // answer without a lookup.
                    dnsBuilder.add(d.getHost2(), d.getIps());
                }
            }
        }
        return dnsBuilder.build();
    }

    @Override
    public void sendRequest(HippyHttpRequest request, HttpTaskCallback callback) {
        try {
            OkHttpClient curClient = client;
            Request req = buildRequest(request);
            // 3000 matches the timeouts set in the constructor. For example, connect 3000 and read
            // 10000 differ, so a derived client with both values is used. newBuilder keeps the
            // interceptors, DNS and proxy.
            if (request.getConnectTimeout() != 3000 || request.getReadTimeout() != 3000) {
                curClient = client.newBuilder()
                        .connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                        .build();
            }
            Call call = curClient.newCall(req);
            // The call runs asynchronously; its result arrives only through ResponseCallback.
            call.enqueue(new ResponseCallback(callback));
        } catch (Exception e) {
            // This catches errors from building the request, such as an invalid URL, and the
            // RuntimeException thrown by ResponseCallback for a foreign callback type. Each is
            // reported to Hippy, logged and uploaded.
            callback.onTaskFailed(request, e);
            L.logEF("http exception", e);
            new ServerErrorEvent().withMessage(e.toString()).withUrl(request.getUrl()).uploadDefault();
        }
    }

    private Request buildRequest(HippyHttpRequest request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        applyHeaders(builder, request);
        applyBody(builder, request);
        return builder.build();
    }

    private void applyBody(Request.Builder builder, HippyHttpRequest request) {
        String body = request.getBody();
        // With no body, a method other than GET or HEAD is sent with an empty body; otherwise
        // OkHttp's default GET is kept.
        if (TextUtils.isEmpty(body)) {
            String method = request.getMethod();
            if (!TextUtils.isEmpty(method) && !"GET".equalsIgnoreCase(method)
                    && !"HEAD".equalsIgnoreCase(method)) {
                builder.method(method, NetworkCompat.requestBody()
                        .create("", MediaType.parse(resolveContentType(request))));
            }
            return;
        }

        String contentType = resolveContentType(request);
        RequestBody requestBody = NetworkCompat.requestBody()
                .create(body, MediaType.parse(contentType));
        // With a body, the request's own method is passed through; if OkHttp rejects the method
        // and body pairing, the exception reaches the catch in sendRequest.
        builder.method(request.getMethod(), requestBody);
    }

    private String resolveContentType(HippyHttpRequest request) {
        // The default is application/json when no header name matches Content-Type in any case.
        // For a list value, its first element is used.
        String contentType = "application/json";
        Map<String, Object> headers = request.getHeaders();
        for (String key : headers.keySet()) {
            if ("Content-Type".equalsIgnoreCase(key)) {
                Object o = headers.get(key);
                if (o instanceof List) {
                    contentType = ((List<String>) o).get(0);
                } else {
                    contentType = String.valueOf(o);
                }
                break;
            }
        }
        return contentType;
    }

    private void applyHeaders(Request.Builder builder, HippyHttpRequest request) {
        Map<String, Object> headers = request.getHeaders();
        for (String key : headers.keySet()) {
            Object obj = headers.get(key);
            if (obj instanceof List) {
                // List values go through addHeader so each value is kept, while a single value
                // uses header(), which replaces any earlier value for that name.
                for (String s : (List<String>) obj) {
                    try {
                        builder.addHeader(key, CharacterUtils.toSafeString(s));
                    } catch (Exception e) {
                        // Each failing value is logged and skipped, so one bad header does not
                        // drop the whole request.
                        L.logEF("add header list", e);
                    }
                }
            } else {
                try {
                    builder.header(key, CharacterUtils.toSafeString(String.valueOf(obj)));
                } catch (Exception e) {
                    L.logEF("add header", e);
                }
            }
        }
    }

    @Override
    public void destroyIfNeed() {
    }

    private static final class ResponseCallback implements Callback {

        private final Promise promise;

        public ResponseCallback(HttpTaskCallback callback) {
            // The promise is read at construction, so an unsupported callback type fails before
            // the call is enqueued.
            promise = extractPromise(callback);
        }

        //<editor-fold desc="Response">
        private HippyMap buildResponseHeaders(Response response) {
            HippyMap HippyMap = new HippyMap();
            Headers headers = response.headers();
            boolean hasCookie = false;
            // Each header name becomes an array of its non-empty values.
            for (String key : headers.names()) {
                List<String> values = headers.values(key);
                HippyArray jsonArray = new HippyArray();
                for (String s : values) {
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    jsonArray.pushString(s);
                    if ("Set-Cookie".equalsIgnoreCase(key)) {
                        // The cookie is stored against the URL of the request that produced this
                        // response.
                        CookieManagerAdapter.get().setCookie(response.request().url().toString(), s, null);
                        hasCookie = true;
                    }
                }
                HippyMap.pushArray(key, jsonArray);
            }
            if (hasCookie) {
                // The cookie store is synced once, after all Set-Cookie values are stored, and not
                // once per cookie.
                CookieManagerAdapter.get().syncCookie();
            }
            return HippyMap;
        }

        private Promise extractPromise(HttpTaskCallback callback) {
            if (callback instanceof NetworkModule.HttpTaskCallbackImpl) {
                return ((NetworkModule.HttpTaskCallbackImpl) callback).getPromise();
            } else {
                throw new RuntimeException("can not find network promise");
            }
        }
        //</editor-fold>

        //<editor-fold desc="Callback">
        @Override
        public void onFailure(Call call, IOException e) {
            L.logEF("http failed", e);
            if (promise != null) {
                // The failure resolves the promise rather than rejecting it, so the script side
                // receives the error message string instead of a response map.
                promise.resolve(e.getMessage());
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (promise == null) {
                return;
            }

            HippyMap HippyMap = new HippyMap();
            //status code
            HippyMap.pushInt("statusCode", response.code());
            //status line
            HippyMap.pushString("statusLine", response.message());
            //response headers
            HippyMap headers = buildResponseHeaders(response);
            HippyMap.pushMap("respHeaders", headers);
            //response body
            ResponseBody body = response.body();
            // string() reads the whole body into memory; a null body becomes an empty string.
            HippyMap.pushString("respBody", body == null ? "" : body.string());
            if (L.DEBUG) L.logD("result:" + HippyMap.toJSONObject());
            promise.resolve(HippyMap);
        }
        //</editor-fold>
    }
}
