/*
 * Adapts body creation, default connection specs and client lookup to the OkHttp 3 API. In that
 * API, RequestBody.create and ResponseBody.create take the media type before the content. Callers
 * get one factory of each kind through client(), requestBody() and responseBody(). Every accessor
 * returns the same instance created with the V3 object, and the factories hold no state.
 */
package io.github.obdania.network.okhttp.compat;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.CallClient;

import okio.ByteString;

public class V3 implements INetworkCompat {

    private final IRequestBody requestBodyFactory = new RequestBodyFactory();

    private final IResponseBody responseBodyFactory = new ResponseBodyFactory();

    private final IClient clientFactory = new ClientFactory();

    @Override
    public IClient client() {
        return clientFactory;
    }

    @Override
    public IRequestBody requestBody() {
        return requestBodyFactory;
    }

    @Override
    public IResponseBody responseBody() {
        return responseBodyFactory;
    }

    /**
     * Each overload wraps the content as it is, using the (type, content) parameter order, and
     * passes any media type through unchanged.
     */
    private static final class RequestBodyFactory implements IRequestBody {

        @Override
        public RequestBody create(String content, MediaType type) {
            return RequestBody.create(type, content);
        }

        @Override
        public RequestBody create(ByteString content, MediaType type) {
            return RequestBody.create(type, content);
        }

        @Override
        public RequestBody create(byte[] content, MediaType type) {
            return RequestBody.create(type, content);
        }

    }

    /**
     * Mirrors RequestBodyFactory for response bodies, again passing the media type first.
     */
    private static final class ResponseBodyFactory implements IResponseBody {

        @Override
        public ResponseBody create(String content, MediaType type) {
            return ResponseBody.create(type, content);
        }

        @Override
        public ResponseBody create(ByteString content, MediaType type) {
            return ResponseBody.create(type, content);
        }

        @Override
        public ResponseBody create(byte[] content, MediaType type) {
            return ResponseBody.create(type, content);
        }

    }

    private static final class ClientFactory implements IClient {

        @Override
        public List<ConnectionSpec> defaultConnectionSpecs() {
            // Allows plain HTTP plus MODERN_TLS, whereas V4 uses COMPATIBLE_TLS, so the specs
            // returned by the two adapters differ.
            return Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS);
        }

        @Override
        public OkHttpClient getClient(Call call) {
            return CallClient.of(call);
        }

    }

}
