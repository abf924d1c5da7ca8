/*
 * Rewrites the host of outgoing requests using the latest DomainSwitchEvent for group "api"
 * received over EventBus. Registering in the constructor with a sticky subscriber also delivers a
 * sticky event posted before this interceptor existed. Requests whose host matches the event's
 * origin host, ignoring case, go to its replacement host; all others pass unchanged.
 */
package interceptors;

import events.DomainSwitchEvent;

import android.text.TextUtils;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VueDomainInterceptor extends LoggerInterceptor {

    /**
     * Null until an "api" event arrives; each later "api" event replaces it.
     */
    private DomainSwitchEvent replacement;

    public VueDomainInterceptor() {
        EventBus.getDefault().register(this);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(replaceHost(chain.request()));
    }

    private Request replaceHost(Request request) {

        if (replacement != null) {

            String originHost = replacement.getOriginHost();
            String replaceToHost = replacement.getReplaceHost();
            if (logger.isDebug()) {
                logger.d("okhttp_.vue_domain_replace", "originHost:" + originHost + " replaceToHost:" + replaceToHost);
            }
            // An event with an empty origin or target host disables the rewrite rather than
            // producing an empty host.
            if (TextUtils.isEmpty(originHost)) {
                return request;
            }
            if (TextUtils.isEmpty(replaceToHost)) {
                return request;
            }
            if (request.url().host().equalsIgnoreCase(originHost)) {
                HttpUrl replacedUrl = request.url().newBuilder().host(replaceToHost).build();
                return request.newBuilder().url(replacedUrl).build();
            }
        }

        return request;
    }

    @Subscribe(sticky = true)
    public void onEvent(DomainSwitchEvent event) {

        if (Objects.equals(event.getGroup(), "api")) {
            this.replacement = event;
        }
    }
}
