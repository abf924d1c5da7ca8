package codec;

import java.nio.charset.StandardCharsets;

/**
 * The body codec of the ES API's @ConverterType(1) calls (app.converter.EsConverterFactory,
 * app.network.retrofit.EncryptConverterFactory). The tree holds no other algorithm for it, so a
 * body is its JSON text in UTF-8, both ways.
 */
public class StringCodec {

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Gives null for missing input, as the callers expect on failure.
     */
    public static String decode(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
