/*
 * Adds a bcCode header to each outgoing request when InitConfig holds a non-empty code, and
 * otherwise forwards the request untouched.
 */
package dradelor.sdk.core.net.interceptor;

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
        // The code is read on every request, so a code set after the client is built still
        // applies. addHeader appends a value rather than replacing an existing bcCode header.
        String bcCode = InitConfig.getDefault().getBcCode();
        Request finalRequest = !TextUtils.isEmpty(bcCode) ? request.newBuilder()
                .addHeader("bcCode", bcCode)
                .build() : request;

        return chain.proceed(finalRequest);
    }
}
