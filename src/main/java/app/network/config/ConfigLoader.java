/*
 * Fetches the remote domain config text over a lazily built OkHttp client. The client resolves
 * names through a chain of DNS sources ending in a local host-to-IP table, which a registered
 * listener keeps in step with the manager's cdn group. getApiContent asks the config API first and
 * falls back to the CDN domains, trying the package-named file and then the default file on each
 * domain. Both fetchers return the response body on success and null otherwise.
 */
package app.network.config;

import http.HttpClientFactory;
import interceptors.DnsSwitchInterceptor;
import interceptors.SchemeSwitchInterceptor;

import android.text.TextUtils;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import io.github.obdania.network.log.AndroidLogger;
import io.github.obdania.network.okhttp.dns.LocalIpDns;
import io.github.obdania.network.okhttp.dns.SmartDns;
import io.github.obdania.network.okhttp.dns.cache.DnsSpCache;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigLoader {

    /**
     * Index 0 is the app's package name; it is both the API query value and the first CDN file
     * tried, before "default".
     */
    public static final String[] fileNames = new String[]{
            Utils.getApp().getPackageName(),
            "default"
    };
    private LocalIpDns localDns;
    private OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls build just one client.
     */
    private synchronized OkHttpClient getClient() {
        if (client == null) {
            final AndroidLogger logger = AndroidLogger.newBuilder()
                    .debug(L.DEBUG)
                    .prefix("[config] ")
                    .build();

            // Registering calls the listener at once with the current cdn group, which creates
            // localDns before the DNS chain below adds it; moving this after the DNS builder would
            // hand addDns a null.
            ConfigManager.getInstance().register("cdn", newConfig -> updateDomains(logger, newConfig));

            SmartDns dns = SmartDns.newBuilder()
                    .logger(logger)
                    .addSystem()
                    .addTencentDOH()
                    .addAliDOH()
                    .add360DOH()
                    .addDns(localDns)
                    .dnsCache(new DnsSpCache(Utils.getApp()))
                    .build();

            client = HttpClientFactory
                    .newBuilder()
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .logger(logger)
                    .dns(dns)
                    .addInterceptor(new SchemeSwitchInterceptor())
                    .addInterceptor(new DnsSwitchInterceptor())
                    .build();
        }
        return client;

    }


    /**
     * Creates localDns before the null check, so it exists even when there is no cdn group. Each
     * domain's host string is parsed as an HTTP URL and its bare host name is mapped to that
     * domain's IP list; a later domain with the same host name replaces the earlier entry.
     */
    private void updateDomains(AndroidLogger logger, DomainGroup newConfig) {
        if (logger.isDebug()) {
            logger.i("update domain", String.valueOf(newConfig));
        }
        if (localDns == null) {
            localDns = LocalIpDns.newBuilder().build();
        }
        if (newConfig == null) {
            return;
        }
        Map<String, List<String>> mapping = new LinkedHashMap<>();
        for (DomainGroup.Domain domain : newConfig.getDomains()) {
            mapping.put(HttpUrl.get(domain.getHost2()).host(), domain.getIps());
        }
        localDns.update(mapping);

    }


    /**
     * Synchronized, so only one fetch runs at a time. An empty or null API result falls through to
     * the CDN search, whose result, possibly null, is returned as is.
     */
    public synchronized String getApiContent() {
        OkHttpClient client = getClient();
        String config = ApiFetcher.fetchConfig(client);
        if (TextUtils.isEmpty(config)) {
            L.logWF("api content is Empty");
            config = CdnFetcher.fetchConfig(client);
        }
        return config;
    }

    private static final class CdnFetcher {

        // Tries every cdn domain with every file name; a failed response moves on, a missing body ends the search.
        private static String fetchConfig(OkHttpClient client) {
            DomainGroup group = ConfigManager.getInstance().getGroup("cdn");
            if (group != null) {
                for (DomainGroup.Domain domain : group.getDomains()) {
                    for (String fileName : fileNames) {
                        try {
                            // Example: for package com.x, a host ending in "/cfg" gets a "/" added
                            // and then "com.x.json" appended.
                            Request request = new Request.Builder()
                                    .url(domain.getBaseUrl() + fileName + ".json")
                                    .build();
                            Response response = client.newCall(request).execute();
                            try {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        return response.body().string();
                                    }
                                    L.logWF("body is null");
                                    return null;
                                }
                                L.logWF("response " + response.code());
                            } finally {
                                // Closing in finally releases the connection on every path,
                                // including the early returns above.
                                response.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }
    }

    private static final class ApiFetcher {

        /**
         * An IOException from the call is printed and turned into null, which makes getApiContent
         * try the CDN.
         */
        private static String fetchConfig(OkHttpClient client) {
            try {
                return request(client, "https://api.config-service.example/api/v2/backup/host?packageName=" + fileNames[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Returns null for a non-success code or a missing body; only I/O failures are thrown.
         */
        private static String request(OkHttpClient client, String url) throws IOException {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        return response.body().string();
                    } else {
                        L.logWF("body is null");
                    }
                } else {
                    L.logWF("response " + response.code());
                }
            } finally {
                response.close();
            }
            return null;
        }

    }
}
