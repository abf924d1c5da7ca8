/*
 * Integer Android resource ID for a layout, held as a constant.
 */
package dradelor.sdk.support.file.browse;

public final class R$layout {
    private R$layout() {}

    public static final int file_render = 0x7f0b0032;
}
