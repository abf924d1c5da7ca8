/*
 * Rewrites the host of requests that target a configured origin host, replacing it with the host
 * from the latest DomainReplaceConfig of type api received over EventBus. Until such a config
 * arrives, requests pass through untouched.
 */
package dradelor.sdk.core.net.interceptor;

import android.text.TextUtils;

import app.listener.DomainReplaceConfig;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VueDomainReplaceInterceptor extends LoggerInterceptor {
    private DomainReplaceConfig replaceConfig;

    /**
     * Registering subscribes onEvent, and because that subscription is sticky, a config posted
     * before this instance existed is delivered right away.
     */
    public VueDomainReplaceInterceptor() {
        EventBus.getDefault().register(this);
    }

    private Request replaceHost(Request request) {
        if (replaceConfig == null) {
            return request;
        }

        String originHost = replaceConfig.getOriginHost();
        String replaceToHost = replaceConfig.getReplaceToHost();
        if (mLogger.isDebug()) {
            mLogger.d("okhttp_.vue_domain_replace",
                    "originHost:" + originHost + " replaceToHost:" + replaceToHost);
        }
        // The rewrite needs both the origin host and the replacement host; if either is empty, the
        // request passes through unchanged.
        if (TextUtils.isEmpty(originHost) ||
                TextUtils.isEmpty(replaceToHost)) {
            return request;
        }

        String host = request.url().host();
        if (!host.equalsIgnoreCase(originHost)) {
            return request;
        }

        HttpUrl newUrl = request.url().newBuilder().host(replaceToHost).build();
        return request.newBuilder().url(newUrl).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(replaceHost(chain.request()));
    }

    @Subscribe(sticky = true)
    public void onEvent(DomainReplaceConfig config) {
        // Configs of any other type are ignored, and the previous api config is kept.
        if (Objects.equals(config.getType(), "api"))
            this.replaceConfig = config;
    }
}
