/*
 * Gathers the OkHttp operations the library routes through one version-specific implementation:
 * building request and response bodies from a String, ByteString or byte array with a media type,
 * and finding the client behind a call along with default connection specs.
 */
package io.github.obdania.network.okhttp.compat;

import java.util.List;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.ByteString;

public interface INetworkCompat {

    IClient client();
    IRequestBody requestBody();
    IResponseBody responseBody();


    interface IRequestBody {
        RequestBody create(String content, MediaType mediaType);
        RequestBody create(ByteString content, MediaType mediaType);
        RequestBody create(byte[] content, MediaType mediaType);
    }

    interface IResponseBody {
        ResponseBody create(String content, MediaType mediaType);
        ResponseBody create(ByteString content, MediaType mediaType);
        ResponseBody create(byte[] content, MediaType mediaType);
    }

    interface IClient {
        /**
         * Returns the OkHttpClient that the given call belongs to.
         */
        OkHttpClient getClient(Call call);
        List<ConnectionSpec> defaultConnectionSpecs();
    }

}
