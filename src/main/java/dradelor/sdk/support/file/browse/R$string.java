/*
 * Integer Android resource ID for the app name string, held as a constant.
 */
package dradelor.sdk.support.file.browse;

public final class R$string {
    private R$string() {}

    public static final int app_name = 0x7f0f0038;
}
