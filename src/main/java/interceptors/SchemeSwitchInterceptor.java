/*
 * Falls back to plain HTTP for hosts whose request fails with an SSLException. The host is
 * remembered, a DynamicSchemeEvent is reported, and the request is retried with the http scheme.
 * Later requests to a remembered host are sent over HTTP from the start, and other exceptions are
 * rethrown unchanged.
 */
package interceptors;

import tracking.DynamicSchemeEvent;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class SchemeSwitchInterceptor extends LoggerInterceptor {

    // Hosts that failed over TLS and are requested over plain HTTP from then on.
    private final Map<String, Boolean> httpHosts = new ConcurrentHashMap<>(5);


    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithScheme(chain, chain.request());
    }

    private Response proceedWithScheme(Chain chain, Request request) throws IOException {
        try {
            // The check uses the host alone, so every path and port on a remembered host is
            // downgraded.
            if (httpHosts.containsKey(request.url().host())) {
                request = toHttp(request);
            }
            return chain.proceed(request);
        } catch (IOException e) {
            if (!isSslFailure(e)) {
                throw e;
            }

            logger.w("okhttp_.scheme_switch", "force change scheme");
            httpHosts.put(request.url().host(), true);
            new DynamicSchemeEvent()
                    .withUrl(request.url().toString())
                    .withMessage(e.toString())
                    .report();
            return proceedWithScheme(chain, toHttp(request));
        }
    }

    private Request toHttp(Request request) {
        if (!request.isHttps()) {
            return request;
        }

        HttpUrl url = request.url().newBuilder().scheme("http").build();
        return request.newBuilder().url(url).build();
    }

    private boolean isSslFailure(IOException ssl) {
        return ssl instanceof SSLException;
    }
}
