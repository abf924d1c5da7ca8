package io.github.obdania.network.okhttp.compat;

import java.nio.charset.StandardCharsets;

/**
 * Makes header values legal for OkHttp, which accepts only tab and the printable ASCII range.
 */
public class CharacterUtils {

    /**
     * Each other character is written as the %XX escapes of its UTF-8 bytes; null becomes "".
     */
    public static String toSafeString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            int count = Character.charCount(codePoint);
            if (codePoint == '\t' || (codePoint >= 0x20 && codePoint <= 0x7e)) {
                builder.append((char) codePoint);
            } else {
                for (byte b : value.substring(i, i + count).getBytes(StandardCharsets.UTF_8)) {
                    builder.append(String.format("%%%02X", b & 0xff));
                }
            }
            i += count;
        }
        return builder.toString();
    }
}
