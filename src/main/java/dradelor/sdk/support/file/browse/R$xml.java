/*
 * Integer Android resource ID for an XML resource, held as a constant.
 */
package dradelor.sdk.support.file.browse;

public final class R$xml {
    private R$xml() {}

    public static final int file_browse_path = 0x7f120001;
}
