/*
 * Plain JUnit tests of PingOutputParser on sample ping output, and of the host check in
 * SystemPingTask. Each parse uses a fresh parser and reads its public fields. The target and its
 * address come from the header line, and the reply host and address from a reply line or a
 * TTL-exceeded line. The reached, timedOut, ttlExceeded and unknownHost flags are read the same
 * way.
 */
package com.uc.base.net.unet.diag.traceroute.ping_impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PingOutputParserTest {

    /**
     * A new parser for each call, so no field carries over from an earlier output.
     */
    private static PingOutputParser parse(String output) {
        PingOutputParser parser = new PingOutputParser();
        parser.parse(output);
        return parser;
    }

    @Test
    public void replyFromTheTargetMeansReached() {
        // The header gives the target and the address in parentheses. A "bytes from" line from
        // that address sets reached.
        PingOutputParser p = parse("PING gw.lan (10.0.0.1) 56(84) bytes of data.\n"
                + "64 bytes from gw.lan (10.0.0.1): icmp_seq=1 ttl=64 time=0.3 ms\n");
        assertEquals("gw.lan", p.target);
        assertEquals("10.0.0.1", p.targetIp);
        assertEquals("10.0.0.1", p.replyIp);
        assertEquals("gw.lan", p.replyHost);
        assertTrue(p.reached);
        assertFalse(p.timedOut);
    }

    @Test
    public void ttlExceededNamesTheHopAndIsNotATimeout() {
        // A "From" line ending in "Time to live exceeded" names the hop that answered, not the
        // target, and counts as neither reached nor timed out.
        PingOutputParser p = parse("PING example.com (93.184.216.34) 56(84) bytes of data.\n"
                + "From router.lan (10.0.0.1): icmp_seq=1 Time to live exceeded\n");
        assertTrue(p.ttlExceeded);
        assertEquals("10.0.0.1", p.replyIp);
        assertEquals("router.lan", p.replyHost);
        assertFalse(p.reached);
        assertFalse(p.timedOut);
    }

    @Test
    public void noReplyIsATimeoutAndUnknownHostIsNot() {
        // A header with no reply line is a timeout. An "unknown host" line sets unknownHost and
        // not timedOut.
        assertTrue(parse("PING a.example (192.0.2.7) 56(84) bytes of data.\n").timedOut);
        PingOutputParser unknown = parse("ping: unknown host nowhere.invalid\n");
        assertTrue(unknown.unknownHost);
        assertFalse(unknown.timedOut);
    }

    @Test
    public void aHostThatIsNoHostNameIsRefusedWithoutRunningPing() {
        final List<PingTask.PingResult> results = new ArrayList<>();
        // The semicolon makes the host no host name. The callback gets exactly one result before
        // ping returns, as the size check right after shows.
        new SystemPingTask().ping("a.example;reboot", 3, 1000,
                (task, result) -> results.add(result), false);
        assertEquals(1, results.size());
        assertTrue(results.get(0).unknownHost);
        assertFalse(results.get(0).hasResponse);
        // seq in the result is the 3 passed to ping.
        assertEquals(3, results.get(0).seq);
    }
}
