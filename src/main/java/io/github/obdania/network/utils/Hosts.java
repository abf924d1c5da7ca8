/*
 * Parses textual IPv4 and IPv6 addresses into raw bytes and checks host names, so that an
 * InetAddress can be built from a host and an IP without a DNS lookup. toInetAddress validates the
 * host, tries the IPv4 parser then the IPv6 parser, and passes the resulting 4 or 16 bytes to
 * InetAddress.getByAddress. Both parsers return null instead of throwing on malformed text.
 */
package io.github.obdania.network.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Hosts {

    private static byte[] parseIpv4(String v) {
        int octet;
        int octets = 0;
        int current = 0;
        int numDigits = 0;
        byte[] bytes = new byte[4];
        int length = v.length();
        for (int i = 0; i < length; i++) {
            char ch = v.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (numDigits == 3) {
                    return null;
                }
                // After a first digit 0, current is still 0, so "0" passes but "00" and "012"
                // fail.
                if (numDigits > 0 && current == 0) {
                    return null;
                }
                numDigits++;
                octet = (ch - '0');
                current = (current * 10) + octet;
                if (current > 255) {
                    return null;
                }
                continue;
            } else if (ch == '.') {
                if (octets == 3) {
                    return null;
                }
                if (numDigits == 0) {
                    return null;
                }
                bytes[octets++] = (byte) current;
                current = 0;
                numDigits = 0;
                continue;
            } else {
                return null;
            }
        }
        if (octets != 3) {
            return null;
        }
        if (numDigits == 0) {
            return null;
        }
        bytes[octets] = (byte) current;
        return bytes;
    }

    /**
     * Splits on ':' keeping empty parts (limit -1), so "::" shows up as one empty part, or two at
     * either end. Groups fill bytes left to right, nulls records the byte index where "::" sat,
     * and the bytes after it are shifted right at the end.
     */
    private static byte[] parseIpv6(String v) {
        String[] parts;
        int limit = -1;
        byte[] bytes = new byte[16];
        parts = v.split(":", limit);
        int end = parts.length - 1;
        byte[] ipv4Buf;
        int i = 0;
        int j = 0;
        // A lone leading ':' is rejected; a leading "::" skips one of its two empty parts.
        if (parts[i].length() == 0) {
            if (end - i <= 0 || parts[i + 1].length() != 0) {
                return null;
            }
            i++;
        }
        if (parts[end].length() == 0) {
            if (end - i <= 0 || parts[end - 1].length() != 0) {
                return null;
            }
            end--;
        }
        if ((end - i) + 1 > 8) {
            return null;
        }
        int index = 0;
        int nulls = -1;
        for (int j2 = i; j2 <= end; j2++) {
            if (parts[j2].length() == 0) {
                if (nulls >= 0) {
                    return null;
                }
                nulls = index;
            } else if (parts[j2].indexOf(46) >= 0) {
                if (j2 < end) {
                    return null;
                }
                // The dotted part must be last and preceded by at most six groups, so its four
                // bytes end by byte 16.
                if (j2 - i > 6) {
                    return null;
                }
                ipv4Buf = parseIpv4(parts[j2]);
                if (ipv4Buf == null) {
                    return null;
                }
                j = 0;
                while (j < 4) {
                    bytes[index] = ipv4Buf[j];
                    j++;
                    index++;
                }
            } else {
                j = 0;
                while (j < parts[j2].length()) {
                    if (Character.digit(parts[j2].charAt(j), 16) < 0) {
                        return null;
                    }
                    j++;
                }
                try {
                    int val = Integer.parseInt(parts[j2], 16);
                    // Rejects groups above ffff, such as "10000"; a zero-padded group like "00001"
                    // still passes.
                    if (val > 65535 || val < 0) {
                        return null;
                    }
                    int index2 = index + 1;
                    bytes[index] = (byte) (val >>> 8);
                    index = index2 + 1;
                    bytes[index2] = (byte) (val & 255);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        if (index < 16) {
            if (nulls < 0) {
                return null;
            }
        }
        if (nulls >= 0) {
            // Moves the bytes written after "::" to the end and zeroes the gap. Example: "fe80::1"
            // writes fe 80 00 01, index 4, nulls 2; bytes 2-3 move to 14-15 and bytes 2-13 become
            // zero. "::" alone yields sixteen zero bytes.
            int nextValue = (16 - index) + nulls;
            int nextValue2 = nulls;
            System.arraycopy(bytes, nextValue2, bytes, nextValue, index - nulls);
            for (int nextValue3 = nulls; nextValue3 < nextValue; nextValue3++) {
                bytes[nextValue3] = 0;
            }
        }
        return bytes;
    }

    /**
     * Accepts only lowercase letters, digits, '-' and '.', at most 253 characters, with each label
     * 1 to 63 long; "Example.com", "a..b", ".a" and the empty string are rejected.
     */
    public static boolean isValidHost(String host) {
        if (host == null) {
            return false;
        }
        if (host.length() > 253) {
            return false;
        }
        int labelLength = 0;
        int length = host.length();
        for (int i = 0; i < length; i++) {
            char ch = host.charAt(i);
            if (ch == '.') {
                if (labelLength < 1 || labelLength > 63) {
                    return false;
                }
                labelLength = 0;
            } else {
                labelLength++;
            }
            if (ch < 'a' || ch > 'z') {
                if (ch < '0' || ch > '9') {
                    if (ch != '-' && ch != '.') {
                        return false;
                    }
                }
            }
        }
        if (labelLength < 1 || labelLength > 63) {
            return false;
        }
        return true;
    }

    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        byte[] bytes = parseIpv4(ip);
        if (bytes == null) {
            bytes = parseIpv6(ip);
        }
        if (bytes == null) {
            return false;
        }
        return true;
    }

    public static InetAddress toInetAddress(String host, String ip) {
        if (!isValidHost(host)) {
            return null;
        }
        if (ip == null) {
            return null;
        }
        byte[] bytes = parseIpv4(ip);
        if (bytes == null) {
            bytes = parseIpv6(ip);
        }
        if (bytes == null) {
            return null;
        }
        try {
            // getByAddress attaches the host without a lookup; the arrays here are always 4 or 16
            // bytes long, so UnknownHostException is not expected.
            return InetAddress.getByAddress(host, bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
