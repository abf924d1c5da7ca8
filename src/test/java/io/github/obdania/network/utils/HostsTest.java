/*
 * Checks Hosts.isValidIp, which accepts dotted IPv4 text and colon-separated IPv6 text. Also
 * checks Hosts.toInetAddress, which turns a host name and such IP text into an InetAddress without
 * a network lookup. toInetAddress returns null when either the IP text or the host name is
 * rejected.
 */
package io.github.obdania.network.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

public class HostsTest {

    @Test
    public void ipv4NeedsFourDecimalPartsUpTo255WithoutLeadingZeros() {
        assertTrue(Hosts.isValidIp("10.0.0.1"));
        // 256 is above 255, 01 has a leading zero, three parts are too few, and a trailing dot
        // leaves an empty fifth part.
        assertFalse(Hosts.isValidIp("256.1.1.1"));
        assertFalse(Hosts.isValidIp("01.2.3.4"));
        assertFalse(Hosts.isValidIp("1.2.3"));
        assertFalse(Hosts.isValidIp("1.2.3.4."));
        assertFalse(Hosts.isValidIp("api.example"));
    }

    @Test
    public void ipv6AllowsOneDoubleColonAndAnIpv4Tail() {
        assertTrue(Hosts.isValidIp("::1"));
        assertTrue(Hosts.isValidIp("2001:db8::10.0.0.1"));
        // A lone leading colon, a triple colon and a second "::" are all rejected. Nine groups are
        // too many, seven are too few without a "::" to fill the gap, and 12345 has more than four
        // hex digits.
        assertFalse(Hosts.isValidIp(":1"));
        assertFalse(Hosts.isValidIp("1:::2"));
        assertFalse(Hosts.isValidIp("1::2::3"));
        assertFalse(Hosts.isValidIp("1:2:3:4:5:6:7:8:9"));
        assertFalse(Hosts.isValidIp("1:2:3:4:5:6:7"));
        assertFalse(Hosts.isValidIp("12345::1"));
    }

    @Test
    public void toInetAddressKeepsTheHostNameAndPlacesGroupsAroundTheGap() {
        // "1::2" puts group 1 first and group 2 last, with six zero groups between. Each group
        // takes two big-endian bytes, so of the 16 bytes only byte 1 (=1) and byte 15 (=2) are
        // set.
        InetAddress address = Hosts.toInetAddress("cdn.example", "1::2");
        assertEquals("cdn.example", address.getHostName());
        byte[] expected = new byte[16];
        expected[1] = 1;
        expected[15] = 2;
        assertArrayEquals(expected, address.getAddress());

        assertArrayEquals(new byte[]{10, 0, 0, 1}, Hosts.toInetAddress("a-b.example", "10.0.0.1").getAddress());
        // Upper-case letters and an empty label between two dots make the host name invalid; three
        // dotted parts make the address invalid.
        assertNull(Hosts.toInetAddress("CDN.example", "10.0.0.1"));
        assertNull(Hosts.toInetAddress("a..example", "10.0.0.1"));
        assertNull(Hosts.toInetAddress("cdn.example", "10.0.0"));
    }
}
