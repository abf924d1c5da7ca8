/*
 * Integer Android resource IDs for the drawables in this package; KeyHintBuilder uses the four
 * arrow icons, the menu icon and the OK icon.
 */
package dradelor.sdk.support.file.browse;

public final class R$drawable {
    /**
     * The private constructor stops instantiation, so the class only holds constants.
     */
    private R$drawable() {}

    public static final int ic_arrow_circle_down = 0x7f0700a3;
    public static final int ic_arrow_circle_left = 0x7f0700a4;
    public static final int ic_arrow_circle_right = 0x7f0700a5;
    public static final int ic_arrow_circle_up = 0x7f0700a6;
    public static final int ic_menu = 0x7f0700bf;
    public static final int ic_ok = 0x7f0700c8;
}
