/*
 * Factory helpers that assemble the parts of the OkHttp stack: a plain client builder, the
 * library's factory builder and a SmartDns resolver chain. The client builder's proxy comes from
 * getProxy, and it always carries CleartextInterceptor, so http URLs are upgraded when the
 * platform forbids cleartext. Callers get builders back and can add more before building.
 */
package dradelor.sdk.core.net;

import app.provider.ApiServiceProvider;
import app.service.ApiService;

import com.talterio.toolkit.utils.PropertyUtils;
import com.talterio.toolkit.utils.Utils;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.net.interceptor.CleartextInterceptor;

import io.github.obdania.network.ApiManager;
import io.github.obdania.network.OkHttpFactory;
import io.github.obdania.network.log.Logger;
import io.github.obdania.network.okhttp.dns.LocalIpDns;
import io.github.obdania.network.okhttp.dns.SampleDnsFilter;
import io.github.obdania.network.okhttp.dns.SmartDns;
import io.github.obdania.network.okhttp.dns.cache.DnsSpCache;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetworkClients {

    /**
     * Only the connect timeout is set, to 6 seconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    public static OkHttpClient.Builder createOkHttpBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(6, TimeUnit.SECONDS)
                .proxy(getProxy())
                .addInterceptor(new CleartextInterceptor())
        ;
    }

    /**
     * Certificates and host names are checked normally because trust-all is off. The HTTP proxy
     * host and port are read from EsContext each time this is called.
     */
    public static OkHttpFactory.Builder createOkHttpFactoryBuilder() {
        return OkHttpFactory.createBuilder()
                .trustAllCertsAndHosts(false)
                .httpProxy(EsContext.get().getProxyHostName(), EsContext.get().getProxyPort())
                ;
    }

    public static SmartDns.Builder createSmartDnsBuilder(Logger logger, LocalIpDns localIpDns) {
        SmartDns.Builder builder = SmartDns.newBuilder()
                .logger(logger)
                .filter(new SampleDnsFilter())
                .dnsCache(new DnsSpCache(Utils.getApp()))
                ;
        // A setting can name the DoH resolvers instead (comma separated; empty for none).
        String doh = System.getProperty("dradelor.sdk.doh");
        // When the property is unset, the three built-in DoH resolvers are used. When it is set,
        // each comma-separated entry is added and empty entries are skipped, so "a,,b" adds a and
        // b, and "" adds none.
        if (doh == null) {
            builder.addTencentDOH().addAliDOH().add360DOH();
        } else {
            for (String url : doh.split(",")) {
                if (!url.isEmpty()) builder.addDOH(url);
            }
        }
        // Resolvers are added in this order: DoH first, then the optional local-IP resolver, then
        // the system resolver last.
        if (localIpDns != null) {
            builder.addDns(localIpDns);
        }
        return builder.addSystem();
    }

    /**
     * Returns the current DNS index of the provider registered for ApiService, which it assumes is
     * an ApiServiceProvider.
     */
    public static int getProviderValue() {
        ApiServiceProvider apiServiceProvider =
                (ApiServiceProvider) ApiManager.get().getProvider(ApiService.class);
        return apiServiceProvider.getCurrentDnsIndex();
    }

    /**
     * A setting of 1 returns null, which lets OkHttp fall back to its ProxySelector. Any other
     * value, including the default 0, forces a direct connection with NO_PROXY.
     */
    public static Proxy getProxy() {
        boolean enable = PropertyUtils.getInt("dradelor.sdk.enable_network_proxy", 0) == 1;
        return enable ? null : Proxy.NO_PROXY;
    }
}
