/*
 * Resolves hostnames from an in-memory host-to-IP table instead of querying a server. The
 * constructor and update both build the table from string IPs. Every read or write takes the same
 * lock, so a lookup sees either the old table or the new one, never a half-built one. Hosts given
 * as URLs starting with http are reduced to their host part. Any host whose IPs all fail
 * conversion is left out.
 */
package io.github.obdania.network.okhttp.dns;

import io.github.obdania.network.log.Logger;
import io.github.obdania.network.utils.Hosts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.HttpUrl;

public class LocalIpDns implements Dns {

    private final Object lock = new Object();

    /**
     * Keys are bare hostnames after URL stripping. Values are never empty, because update skips
     * hosts with no converted addresses.
     */
    private final Map<String, List<InetAddress>> hostIps = new HashMap<>();

    private LocalIpDns(Map<String, List<String>> hostIpMap) {
        update(hostIpMap);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The key must match the stored bare hostname, so a URL form passed here removes nothing.
     */
    public void clearLocalIpList(String domain) {
        synchronized (lock) {
            hostIps.remove(domain);
        }
    }

    /**
     * 给定的对应关系
     *
     * @param hostname 域名或ip
     * @return 对应的ip列表
     * @throws UnknownHostException 未找到对应的ip
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> ips;
        synchronized (lock) {
            // Only the map read is locked. The list returned is the one held in the table itself.
            ips = hostIps.get(hostname);
        }
        if (ips == null || ips.isEmpty()) {
            throw new UnknownHostException(hostname);
        }
        return ips;
    }

    @Override
    public String toString() {
        synchronized (lock) {
            return hostIps == null || hostIps.isEmpty() ? "[]" : String.valueOf(hostIps);
        }
    }

    public void update(Map<String, List<String>> hostIpMap) {
        synchronized (lock) {
            // Clearing first makes update replace the whole table rather than merge into it. A
            // null map leaves the table empty.
            hostIps.clear();
            if (hostIpMap != null) {
                for (String host : hostIpMap.keySet()) {
                    List<String> ips = hostIpMap.get(host);
                    if (ips != null && ips.size() > 0) {
                        if (host.startsWith("http")) {
                            HttpUrl url = HttpUrl.get(host);
                            host = url.host();
                        }
                        List<InetAddress> addresses = new ArrayList<>();
                        for (String ip : ips) {
                            // Null results are skipped, so IP strings that fail conversion drop
                            // out without an error.
                            InetAddress inetAddress = Hosts.toInetAddress(host, ip);
                            if (inetAddress != null) {
                                addresses.add(inetAddress);
                            }
                        }
                        if (addresses.size() > 0) {
                            hostIps.put(host, addresses);
                        }
                    }
                }
            }
        }
    }

    public static final class Builder {

        private final Map<String, List<String>> hostIpMap = new HashMap<>();

        private Logger logger;

        private Builder() {

        }

        public Builder add(String hostname, List<String> ips) {
            // A repeated hostname replaces the earlier list.
            hostIpMap.put(hostname, ips);
            return this;
        }

        public LocalIpDns build() {
            return new LocalIpDns(hostIpMap);
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

    }

}
