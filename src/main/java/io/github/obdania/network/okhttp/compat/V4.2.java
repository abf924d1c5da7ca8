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

    private final INetworkCompat.IResponseBody responseBodyFactory = new OkHttp4ResponseBodyImpl();
    private final INetworkCompat.IRequestBody requestBodyFactory = new OkHttp4RequestBodyImpl();
    private final INetworkCompat.IClient clientFactory = new OkHttp4ClientImpl();

     @Override
     public INetworkCompat.IClient client() {
        return clientFactory;
     }

    @Override
     public INetworkCompat.IRequestBody requestBody() {
        return requestBodyFactory;
     }

     public INetworkCompat.IResponseBody responseBody() {
        return responseBodyFactory;
     }


    private static final class OkHttp4RequestBodyImpl implements INetworkCompat.IRequestBody{

         public RequestBody create(String content, MediaType mediaType) {
             // OkHttp 4 takes the content first.
             return RequestBody.create(content, mediaType);
         }

         public RequestBody create(ByteString content, MediaType mediaType) {
             return RequestBody.create(content, mediaType);
         }

         public RequestBody create(byte[] content, MediaType mediaType) {
             return RequestBody.create(content, mediaType);
         }
    }

    private static final class OkHttp4ResponseBodyImpl implements INetworkCompat.IResponseBody{
        public ResponseBody create(String content, MediaType mediaType) {
            return ResponseBody.create(content, mediaType);
        }

        public ResponseBody create(ByteString content, MediaType mediaType) {
            return ResponseBody.create(content, mediaType);
        }

        public ResponseBody create(byte[] content, MediaType mediaType) {
            return ResponseBody.create(content, mediaType);
        }
    }

    private static final class OkHttp4ClientImpl implements INetworkCompat.IClient{

        public List<ConnectionSpec> defaultConnectionSpecs() {
           // In OkHttp 4, COMPATIBLE_TLS is used here, so older TLS versions are accepted as well
           // as cleartext.
           return Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.COMPATIBLE_TLS);
        }

        public OkHttpClient getClient(Call call) {
            // Works only when the call is OkHttp's own RealCall; any other Call type throws
            // ClassCastException.
            return ((RealCall) call).getClient();
        }

    }

}
