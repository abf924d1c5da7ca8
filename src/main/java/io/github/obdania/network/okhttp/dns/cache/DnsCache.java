/*
 * Contract for a per-host cache of resolved addresses, with single and full clearing and a
 * validity check.
 */
package io.github.obdania.network.okhttp.dns.cache;

import java.net.InetAddress;
import java.util.List;

public interface DnsCache {

    void put(String host, List<InetAddress> data);

    List<InetAddress> get(String host);

    void clear(String host);

    void clear();

    boolean isValid(String host);
}
