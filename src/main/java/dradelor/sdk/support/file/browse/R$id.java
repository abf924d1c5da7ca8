/*
 * Integer Android resource IDs for views in this package, held as constants.
 */
package dradelor.sdk.support.file.browse;

public final class R$id {
    private R$id() {}

    public static final int container = 0x7f080087;
    public static final int file_frame = 0x7f0800c8;
}
