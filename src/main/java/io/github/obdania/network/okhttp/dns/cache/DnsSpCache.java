/*
 * Persists resolved addresses per host in a private SharedPreferences file, keeping each host's
 * addresses as a set of textual IPs. put turns the addresses into strings, get rebuilds them
 * through Hosts.toInetAddress, and isValid treats any stored entry as usable. setLogger from the
 * base class must be called before any of these methods, since each one checks logger.isDebug().
 */
package io.github.obdania.network.okhttp.dns.cache;

import android.content.Context;
import android.content.SharedPreferences;

import io.github.obdania.network.utils.Hosts;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DnsSpCache extends LoggerDnsCache {
    private final SharedPreferences preferences;

    public DnsSpCache(Context context) {
        this.preferences = context.getSharedPreferences("network.cache.dns", Context.MODE_PRIVATE);
    }

    @Override
    public void put(String host, List<InetAddress> data) {
        // Stored as a HashSet, so duplicate addresses collapse and the order given to put is not
        // kept when get reads them back.
        Set<String> set = new HashSet<>(5);
        for (InetAddress inetAddress : data) {
            set.add(inetAddress.getHostAddress());
        }
        if (logger.isDebug()) {
            logger.d("okhttp_.DnsCache", "put: " + host + " > " + set);
        }
        preferences.edit().putStringSet(host, set).apply();
    }

    @Override
    public List<InetAddress> get(String host) {
        // An unknown host yields an empty set, so get returns an empty list rather than null.
        Set<String> set = preferences.getStringSet(host, new HashSet<String>());
        if (logger.isDebug()) {
            logger.d("okhttp_.DnsCache", "get: " + host + " > " + set);
        }

        List<InetAddress> list = new ArrayList<>(5);
        for (String s : set) {
            try {
                InetAddress inetAddress = Hosts.toInetAddress(host, s);
                list.add(inetAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void clear(String host) {
        if (logger.isDebug()) {
            logger.d("okhttp_.DnsCache", "clear: " + host);
        }

        preferences.edit().remove(host).apply();
    }

    @Override
    public void clear() {
        if (logger.isDebug()) {
            logger.d("okhttp_.DnsCache", "clear all");
        }

        preferences.edit().clear().apply();
    }

    @Override
    public boolean isValid(String host) {
        if (logger.isDebug()) {
            logger.d("okhttp_.DnsCache", "isValid: " + host + " true");
        }

        // Entries never expire here; no age or other condition is checked.
        return true;
    }
}
