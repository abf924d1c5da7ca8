/*
 * Turns unsuccessful HTTP responses into HttpStatusException and uploads a ServerErrorEvent for
 * each failure that is not a DNS-class error. HttpStatusException is thrown inside the same try,
 * so it reaches reportFailure like any transport error and is then rethrown to the caller.
 */
package dradelor.sdk.core.net.interceptor;

import tracking.ServerErrorEvent;
import exception.HttpStatusException;

import app.tag.RequestTag;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;

import okhttp3.Handshake;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkWatchInterceptor extends LoggerInterceptor {
    private void reportFailure(Request request, IOException e) {
        // Unknown-host, socket-timeout and connect errors are not reported here. Status errors
        // also carry their code, and tagged requests carry their request id.
        if (!DnsSwitchInterceptor.isDnsFailure(e)) {
            ServerErrorEvent errorReport = new ServerErrorEvent()
                    .withMessage(e.toString())
                    .withUrl(request.url().toString())
                    ;
            if (e instanceof HttpStatusException) {
                errorReport.withCode(((HttpStatusException) e).getStatusCode());
            }

            RequestTag requestTag = request.tag(RequestTag.class);
            if (requestTag != null) {
                errorReport.withRequestId(requestTag.getRequestId());
            }

            errorReport.uploadDefault();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Response response = chain.proceed(request);
            if (mLogger.isDebug()) {
                Handshake handshake = response.handshake();
                if (handshake != null) {
                    mLogger.d("okhttp_.network.watch", "tls: " + handshake.tlsVersion());
                    mLogger.d("okhttp_.network.watch", "cip: " + handshake.cipherSuite());
                }
            }
            // Any status outside 200–299 fails the call, and the response is closed first so its
            // body and connection are released.
            if (!response.isSuccessful()) {
                response.close();
                throw new HttpStatusException(response.code(), response.message());
            } else {
                return response;
            }
        } catch (IOException e) {
            reportFailure(request, e);
            throw e;
        }
    }
}
