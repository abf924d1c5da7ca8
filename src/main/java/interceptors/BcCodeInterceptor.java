/*
 * Adds a "bcCode" header holding the configured code to each outgoing request when that code is
 * non-empty; otherwise the request passes through unchanged.
 */
package interceptors;

import android.text.TextUtils;

import dradelor.sdk.core.InitConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BcCodeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String bcCode = InitConfig.getDefault().getBcCode();
        if (!TextUtils.isEmpty(bcCode)) {
            // addHeader appends, so an existing bcCode header is kept and a second value is added.
            request = request.newBuilder().addHeader("bcCode", bcCode).build();
        }
        return chain.proceed(request);
    }
}
