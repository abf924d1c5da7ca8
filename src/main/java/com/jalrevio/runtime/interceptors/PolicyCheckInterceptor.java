/*
 * Launch gate that lets a launch through if the privacy policy is recorded as shown, or once when
 * the one-shot flag is set, and otherwise interrupts it.
 */
package com.jalrevio.runtime.interceptors;

import com.jalrevio.runtime.utils.RuntimeStore;
import com.talterio.toolkit.bolts.interceptor.Interceptor2;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;

public class PolicyCheckInterceptor implements Interceptor2<EsData> {
    @Override
    public void intercept(EsData data, Interceptor2.Continuation2 continuation) {
        boolean isShow = RuntimeStore.isPpShown();

        L.logIF("is agree policy " + isShow);

        if (isShow) {
            continuation.proceed();
        } else {
            if (RuntimeStore.isPpShowOnce()) {
                L.logIF("start esapp once");
                continuation.proceed();
                // The one-shot flag is cleared after proceed, so the next launch without agreement
                // is interrupted again.
                RuntimeStore.setPpShowOnce(false);
                return;
            }

            continuation.interrupt();
        }
    }
}
