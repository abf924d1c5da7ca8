/*
 * Checks SmartDns, which tries a list of Dns resolvers through a current index that callers move
 * on after a failure. switchToNextDns advances the index and wraps from the last resolver back to
 * the first. The variant that takes the index the caller saw advances only once for callers
 * holding the same stale index. IP literals are answered without any resolver and loopback answers
 * are filtered out. With a DnsSpCache built on the application context, the remaining addresses
 * outlive the instance, so a later instance can answer when its own resolver fails.
 */
package io.github.obdania.network.okhttp.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.github.obdania.network.okhttp.dns.cache.DnsSpCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartDnsTest {

    /**
     * Builds an address with a fixed host name and four bytes, with no lookup; the casts let
     * values above 127 fit a signed byte.
     */
    private static InetAddress ip(String host, int a, int b, int c, int d) throws UnknownHostException {
        return InetAddress.getByAddress(host, new byte[]{(byte) a, (byte) b, (byte) c, (byte) d});
    }

    /**
     * A resolver that fails every lookup, used to force switching or the fall back to the cache.
     */
    private static final Dns FAILING = host -> {
        throw new UnknownHostException("down");
    };

    @Test
    public void switchesToTheNextDnsAndWrapsAfterTheLast() throws Exception {
        InetAddress good = ip("api.example", 192, 0, 2, 10);
        SmartDns dns = SmartDns.newBuilder().addDns(FAILING)
                .addDns(host -> Collections.singletonList(good)).build();
        // The first resolver is current and always fails, so this lookup must throw.
        try {
            dns.lookup("api.example");
            fail();
        } catch (UnknownHostException expected) {
        }
        // With two resolvers and the index at 0, a switch is still possible.
        assertTrue(dns.canSwitchDns());
        assertTrue(dns.switchToNextDns("api.example"));
        assertEquals(Collections.singletonList(good), dns.lookup("api.example"));
        // Index 1 is the last resolver, so canSwitchDns is false; the switch attempt returns false
        // and the index wraps back to 0.
        assertFalse(dns.canSwitchDns());
        assertFalse(dns.switchToNextDns("api.example"));
        assertEquals(0, dns.getCurrentDnsIndex());
    }

    @Test
    public void staleCallersAdvanceTheIndexOnce() throws Exception {
        SmartDns dns = SmartDns.newBuilder().addDns(FAILING).addDns(FAILING).addDns(FAILING).build();
        try {
            dns.lookup("api.example");
        } catch (UnknownHostException expected) {
        }
        // Two callers that both saw index 0: the first moves the index to 1, and the second finds
        // it changed and leaves it, though both calls return true.
        assertTrue(dns.switchToNextDns("api.example", 0));
        assertTrue(dns.switchToNextDns("api.example", 0));
        assertEquals(1, dns.getCurrentDnsIndex());
    }

    @Test
    public void ipLiteralsSkipTheDnsList() throws Exception {
        SmartDns dns = SmartDns.newBuilder().addDns(FAILING).build();
        assertEquals("10.0.0.1", dns.lookup("10.0.0.1").get(0).getHostAddress());
    }

    @Test
    public void loopbackAnswersAreDroppedAndTheRestIsCachedAcrossInstances() throws Exception {
        InetAddress loop = ip("cdn.example", 127, 0, 0, 1);
        InetAddress real = ip("cdn.example", 198, 51, 100, 4);
        SmartDns first = SmartDns.newBuilder()
                .dnsCache(new DnsSpCache(RuntimeEnvironment.getApplication()))
                .addDns(host -> Arrays.asList(loop, real)).build();
        assertEquals(Collections.singletonList(real), first.lookup("cdn.example"));

        SmartDns later = SmartDns.newBuilder()
                .dnsCache(new DnsSpCache(RuntimeEnvironment.getApplication()))
                .addDns(FAILING).build();
        // This instance's only resolver fails, so the answer must come from the address the first
        // instance cached.
        List<InetAddress> cached = later.lookup("cdn.example");
        assertEquals("198.51.100.4", cached.get(0).getHostAddress());
        // The cached entry keeps the host name along with the address.
        assertEquals("cdn.example", cached.get(0).getHostName());

        // Once the cache entry is gone, only the failing resolver is left.
        later.clearCache("cdn.example");
        try {
            later.lookup("cdn.example");
            fail();
        } catch (UnknownHostException expected) {
        }

        // An answer made only of loopback addresses ends up empty and is reported as
        // UnknownHostException rather than as an empty list.
        SmartDns onlyLoopback = SmartDns.newBuilder().addDns(host -> Collections.singletonList(loop)).build();
        try {
            onlyLoopback.lookup("cdn.example");
            fail();
        } catch (UnknownHostException expected) {
        }
    }
}
