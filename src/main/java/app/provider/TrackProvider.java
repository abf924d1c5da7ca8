/*
 * Builds the TrackService client for the "track" domain group as a lighter version of the API
 * setup. It registers the same local host-table refresh and resolves through system DNS, then that
 * table. It allows 30 seconds to connect and adds only scheme-switch and error-count interceptors.
 * Unlike the API client, it takes the group's current domain without restoring a cached index and
 * uses one converter factory.
 */
package app.provider;

import http.HttpClientFactory;

import app.api.TrackService;
import app.network.config.ConfigManager;
import app.network.config.DomainGroup;
import app.network.retrofit.JsonEncodeConverterFactory;

import com.talterio.toolkit.utils.log.L;

import interceptors.ErrorCountInterceptor;
import interceptors.SchemeSwitchInterceptor;

import io.github.obdania.network.ApiManager;
import io.github.obdania.network.RetrofitFactory;
import io.github.obdania.network.log.AndroidLogger;
import io.github.obdania.network.okhttp.dns.LocalIpDns;
import io.github.obdania.network.okhttp.dns.SmartDns;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class TrackProvider implements ApiManager.Provider<TrackService> {

    /**
     * Created on the first track domain update and reused for every later one.
     */
    private LocalIpDns localDns;

    private void updateDns(AndroidLogger logger, DomainGroup group) {
        if (logger.isDebug()) {
            logger.i("update domain", group.toString());
        }
        if (localDns == null) {
            localDns = LocalIpDns.newBuilder().build();
        }
        // Later domains sharing a host overwrite earlier ones' IP lists.
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (DomainGroup.Domain domain : group.getDomains()) {
            String host = HttpUrl.get(domain.getUrl()).host();
            map.put(host, domain.getIps());
        }
        localDns.update(map);
    }

    @Override
    public TrackService create() {
        final AndroidLogger logger = AndroidLogger.newBuilder()
                .debug(L.DEBUG)
                .prefix("[track] ")
                .build();

        // Listens to the "track" group, so the local host table holds the track domains
        // that the base URL below also comes from.
        ConfigManager.getInstance().register("track", group -> updateDns(logger, group));

        // A fresh SmartDns is built inside the client and no reference is kept, so unlike
        // ApiProvider there is no way to read its current resolver index.
        OkHttpClient client = HttpClientFactory.newBuilder()
                .logger(logger)
                .connectTimeout(30_000)
                .dns(SmartDns.newBuilder()
                        .logger(logger)
                        .addSystem()
                        .addDns(localDns)
                        .build())
                .addInterceptor(new SchemeSwitchInterceptor())
                .addInterceptor(new ErrorCountInterceptor())
                .build();

        DomainGroup group = ConfigManager.getInstance().getGroup("track");

        // JsonEncodeConverterFactory is the only added converter, so the Map body must be handled
        // by it, while the ResponseBody result falls to Retrofit's built-in converter.
        return RetrofitFactory.createBuilder(group.currentDomain().getNormalizedUrl())
                .logger(logger)
                .client(client)
                .addConverterFactory(new JsonEncodeConverterFactory())
                .build(TrackService.class);
    }

}
