/*
 * A cache that stores nothing: writes and clears are ignored, every lookup returns an empty list
 * and isValid reports false, so no host ever has a usable entry.
 */
package io.github.obdania.network.okhttp.dns.cache;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

public class DnsNoneCache extends LoggerDnsCache {
    @Override
    public void put(String host, List<InetAddress> data) {
    }

    @Override
    public List<InetAddress> get(String host) {
        return Collections.emptyList();
    }

    @Override
    public void clear(String host) {
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isValid(String host) {
        return false;
    }
}
