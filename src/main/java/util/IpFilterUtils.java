package util;

/**
 * Turns dotted IPv4 addresses into the numeric form the AirPlay receiver's white list takes.
 */
public class IpFilterUtils {

    /**
     * "a.b.c.d" as the unsigned 32-bit number a·2^24 + b·2^16 + c·2^8 + d (network byte order).
     * Throws IllegalArgumentException when the text is not a dotted IPv4 address.
     */
    public static long convertIp(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + ip);
        }
        long value = 0;
        for (String part : parts) {
            int octet;
            try {
                octet = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip, e);
            }
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip);
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
