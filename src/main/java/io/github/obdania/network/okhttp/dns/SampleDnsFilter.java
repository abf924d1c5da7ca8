package io.github.obdania.network.okhttp.dns;

import java.net.InetAddress;

public class SampleDnsFilter implements DnsFilter {

    @Override
    public boolean shouldIgnore(InetAddress address) {
        if (address.isLoopbackAddress()) {
            return true;
        }
        return false;
    }

}
