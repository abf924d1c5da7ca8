package okhttp3;

import java.lang.reflect.Field;

/**
 * Stand-in for OkHttp 3's accessor of a call's client (RealCall.client is package-private there).
 * Only the OkHttp 3 path of NetworkCompat calls it; the OkHttp 4 build uses RealCall.getClient().
 */
public final class CallClient {

    private CallClient() {
    }

    public static OkHttpClient of(Call call) {
        try {
            Field field = call.getClass().getDeclaredField("client");
            field.setAccessible(true);
            return (OkHttpClient) field.get(call);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not an OkHttp call: " + call, e);
        }
    }
}
