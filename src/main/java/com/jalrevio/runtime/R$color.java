/*
 * Named int constants for colors, one per field, in a final class that can't be instantiated. Each
 * field is a compile-time constant, so Java copies its value into any class that reads it. A
 * changed value only reaches code that is recompiled.
 */
package com.jalrevio.runtime;

public final class R$color {
    public static final int app_background_color = 2131034143;
    public static final int black = 2131034149;
    public static final int card_bg = 2131034163;
    public static final int colorTextColorSelected = 2131034167;
    public static final int colorTextColorWhite = 2131034168;
    public static final int dialog_btn_ok_color = 2131034197;
    public static final int dialog_btn_text_color = 2131034198;
    public static final int main_color = 2131034229;
    public static final int orange = 2131034249;
    public static final int play_background_color = 2131034251;
    public static final int player_no_connected = 2131034252;
    /**
     * purple_200, purple_500 and purple_700 hold consecutive values, as do teal_200 and teal_700.
     */
    public static final int purple_200 = 2131034263;
    public static final int purple_500 = 2131034264;
    public static final int purple_700 = 2131034265;
    public static final int runtime_button_text = 2131034275;
    public static final int teal_200 = 2131034288;
    public static final int teal_700 = 2131034289;
    public static final int text_normal = 2131034292;
    public static final int theme_bg = 2131034293;
    public static final int title_selected = 2131034294;
    public static final int transparent = 2131034298;
    /**
     * The three wfd_txt entries run without a gap from 2131034302 to 2131034304.
     */
    public static final int wfd_txt_color = 2131034302;
    public static final int wfd_txt_press_color = 2131034303;
    public static final int wfd_txt_select_color = 2131034304;
    public static final int white = 2131034305;

    private R$color() {
    }
}
