/*
 * Checks that CleartextInterceptor rewrites http URLs to https only while its static
 * cleartextPermitted flag is false, by capturing the request that reaches a final interceptor
 * answering 204.
 */
package dradelor.sdk.core.net.interceptor;

import static org.junit.Assert.assertEquals;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleartextInterceptorTest {

    /**
     * The static flag is read when the test instance is built and put back after each test, so
     * other tests see the value they started with.
     */
    private final boolean before = CleartextInterceptor.cleartextPermitted;
    private Request sent;

    @After
    public void restore() {
        CleartextInterceptor.cleartextPermitted = before;
    }

    private String send(String url) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CleartextInterceptor())
                .addInterceptor(chain -> {
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1)
                            .code(204).message("No Content").body(ResponseBody.create("", null)).build();
                }).build();
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        return sent.url().toString();
    }

    @Test
    public void httpIsUpgradedOnlyWhenCleartextIsForbidden() throws Exception {
        CleartextInterceptor.cleartextPermitted = false;
        // The upgrade keeps host, path and query, and an https URL with an explicit port passes
        // through unchanged.
        assertEquals("https://127.0.0.1/api?x=1", send("http://127.0.0.1/api?x=1"));
        assertEquals("https://127.0.0.1:8443/api", send("https://127.0.0.1:8443/api"));

        CleartextInterceptor.cleartextPermitted = true;
        // With cleartext permitted the same kind of http URL is left alone.
        assertEquals("http://127.0.0.1/api", send("http://127.0.0.1/api"));
    }
}
