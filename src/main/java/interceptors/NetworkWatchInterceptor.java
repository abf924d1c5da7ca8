/*
 * Turns non-2xx responses into HttpStatusException and reports failures as a ServerErrorEvent,
 * with the HTTP code and the request id when present. The three exception types matched by
 * DnsSwitchInterceptor.isDnsFailure are rethrown without a report.
 */
package interceptors;

import app.util.LongValueHolder;

import tracking.ServerErrorEvent;

import exceptions.HttpStatusException;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;

import okhttp3.Handshake;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkWatchInterceptor extends LoggerInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Response response = chain.proceed(request);
            if (logger.isDebug()) {
                Handshake handshake = response.handshake();
                if (handshake != null) {
                    logger.d("okhttp_.network.watch", "tls: " + handshake.tlsVersion());
                    logger.d("okhttp_.network.watch", "cip: " + handshake.cipherSuite());
                }
            }
            if (!response.isSuccessful()) {
                // The response is closed before throwing, because the caller never receives it and
                // so cannot close it.
                response.close();
                throw new HttpStatusException(response.code(), response.message());
            }
            return response;
        } catch (IOException e) {
            // The HttpStatusException thrown above is caught here too, so HTTP errors are reported
            // with their status code; every exception is rethrown after reporting.
            reportFailure(request, e);
            throw e;
        }
    }

    private void reportFailure(Request request, IOException e) {
        if (DnsSwitchInterceptor.isDnsFailure(e)) {
            return;
        }
        ServerErrorEvent event = new ServerErrorEvent().withMessage(e.toString())
                .withUrl(request.url().toString());
        if (e instanceof HttpStatusException) {
            HttpStatusException httpStatusException = (HttpStatusException) e;
            event.withCode(httpStatusException.getCode());
        }
        LongValueHolder holder = request.tag(LongValueHolder.class);
        if (holder != null) {
            event.withRequestId(holder.getValue());
        }

        event.report();
    }
}
