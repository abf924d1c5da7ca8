/*
 * Builds the ApiService client for the api domain group. create registers a config listener that
 * feeds each domain's host and IP list into a LocalIpDns, and builds a SmartDns over it. It then
 * wires an OkHttp client with five interceptors and an event listener factory, and points Retrofit
 * at the group's current domain after restoring its saved index. The SmartDns is kept so that
 * getCurrentDnsIndex can report on it afterwards.
 */
package app.provider;

import app.config.ConfigManager;
import app.config.DomainGroup;
import app.converter.EncodedConverterFactory;
import app.converter.EsConverterFactory;
import app.listener.TrackingListenerFactory;
import app.network.TaggingCallFactory;
import app.service.ApiService;

import dradelor.sdk.core.net.NetworkClients;
import dradelor.sdk.core.net.interceptor.BcCodeInterceptor;
import dradelor.sdk.core.net.interceptor.DomainSwitchInterceptor;
import dradelor.sdk.core.net.interceptor.DnsSwitchInterceptor;
import dradelor.sdk.core.net.interceptor.NetworkWatchInterceptor;
import dradelor.sdk.core.net.interceptor.SchemeSwitchInterceptor;
import dradelor.sdk.core.utils.TagLoggerBuilder;

import io.github.obdania.network.ApiManager;
import io.github.obdania.network.RetrofitFactory;
import io.github.obdania.network.okhttp.dns.LocalIpDns;
import io.github.obdania.network.okhttp.dns.SmartDns;
import io.github.obdania.network.retrofit.GsonAdapters;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiService Provider
 */
public class ApiServiceProvider implements ApiManager.Provider<ApiService> {

    private SmartDns smartDns;
    private LocalIpDns localIpDns;

    /**
     * Maps each domain's host, parsed from getHost2, to its IP list in group order, and a later
     * domain with the same host overwrites the earlier one. The LocalIpDns is built once and then
     * updated in place, so a resolver that already holds it sees the new IPs.
     */
    private void updateDomains(TagLoggerBuilder logger, DomainGroup domainGroup) {
        if (logger.isDebug()) logger.info("update domain", domainGroup.toString());
        if (localIpDns == null) localIpDns = LocalIpDns.newBuilder().build();

        Map<String, List<String>> domainIps = new LinkedHashMap<>();
        for (DomainGroup.Domain domain : domainGroup.getDomains()) {
            domainIps.put(HttpUrl.get(domain.getHost2()).host(), domain.getIps());
        }
        localIpDns.update(domainIps);
    }

    @Override
    public ApiService create() {
        final TagLoggerBuilder logger = TagLoggerBuilder
                .builder()
                .tag("[api] ")
                .build();
        final ApiServiceProvider provider = this;

        ConfigManager.getInstance().addListener("api",
                domainGroup -> provider.updateDomains(logger, domainGroup));

        // SmartDns receives localIpDns as it stands at this moment, which is null unless the
        // listener has already run.
        smartDns = NetworkClients.createSmartDnsBuilder(logger, localIpDns).build();
        OkHttpClient okHttpClient = NetworkClients.createOkHttpFactoryBuilder()
                .logger(logger)
                .okBuilder(NetworkClients.createOkHttpBuilder()
                        .dns(smartDns)
                        .addInterceptor(new BcCodeInterceptor())
                        .addInterceptor(new NetworkWatchInterceptor())
                        .addInterceptor(new DomainSwitchInterceptor())
                        .addInterceptor(new SchemeSwitchInterceptor())
                        .addInterceptor(new DnsSwitchInterceptor())
                        .eventListenerFactory(new TrackingListenerFactory()))
                .build();
        DomainGroup domainGroup = ConfigManager.getInstance().getGroup("api");
        // The restore runs before getCurrentDomain, so the base URL reflects whatever index the
        // store held.
        domainGroup.restoreIndex(ConfigManager.getInstance().getStore());
        logger.info("restore index", domainGroup.getCurrentIndex());

        return RetrofitFactory.createBuilder(domainGroup.getCurrentDomain().getNormalizedHost())
                .logger(logger)
                .client(okHttpClient)

                .addConverterFactory(new EsConverterFactory())
                .addConverterFactory(new EncodedConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonAdapters.createGson()))

                .callFactory(new TaggingCallFactory(okHttpClient))
                .build(ApiService.class);
    }

    /**
     * Returns 0 until create has built the SmartDns.
     */
    public int getCurrentDnsIndex() {
        return smartDns == null ? 0 : smartDns.getCurrentDnsIndex();
    }
}
