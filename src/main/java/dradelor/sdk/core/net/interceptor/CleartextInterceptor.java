/*
 * Upgrades http requests to https when the platform's network security policy forbids cleartext
 * traffic, and leaves https or permitted traffic alone.
 */
package dradelor.sdk.core.net.interceptor;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.talterio.toolkit.utils.log.L;

import java.io.IOException;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CleartextInterceptor implements Interceptor {
    /**
     * SchemeSwitchInterceptor reads this flag to decide whether an https-to-http fallback is
     * allowed. It is fixed once at class load, and it stays true below API 23, where
     * NetworkSecurityPolicy is not available.
     */
    public static boolean cleartextPermitted = true;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cleartextPermitted = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!cleartextPermitted) {
            HttpUrl httpUrl = request.url();
            if (Objects.equals(httpUrl.scheme(), "http")) {
                L.logI("transform to https");
                request = request.newBuilder().url(httpUrl.newBuilder().scheme("https").build()).build();
            }
        }
        return chain.proceed(request);
    }
}
