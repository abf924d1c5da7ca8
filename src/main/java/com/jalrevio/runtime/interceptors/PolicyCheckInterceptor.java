package com.jalrevio.runtime.interceptors;

import com.jalrevio.runtime.utils.AppRuntimePrefs;
import com.talterio.toolkit.bolts.interceptor.Interceptor2;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;

public class PolicyCheckInterceptor implements Interceptor2<EsData> {
    @Override
    public void intercept(EsData data, Interceptor2.Continuation2 continuation) {
        boolean isShow = AppRuntimePrefs.isPpShown();

        L.logIF("is agree policy " + isShow);

        if (isShow) {
            continuation.proceed();
        } else {
            // The one-shot flag allows exactly one launch. It is cleared after proceed, so the
            // next check interrupts unless the policy has been agreed.
            if (AppRuntimePrefs.isPpShownOnce()) {
                L.logIF("start esapp once");
                continuation.proceed();
                AppRuntimePrefs.setPpShowOnce(false);
                return;
            }

            continuation.interrupt();
        }
    }
}
