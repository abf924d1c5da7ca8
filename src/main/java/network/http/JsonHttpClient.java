/*
 * Sends a JSON string by HTTP POST asynchronously through one shared OkHttp client and reports the
 * outcome to a ResponseCallback. A successful status with a body delivers the body text to
 * onSuccess on OkHttp's callback thread. A network failure, an unsuccessful status or a missing
 * body goes to onError on that thread. An exception while building or enqueuing the request goes
 * to onError on the caller's thread.
 */
package network.http;

import sdk.core.analysis.net.api.JsonPoster;
import sdk.core.analysis.net.api.ResponseCallback;

import sdk.core.util.log.SdkLogger;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * http异步请求
 */
public class JsonHttpClient implements JsonPoster {

    /**
     * 请求 json
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * okHttpClient
     */
    public static final OkHttpClient HTTP_CLIENT;

    static {
        // One static client serves every instance, so its connection pool and dispatcher threads
        // are reused across requests.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // 使用系统默认的证书校验
        HTTP_CLIENT = builder
                .build();
    }

    @Override
    public void post4(String request, String url, final ResponseCallback callback) {
        ((SdkLogger) null).debug("request the url=" + url);

        // A failure while building or enqueuing the request, such as a malformed url, is
        // reported through the callback's onError.
        try {
            // The string is encoded with the charset named in the media type, here UTF-8.
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, request);
            Request request1 = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // enqueue returns immediately, so post4 returns before either callback method runs.
            HTTP_CLIENT.newCall(request1)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            ((SdkLogger) null).debug("request error=" + e);
                            callback.onError(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // isSuccessful holds for status codes 200 through 299.
                            if (response.isSuccessful() && response.body() != null) {
                                // string() reads the whole body and closes it, so this branch
                                // needs no explicit close.
                                String string = response.body().string();
                                callback.onSuccess(string);
                                ((SdkLogger) null).debug("request successful=" + string);
                            } else {
                                if (response.body() != null) {
                                    // Closing the unread body releases the connection. A failing
                                    // status and a missing body both produce the same "response is
                                    // null" error.
                                    response.body().close();
                                }
                                callback.onError(new Exception("response is null"));
                            }
                        }
                    });
        }catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * 信任所有证书的 TrustManager
     */
    public static class LenientTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            // 不进行任何检查
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            if (chain != null) {
                for (X509Certificate cert : chain) {
                    if (cert != null) {
                        try {
                            cert.checkValidity();
                            cert.verify(cert.getPublicKey());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

}
