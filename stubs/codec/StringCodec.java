/*
 * Stand-in for the ES server's body cipher (package codec), used by app.converter.EsConverterFactory
 * for @ConverterType(1) calls. The real algorithm is not in the tree, so this one is plain UTF-8 in
 * both directions; the stub server reads and writes such bodies as plain JSON.
 */
package codec;

import java.nio.charset.StandardCharsets;

public class StringCodec {

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Gives null for missing input, as the caller expects on failure.
     */
    public static String decode(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
