/*
 * Fills the same role as V3 but for the OkHttp 4 API. Its body factories pass the content before
 * the media type, and it reads the client straight from the call. The three factories are created
 * with the V4 object, hold no state, and are returned by the accessors.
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
import okhttp3.internal.connection.RealCall;

import okio.ByteString;

public class V4 implements INetworkCompat {

    private final IResponseBody responseBodyFactory = new ResponseBodyFactory();

    private final IRequestBody requestBodyFactory = new RequestBodyFactory();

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
     * Content comes first in each create call, the reverse of V3, so mixing the adapters with the
     * wrong OkHttp line would pick the wrong signatures.
     */
    private static final class ResponseBodyFactory implements IResponseBody {

        @Override
        public ResponseBody create(String content, MediaType type) {
            return ResponseBody.create(content, type);
        }

        @Override
        public ResponseBody create(ByteString content, MediaType type) {
            return ResponseBody.create(content, type);
        }

        @Override
        public ResponseBody create(byte[] content, MediaType type) {
            return ResponseBody.create(content, type);
        }

    }

    private static final class RequestBodyFactory implements IRequestBody {

        @Override
        public RequestBody create(String content, MediaType type) {
            return RequestBody.create(content, type);
        }

        @Override
        public RequestBody create(ByteString content, MediaType type) {
            return RequestBody.create(content, type);
        }

        @Override
        public RequestBody create(byte[] content, MediaType type) {
            return RequestBody.create(content, type);
        }

    }

    private static final class ClientFactory implements IClient {

        @Override
        public List<ConnectionSpec> defaultConnectionSpecs() {
            // Uses COMPATIBLE_TLS, where V3 uses MODERN_TLS, so the default spec list accepts a
            // wider set of TLS setups.
            return Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.COMPATIBLE_TLS);
        }

        @Override
        public OkHttpClient getClient(Call call) {
            // Casts to OkHttp's RealCall, so a Call from any other implementation, such as a test
            // double, throws ClassCastException.
            return ((RealCall) call).getClient();
        }

    }

}
