/*
 * Builds the TrackService client for the track domain group with a smaller setup than the api
 * provider: a 30-second connect timeout, three interceptors, only the encoded converter and no
 * request tagging. A listener on the track group fills a LocalIpDns with each domain's IPs, and
 * the SmartDns built in create resolves through it. No saved domain index is restored, so the base
 * URL is whatever the group reports as current.
 */
package app.provider;

import app.config.ConfigManager;
import app.config.DomainGroup;
import app.converter.EncodedConverterFactory;
import app.service.TrackService;

import dradelor.sdk.core.net.NetworkClients;
import dradelor.sdk.core.net.interceptor.DnsSwitchInterceptor;
import dradelor.sdk.core.net.interceptor.ErrorCountInterceptor;
import dradelor.sdk.core.net.interceptor.SchemeSwitchInterceptor;
import dradelor.sdk.core.utils.TagLoggerBuilder;

import io.github.obdania.network.ApiManager;
import io.github.obdania.network.RetrofitFactory;
import io.github.obdania.network.okhttp.dns.LocalIpDns;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Track Service Provider
 */
public class TrackServiceProvider implements ApiManager.Provider<TrackService> {

    private LocalIpDns localIpDns;

    /**
     * Uses the same mapping as the api provider: the host of getHost2 maps to its IPs, later
     * duplicates overwrite earlier ones, and one LocalIpDns is updated in place.
     */
    private void updateDomains(TagLoggerBuilder logger, DomainGroup domainGroup) {
        if (logger.isDebug()) logger.info("jdoe_debug update domain", domainGroup.toString());
        if (localIpDns == null) localIpDns = LocalIpDns.newBuilder().build();

        Map<String, List<String>> domainIps = new LinkedHashMap<>();
        for (DomainGroup.Domain domain : domainGroup.getDomains()) {
            domainIps.put(HttpUrl.get(domain.getHost2()).host(), domain.getIps());
        }
        localIpDns.update(domainIps);
    }

    @Override
    public TrackService create() {
        final TagLoggerBuilder logger = TagLoggerBuilder
                .builder()
                .tag("[track] ")
                .build();
        final TrackServiceProvider provider = this;

        ConfigManager.getInstance().addListener("track",
                domainGroup -> provider.updateDomains(logger, domainGroup));

        OkHttpClient okHttpClient = NetworkClients.createOkHttpFactoryBuilder()
                .logger(logger)
                .okBuilder(NetworkClients.createOkHttpBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .dns(NetworkClients.createSmartDnsBuilder(logger, localIpDns).build())
                        .addInterceptor(new SchemeSwitchInterceptor())
                        .addInterceptor(new ErrorCountInterceptor())
                        .addInterceptor(new DnsSwitchInterceptor()))
                .build();

        // The base URL is read only once, when create runs.
        return RetrofitFactory.createBuilder(ConfigManager.getInstance()
                        .getGroup("track")
                        .getCurrentDomain()
                        .getNormalizedHost())
                .logger(logger)
                .client(okHttpClient)

                .addConverterFactory(new EncodedConverterFactory())

                .build(TrackService.class);
    }
}
