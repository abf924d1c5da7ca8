/*
 * Integer Android resource ID for a theme style, held as a constant.
 */
package dradelor.sdk.support.file.browse;

public final class R$style {
    private R$style() {}

    public static final int DradeLorDarkTheme = 0x7f1000a5;
}
