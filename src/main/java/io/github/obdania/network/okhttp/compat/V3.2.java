package io.github.obdania.network.okhttp.compat;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.a_2;

import okio.ByteString;

public class V3 implements INetworkCompat {

    private final INetworkCompat.IRequestBody requestBodyFactory = new OkHttp3RequestBodyImpl();
    private final INetworkCompat.IResponseBody responseBodyFactory = new OkHttp3ResponseBodyImpl();
    private final INetworkCompat.IClient clientFactory = new OkHttp3ClientImpl();

    @Override
    public INetworkCompat.IClient client() {
        return clientFactory;
    }

    @Override
    public INetworkCompat.IRequestBody requestBody() {
        return requestBodyFactory;
    }

    @Override
    public INetworkCompat.IResponseBody responseBody() {
        return responseBodyFactory;
    }

    private static final class OkHttp3RequestBodyImpl implements INetworkCompat.IRequestBody{

        @Override
        public RequestBody create(String content, MediaType mediaType) {
            // OkHttp 3 takes the media type first.
            return RequestBody.create(mediaType, content);
        }

        @Override
        public RequestBody create(ByteString content, MediaType mediaType) {
            return RequestBody.create(mediaType, content);
        }

        @Override
        public RequestBody create(byte[] content, MediaType mediaType) {
            return RequestBody.create(mediaType, content);
        }
    }

    private static final class OkHttp3ResponseBodyImpl implements INetworkCompat.IResponseBody{

        @Override
        public ResponseBody create(String content, MediaType mediaType) {
            return ResponseBody.create(mediaType, content);
        }

        @Override
        public ResponseBody create(ByteString content, MediaType mediaType) {
            return ResponseBody.create(mediaType, content);
        }

        @Override
        public ResponseBody create(byte[] content, MediaType mediaType) {
            return ResponseBody.create(mediaType, content);
        }
    }

    private static final class OkHttp3ClientImpl implements INetworkCompat.IClient {

        @Override
        public List<ConnectionSpec> defaultConnectionSpecs() {
            // In OkHttp 3, cleartext plus modern TLS only.
            return Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS);
        }

        @Override
        public OkHttpClient getClient(Call call) {
            return a_2.a(call);
        }
    }
}
