/*
 * Downloads the configuration text for ConfigManager over a lazily built OkHttpClient.
 * fetchApiContent first asks the backup-host endpoint and, if that yields nothing, walks the cdn
 * group's domains for a package-specific or default JSON file. Building the client registers a cdn
 * listener whose updateDomains keeps a LocalIpDns filled with each cdn host's configured IPs, and
 * that LocalIpDns is handed to the SmartDns the client resolves through.
 */
package app.config;

import android.text.TextUtils;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.net.NetworkClients;
import dradelor.sdk.core.net.interceptor.DnsSwitchInterceptor;
import dradelor.sdk.core.net.interceptor.SchemeSwitchInterceptor;
import dradelor.sdk.core.utils.TagLoggerBuilder;

import io.github.obdania.network.OkHttpFactory;
import io.github.obdania.network.okhttp.dns.LocalIpDns;
import io.github.obdania.network.okhttp.dns.SmartDns;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HostFetcher {
    private LocalIpDns localDns;

    /**
     * Lookup order for cdn files: the app's package name first, then default; index 0 is also the
     * packageName query value.
     */
    public static final String[] fileNames = new String[]{
            Utils.getApp().getPackageName(),
            "default"
    };

    public synchronized String fetchApiContent() {
        OkHttpClient client = getClient();
        String content = BackupHostFetcher.fetchBackupHost(client);

        // Empty covers null, so any backup failure falls through to the cdn files.
        if (TextUtils.isEmpty(content)) {
            L.logWF("api content is Empty");
            content = CdnConfigFetcher.fetchCdnHost(client);
        }
        return content;
    }

    private OkHttpClient client;
    private synchronized OkHttpClient getClient() {
        if (client == null) {

            final TagLoggerBuilder logger = TagLoggerBuilder.newBuilder().prefix("[config] ").build();

            // Must run before the SmartDns is built: addListener calls the listener at once and
            // updateDomains creates localDns, so the builder gets a non-null LocalIpDns. When
            // reached from refreshConfig this thread already holds ConfigManager's lock, which
            // Java monitors allow re-entering.
            ConfigManager.getInstance().addListener("cdn", domainGroup -> updateDomains(logger, domainGroup));
            SmartDns dns = NetworkClients.createSmartDnsBuilder(logger, localDns).build();

            OkHttpFactory.Builder factoryBuilder = NetworkClients.createOkHttpFactoryBuilder();
            OkHttpClient.Builder builder = NetworkClients.createOkHttpBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .dns(dns)
                    .addInterceptor(new SchemeSwitchInterceptor())
                    .addInterceptor(new DnsSwitchInterceptor());

            client = factoryBuilder
                    .okBuilder(builder)
                    .logger(logger)
                    .build();
        }
        return client;
    }

    private static final class BackupHostFetcher {

        private static String fetchBackupHost(OkHttpClient client) {
            try {
                // The base can be overridden with the dradelor.sdk.backup_host system property.
                String versionUrl = System.getProperty("dradelor.sdk.backup_host", "https://api.jalrevio.com") + "/extscreenapi/api/extend_screen/v2/backup/host?packageName=" + fileNames[0];
                final Request request = new Request.Builder().url(versionUrl).build();
                // try-with-resources closes the response on every path; a non-2xx code, a null
                // body or an IOException all end in null.
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            return response.body().string();
                        } else {
                            L.logWF("body is null");
                        }
                    } else {
                        L.logWF("response "+response.code());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static final class CdnConfigFetcher {

        private static String fetchCdnHost(OkHttpClient client) {

            DomainGroup group = ConfigManager.getInstance().getGroup("cdn");
            if (group != null) {
                String fileName;
                // Domains in config order, and for each the names in fileNames order; e.g. a
                // domain whose host ends in /cfg is tried as /cfg/<package>.json, then
                // /cfg/default.json, via getBaseUrl.
                for (DomainGroup.Domain domain : group.getDomains()) {
                    for (String fileName2 : fileNames) {
                        fileName = fileName2;
                        try {
                            String versionUrl = domain.getBaseUrl() + fileName + ".json";
                            final Request request = new Request.Builder().url(versionUrl).build();
                            try (Response response = client.newCall(request).execute()) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        return response.body().string();
                                    } else {
                                        L.logWF("body is null");
                                        // A 2xx without a body ends the whole search, unlike a
                                        // non-2xx code or an IOException, which move on to the
                                        // next URL.
                                        return null;
                                    }
                                } else {
                                    L.logWF("response "+response.code());
                                }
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

    /**
     * Runs through the cdn listener; gp is null while the config has no cdn group. The LocalIpDns
     * created on the first call is kept, and later calls only update it.
     */
    private void updateDomains(TagLoggerBuilder logger, DomainGroup gp) {
        if (logger.isDebug()) {
            logger.i("update domain", String.valueOf(gp));
        }

        if (localDns == null) {
            localDns = LocalIpDns.newBuilder().build();
        }
        if (gp == null) {
            return;
        }

        // The linked map keeps config order; domains sharing a host name keep only the last one's
        // IPs.
        Map<String, List<String>> domainWithIps = new LinkedHashMap<>();
        HttpUrl url;
        for (DomainGroup.Domain domain : gp.getDomains()) {
            // HttpUrl.get throws IllegalArgumentException for a host that is not an http or https
            // URL.
            url = HttpUrl.get(domain.getHost2());
            domainWithIps.put(url.host(), domain.getIps());
        }
        localDns.update(domainWithIps);
    }
}
