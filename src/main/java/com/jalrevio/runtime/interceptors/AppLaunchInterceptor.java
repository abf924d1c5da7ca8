/*
 * Launch interceptor that stores a license value of NONE in RuntimeStore for every app package
 * except one fixed package. It never blocks a launch, because proceed is called on every path.
 */
package com.jalrevio.runtime.interceptors;

import android.content.Context;

import com.jalrevio.runtime.utils.RuntimeStore;
import com.talterio.toolkit.bolts.interceptor.Interceptor2;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;

public class AppLaunchInterceptor implements Interceptor2<EsData> {
    private Context context;

    public AppLaunchInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public void intercept(EsData url, Interceptor2.Continuation2 continuation) {
        // The constant is compared first, so a null package does not throw and counts as not
        // matching.
        if (!"es.tv.huan.escast".equals(url.getAppPackage())) {
            if (L.DEBUG) {
                L.logI("调用了拦截" + url.getAppPackage());
            }

            RuntimeStore.setAppLicense(url.getAppPackage(), "NONE");
        }

        continuation.proceed();
    }
}
