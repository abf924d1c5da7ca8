/*
 * Hippy HTTP adapter that sends each request either through a lazily created ProxyHttpAdapter or
 * through a lazily created OkHttpAdapter with custom DNS. sendRequest first fills in the app-wide
 * proxy when the request has none, then selectAdapter decides. The order is: an X-Dynamic-Dns
 * header, then the forceDynamicDns flag set by loadConfig, then whether the URL contains a host
 * from the "api" config group, then a fixed domain suffix. The host set is written by a
 * ConfigManager listener and read by requests, so both sides take lock.
 */
package hippy.http;

import app.config.ConfigManager;
import app.config.DomainGroup;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.support.args.EsMap;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据配置选择合适的http客户端：ProxyHttpAdapter或支持自定义dns的OkHttpAdapter。
 */
public class DynamicDnsAdapter implements HippyHttpAdapter {
    /**
     * Volatile, so the double-checked creation in the getters hands other threads a fully built
     * adapter.
     */
    private volatile HippyHttpAdapter defaultAdapter;
    private volatile HippyHttpAdapter okHttpAdapter;

    /**
     * Set by loadConfig from the network flags; a later config with both flags false clears it.
     */
    private boolean forceDynamicDns = false;

    private final Object lock = new Object();
    /**
     * Hosts only accumulate: each "api" config change adds its host2 values, and nothing removes
     * them.
     */
    private final Set<String> dynamicHosts = new HashSet<>();

    public DynamicDnsAdapter() {
        ConfigManager.getInstance().addListener("api", new ConfigManager.ConfigListener() {
            @Override
            public void onConfigChanged(DomainGroup domainGroup) {
                synchronized (lock) {
                    if (domainGroup != null) {
                        List<DomainGroup.Domain> domainList = domainGroup.getDomains();
                        if (domainList != null) {
                            for (DomainGroup.Domain d : domainList) {
                                dynamicHosts.add(d.getHost2());
                            }
                        }
                    }
                }
            }
        });
    }

    private HippyHttpAdapter getDefaultAdapter() {
        if (defaultAdapter == null) {
            synchronized (DynamicDnsAdapter.class) {
                if (defaultAdapter == null) {
                    defaultAdapter = new ProxyHttpAdapter();
                }
            }
        }
        return defaultAdapter;
    }

    private void fillProxy(HippyHttpRequest request) {
        String proxyHostName = request.getProxyHostName();
        int proxyPort = request.getProxyPort();
        // The global proxy is used only when both fields are unset (empty host and port 0); a
        // request with a port but no host is left unchanged.
        if (TextUtils.isEmpty(proxyHostName) && proxyPort == 0) {
            request.setProxy(EsContext.get().getProxyHostName(), EsContext.get().getProxyPort());
        }
    }

    private void parseNetworkConfig(EsMap jsonObject) {
        if (jsonObject == null) return;
        EsMap networkConfig = jsonObject.getMap("network");
        if (networkConfig == null) {
            return;
        }
        // Either flag turns on OkHttp routing for every request that has no X-Dynamic-Dns header.
        // Both flags false set it back to false.
        forceDynamicDns = networkConfig.getBoolean("enableDynamicDns") || networkConfig.getBoolean("enableForAll");
    }

    private HippyHttpAdapter getOkHttpAdapter(HippyHttpRequest request) {
        if (okHttpAdapter == null) {
            synchronized (DynamicDnsAdapter.class) {
                if (okHttpAdapter == null) {
                    // The client is built once with the proxy of whichever request needs it first;
                    // later requests reuse that client and its proxy.
                    okHttpAdapter = new OkHttpAdapter(request.getProxyHostName(), request.getProxyPort());
                }
            }
        }
        return okHttpAdapter;
    }

    private HippyHttpAdapter selectAdapter(HippyHttpRequest request) {
        if (shouldUseDynamicDns(request)) {
            return getOkHttpAdapter(request);
        } else {
            return getDefaultAdapter();
        }
    }

    private boolean shouldUseDynamicDns(HippyHttpRequest request) {
        Map<String, Object> headers = request.getHeaders();

        // X-Dynamic-Dns
        String header = null;
        // Only the exact key and its all-lowercase form are checked, so a key such as
        // "x-Dynamic-DNS" is not found.
        if (headers.containsKey("X-Dynamic-Dns")) {
            header = String.valueOf(headers.get("X-Dynamic-Dns"));
        } else {
            String tmpKey = "X-Dynamic-Dns".toLowerCase();
            if (headers.containsKey(tmpKey)) {
                header = String.valueOf(headers.get(tmpKey));
            }
        }
        if (!TextUtils.isEmpty(header)) {
            // Any non-empty header decides on its own. A value containing "true" (in any case)
            // selects OkHttp. Other values such as "false", or "null" from a null entry, select
            // the default adapter even when forceDynamicDns is set.
            return header.toLowerCase().contains("true");
        }

        if (forceDynamicDns) {
            if (L.DEBUG) L.logI("take over for all");
            return true;
        }

        // dynamic host
        synchronized (lock) {
            for (String ip : dynamicHosts) {
                // This is a substring test on the whole URL, so a host that appears in the path or
                // query also matches.
                if (request.getUrl().contains(ip)) {
                    if (L.DEBUG) L.logI("take over for " + ip);
                    return true;
                }
            }
        }

        // default domain
        return request.getUrl().contains(".vendor.example");
    }

    @Override
    public void sendRequest(HippyHttpRequest request, HttpTaskCallback callback) {
        fillProxy(request);

        HippyHttpAdapter adapter = selectAdapter(request);
        adapter.sendRequest(request, callback);
    }

    @Override
    public void destroyIfNeed() {
        //ignore
    }

    /**
     * Throwable is caught so a malformed config is only logged. Because the flag is assigned last,
     * it keeps its previous value.
     */
    public void loadConfig(EsMap jsonObject) {
        try {
            parseNetworkConfig(jsonObject);
        } catch (Throwable e) {
            L.logEF("parse app network config error", e);
        }
    }
}
