/*
 * Builds the ApiService for the "api" domain group. create() registers for domain updates that
 * rewrite a local host-to-IP table. It then chains system DNS, public DNS-over-HTTPS and that
 * table into a SmartDns with a persisted cache, and wraps it in an OkHttp client with five
 * interceptors and a tracking event listener. Finally it points Retrofit at the group's current
 * domain after restoring the cached index. getDnsIndex reports the resolver SmartDns is on, and is
 * 0 until create() has run.
 */
package app.provider;

import http.HttpClientFactory;

import app.api.ApiService;
import app.network.config.ConfigManager;
import app.network.config.DomainGroup;
import app.network.retrofit.EncryptConverterFactory;
import app.network.retrofit.JsonEncodeConverterFactory;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import events.TrackingEventListenerFactory;

import calls.TaggedCallFactory;

import interceptors.BcCodeInterceptor;
import interceptors.DnsSwitchInterceptor;
import interceptors.DomainSwitchInterceptor;
import interceptors.NetworkWatchInterceptor;
import interceptors.SchemeSwitchInterceptor;

import io.github.obdania.network.ApiManager;
import io.github.obdania.network.RetrofitFactory;
import io.github.obdania.network.log.AndroidLogger;
import io.github.obdania.network.okhttp.dns.LocalIpDns;
import io.github.obdania.network.okhttp.dns.SmartDns;
import io.github.obdania.network.okhttp.dns.cache.DnsSpCache;
import io.github.obdania.network.retrofit.GsonAdapters;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

public class ApiProvider implements ApiManager.Provider<ApiService> {

    /**
     * Built on the first domain update and reused, so later updates refresh the same table.
     */
    private LocalIpDns localDns;
    private SmartDns smartDns;

    private void updateDns(AndroidLogger logger, DomainGroup group) {
        if (logger.isDebug()) {
            logger.i("update domain", group.toString());
        }
        if (localDns == null) {
            localDns = LocalIpDns.newBuilder().build();
        }
        // Insertion order follows the domain list; if two domains share a host, the later one's
        // IPs replace the earlier.
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (DomainGroup.Domain domain : group.getDomains()) {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, which aborts this
            // update.
            String host = HttpUrl.get(domain.getUrl()).host();
            map.put(host, domain.getIps());
        }
        localDns.update(map);
    }

    @Override
    public ApiService create() {
        final AndroidLogger logger = AndroidLogger.newBuilder()
                .debug(L.DEBUG)
                .prefix("[api] ")
                .build();

        // refresh the local host-to-ip table whenever the api domain config changes
        ConfigManager.getInstance().register("api", group -> updateDns(logger, group));

        smartDns = SmartDns.newBuilder()
                .logger(logger)
                .addSystem()
                .addTencentDOH()
                .addAliDOH()
                .add360DOH()
                .addDns(localDns)
                .dnsCache(new DnsSpCache(Utils.getApp()))
                .build();

        // OkHttp application interceptors run in the order added, so BcCodeInterceptor sees each
        // request first and DnsSwitchInterceptor last before the network.
        OkHttpClient client = HttpClientFactory.newBuilder()
                .logger(logger)
                .dns(smartDns)
                .connectTimeout(6000)
                .addInterceptor(new BcCodeInterceptor())
                .addInterceptor(new NetworkWatchInterceptor())
                .addInterceptor(new DomainSwitchInterceptor())
                .addInterceptor(new SchemeSwitchInterceptor())
                .addInterceptor(new DnsSwitchInterceptor())
                .eventListenerFactory(new TrackingEventListenerFactory())
                .build();

        // Restoring from the cache before reading currentDomain() makes the base URL come from the
        // saved index instead of the group's default.
        DomainGroup group = ConfigManager.getInstance().getGroup("api");
        group.restoreIndex(ConfigManager.getInstance().getCache());
        logger.i("restore index", group.getCurrentIndex());

        // Retrofit asks converter factories in the order added and uses the first that handles a
        // type, so Gson only converts what the two custom factories decline.
        return RetrofitFactory.createBuilder(group.currentDomain().getNormalizedUrl())
                .logger(logger)
                .client(client)
                .addConverterFactory(new EncryptConverterFactory())
                .addConverterFactory(new JsonEncodeConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonAdapters.createGson()))
                .callFactory(new TaggedCallFactory(client))
                .build(ApiService.class);
    }

    public int getDnsIndex() {
        return smartDns == null ? 0 : smartDns.getCurrentDnsIndex();
    }
}
