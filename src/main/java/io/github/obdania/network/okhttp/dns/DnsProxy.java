/*
 * Wraps another Dns so it has a readable type name for logs and toString, and logs the start and
 * result of each lookup. The name comes either from the caller or from the kind of the wrapped
 * instance. lookup writes to the logger every time, so setLogger has to run before the first
 * lookup.
 */
package io.github.obdania.network.okhttp.dns;

import io.github.obdania.network.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.dnsoverhttps.DnsOverHttps;

public class DnsProxy implements Dns {

    private final Dns dns;

    private final String typeName;

    private Logger logger;

    public DnsProxy(String name, Dns dns) {
        this.typeName = name;
        this.dns = dns;
    }

    public DnsProxy(Dns dns) {
        // Identity check against the shared SYSTEM instance. LocalIpDns and SmartDns are matched
        // by type, and anything else becomes CUSTOM.
        if (dns == Dns.SYSTEM) {
            this.typeName = "SYSTEM";
        } else if (dns instanceof LocalIpDns) {
            this.typeName = "LOCAL";
        } else if(dns instanceof SmartDns){
            this.typeName = "SMART";
        } else {
            this.typeName = "CUSTOM";
        }
        this.dns = dns;
    }

    public Dns getDns() {
        return dns;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        logger.d("okhttp_.DnsProxy", typeName + " start " + host);
        // Exceptions from the wrapped lookup propagate, so the end line is logged only on success.
        final List<InetAddress> addresses = dns.lookup(host);
        logger.d("okhttp_.DnsProxy", typeName + " end " + addresses);
        return addresses;
    }

    public DnsProxy setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    @Override
    public String toString() {
        String s = "DNS" + "::" + typeName;
        // DoH entries show their endpoint and LocalIpDns entries show their host map. Other kinds
        // show only the type name, for example DNS::SYSTEM.
        if (dns instanceof DnsOverHttps) {
            s += " " + ((DnsOverHttps) dns).url();
        } else if (dns instanceof LocalIpDns) {
            s += " " + dns;
        }
        return s;
    }

}
