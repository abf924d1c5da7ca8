/*
 * Checks LocalIpDns, which answers lookups only from a table of host names to IP strings. The
 * table is built through the builder or replaced by update. Entries whose key is a URL are stored
 * under the URL's host. Strings that are not valid IPs are dropped. A host with no valid entry, or
 * with no entry at all, throws UnknownHostException.
 */
package io.github.obdania.network.okhttp.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LocalIpDnsTest {

    /**
     * Passes only if lookup throws UnknownHostException; a returned list fails the test with the
     * host name in the message.
     */
    private static void assertUnknown(LocalIpDns dns, String host) {
        try {
            dns.lookup(host);
            fail(host + " resolved");
        } catch (UnknownHostException expected) {
        }
    }

    @Test
    public void resolvesOnlyTheTableWithUrlKeysReducedToTheirHost() throws Exception {
        LocalIpDns dns = LocalIpDns.newBuilder()
                .add("https://api.example:8443/v1", Arrays.asList("192.0.2.1", "not-an-ip", "::1"))
                .add("bad.example", Collections.singletonList("300.1.1.1"))
                .build();
        List<InetAddress> addresses = dns.lookup("api.example");
        assertEquals(2, addresses.size());
        assertEquals("192.0.2.1", addresses.get(0).getHostAddress());
        // The returned address carries the queried host name as well as the raw address.
        assertEquals("api.example", addresses.get(0).getHostName());
        assertUnknown(dns, "bad.example");
        assertUnknown(dns, "other.example");
    }

    @Test
    public void updateReplacesTheWholeTable() throws Exception {
        LocalIpDns dns = LocalIpDns.newBuilder()
                .add("a.example", Collections.singletonList("192.0.2.1")).build();
        // update discards a.example rather than merging the new map into the old table.
        dns.update(Collections.singletonMap("b.example", Collections.singletonList("192.0.2.2")));
        assertUnknown(dns, "a.example");
        assertEquals("192.0.2.2", dns.lookup("b.example").get(0).getHostAddress());
        // clearLocalIpList removes the entry of a single host.
        dns.clearLocalIpList("b.example");
        assertUnknown(dns, "b.example");
    }
}
