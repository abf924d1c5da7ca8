/*
 * Checks that EncodedConverterFactory and JsonEncodeConverterFactory both wrap the JSON of calls
 * marked "isEncode:true" as {"body": base64(json)} going out and unwrap that shape coming back,
 * while unmarked calls pass unchanged. Each factory is plugged into a Retrofit whose OkHttp
 * interceptor records the outgoing request in sent and answers with the current answer, so no
 * network is used and answer must be set before each call.
 */
package app.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.network.retrofit.JsonEncodeConverterFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/** Both API stacks wrap "isEncode:true" calls as {"body": base64(json)} each way. */
@RunWith(RobolectricTestRunner.class)
public class EncodedConverterFactoryTest {

    /**
     * Only send carries the header that marks a call for encoding; plain has none and shows that
     * its raw body goes out as given.
     */
    interface Api {
        @Headers("isEncode:true")
        @POST("track")
        retrofit2.Call<Map<String, Object>> send(@Body Map<String, String> body);

        @POST("plain")
        retrofit2.Call<ResponseBody> plain(@Body RequestBody body);
    }

    private Request sent;
    private String answer;

    /**
     * The interceptor never calls chain.proceed: it stores the request and builds a 200 reply from
     * answer, so changing that one field steers the next response.
     */
    private Api api(Converter.Factory factory) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            sent = chain.request();
            return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(answer, MediaType.get("application/json"))).build();
        }).build();
        return new Retrofit.Builder().baseUrl("http://127.0.0.1/").client(client)
                .addConverterFactory(factory).build().create(Api.class);
    }

    private static String body(Request request) throws IOException {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void encodedCallsAreWrappedBothWaysAndOthersPassThrough() throws Exception {
        for (Converter.Factory factory : new Converter.Factory[]{
                new EncodedConverterFactory(), new JsonEncodeConverterFactory()}) {
            Api api = api(factory);
            // The reply wraps base64 of {"code":0,"msg":"ok"}, so a correct unwrap yields msg "ok"
            // in the result map.
            answer = "{\"body\":\"" + b64("{\"code\":0,\"msg\":\"ok\"}") + "\"}";
            Map<String, Object> result = api.send(Collections.singletonMap("a", "1")).execute().body();
            assertEquals("{\"body\":\"" + b64("{\"a\":\"1\"}") + "\"}", body(sent));
            assertEquals("ok", result.get("msg"));

            answer = "raw";
            api.plain(RequestBody.create("raw-in", MediaType.get("text/plain"))).execute();
            assertEquals("raw-in", body(sent));

            // An HTML answer cannot be read as the wrapped JSON, so the call must fail with an
            // IOException; reaching fail means the factory let it through.
            answer = "<html>";
            try {
                api.send(Collections.singletonMap("a", "1")).execute();
                fail(factory + " accepted a body that is no JSON");
            } catch (IOException expected) {
            }
        }
    }
}
