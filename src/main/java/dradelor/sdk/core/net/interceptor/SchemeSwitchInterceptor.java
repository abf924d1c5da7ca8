/*
 * Falls back from https to http for hosts whose TLS connection fails, but only when the platform
 * permits cleartext. A host that fails once with an SSLException is stored in forcedHttpHosts, and
 * every later request to it through this instance goes out as http from the start. It works as the
 * counterpart of CleartextInterceptor, which upgrades in the opposite case.
 */
package dradelor.sdk.core.net.interceptor;

import tracking.DynamicSchemeEvent;

import com.talterio.toolkit.utils.log.L;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class SchemeSwitchInterceptor extends LoggerInterceptor {
    /**
     * Holds the hosts switched to http for the life of this instance; entries are never removed.
     */
    private final Map<String, Boolean> forcedHttpHosts = new ConcurrentHashMap<>(5);

    private Request toHttpRequest(Request request) {
        if (!request.isHttps()) {
            return request;
        }

        Request.Builder builder = request.newBuilder();
        HttpUrl httpUrl = request.url().newBuilder().scheme("http").build();
        return builder.url(httpUrl).build();
    }

    private Response proceedWithScheme(Chain chain, Request request) throws IOException {
        try {
            if (forcedHttpHosts.containsKey(request.url().host())) {
                request = toHttpRequest(request);
            }

            return chain.proceed(request);
        } catch (IOException e) {
            // Only an SSLException triggers the fallback, and only when
            // CleartextInterceptor.cleartextPermitted is true; other errors are rethrown
            // unchanged.
            if (canUseHttp() && isSslError(e)) {
                mLogger.w("okhttp_.scheme_switch", "force change scheme");
                forcedHttpHosts.put(request.url().host(), true);
                new DynamicSchemeEvent()
                        .withUrl(request.url().toString())
                        .withMessage(e.toString())
                        .uploadDefault();

                // The retry goes through this same method, and toHttpRequest returns a request
                // that is already on http unchanged.
                return proceedWithScheme(chain, toHttpRequest(request));
            } else {
                throw e;
            }
        }
    }

    private boolean canUseHttp() {
        if (!CleartextInterceptor.cleartextPermitted) {
            L.logI("not support http");
        }

        return CleartextInterceptor.cleartextPermitted;
    }

    private boolean isSslError(IOException e) {
        return e instanceof SSLException;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithScheme(chain, chain.request());
    }
}
