/*
 * Holds fixed int identifiers for color resources, all in the 0x7f05 block. Each is a compile-time
 * constant copied into readers by javac, so a caller sees a new value only after recompilation.
 * The field holds an identifier, not an ARGB color. Reading white_50 as a color would give
 * 0x7f0500cd, not any shade of white.
 */
package dradelor.sdk.support.ui;

public final class ColorRes {


    /**
     * The white_N entries follow text order, not numeric order: white_10 0x0c6, white_15 0x0c7,
     * white_20 0x0c8, white_30 0x0c9, white_4 0x0ca, white_40 0x0cb, white_5 0x0cc, then 50, 60,
     * 70 and 80 up to 0x0d0. The bare white sits just before them at 0x0c5.
     */
    public static final int white_10 = 0x7f0500c6;
    public static final int white_50 = 0x7f0500cd;
    public static final int white_20 = 0x7f0500c8;
    public static final int white_5 = 0x7f0500cc;
    public static final int white_40 = 0x7f0500cb;
    public static final int white_30 = 0x7f0500c9;
    public static final int actor_bar_bg = 0x7f05001b;
    public static final int all_category_tag = 0x7f05001c;
    public static final int auth_white = 0x7f050020;
    public static final int translucent = 0x7f0500bd;
    public static final int update_system_button = 0x7f0500c0;
    public static final int black_50 = 0x7f050027;
    public static final int quit_viewbg = 0x7f05009f;
    public static final int white_60 = 0x7f0500ce;
    public static final int white_15 = 0x7f0500c7;
    public static final int white = 0x7f0500c5;
    public static final int white_80 = 0x7f0500d0;
    public static final int black_70 = 0x7f050029;
    /**
     * The color_ names with digits or uppercase letters after the prefix (0x03a to 0x03f) sort
     * before color_actor_tag_back (0x040) and color_e1e1e1 (0x041), because digits and uppercase
     * come before lowercase.
     */
    public static final int color_C4132A = 0x7f05003d;
    public static final int blacks = 0x7f05002a;
    public static final int program_list_end_color = 0x7f050099;
    public static final int program_list_start_color = 0x7f05009a;
    public static final int update_system_line = 0x7f0500c1;
    public static final int main_bg = 0x7f050074;
    public static final int color_actor_tag_back = 0x7f050040;
    public static final int tv_station_tv_gray = 0x7f0500bf;
    public static final int quit_button_color = 0x7f05009e;
    public static final int color_number_background = 0x7f05004a;
    public static final int color_10182C_75 = 0x7f05003a;
    public static final int start_tips_textcolor = 0x7f0500ad;
    public static final int my_wifi_gray = 0x7f050088;
    public static final int main_text_color = 0x7f05007a;
    public static final int color_focus_textcolor = 0x7f050046;
    public static final int main_bg_end_color = 0x7f050075;
    public static final int start_tips_color = 0x7f0500ac;
    public static final int right_list_bg = 0x7f0500a0;
    public static final int main_btn_start_color = 0x7f050078;
    public static final int color_nulti_line_bg_focus = 0x7f050049;
    public static final int main_bg_start_color = 0x7f050076;
    /**
     * color_transparent (0x050) is a different entry from translucent (0x0bd), and both differ
     * from DrawableRes.translucent_bg.
     */
    public static final int color_transparent = 0x7f050050;
    public static final int black_30 = 0x7f050026;
    public static final int color_tab_item_focused = 0x7f05004e;
    public static final int color_e1e1e1 = 0x7f050041;
    public static final int color_multi_line_text_normal = 0x7f050048;
    public static final int main_btn_end_color = 0x7f050077;
    public static final int new_home_transparence = 0x7f050089;
    public static final int my_device_gray = 0x7f050087;
    public static final int left_list_bg = 0x7f050073;
    public static final int placeholder = 0x7f05008e;
    public static final int color_9A000000 = 0x7f05003b;
    public static final int black_60 = 0x7f050028;
    public static final int color_B50A27 = 0x7f05003c;
    public static final int color_E9CA94 = 0x7f05003e;
    public static final int color_FFCE00 = 0x7f05003f;
    public static final int color_mine_page_item_focus_bg2 = 0x7f050047;
    public static final int color_pleasant_bg_end = 0x7f05004b;
    public static final int color_pleasant_bg_start = 0x7f05004c;
    public static final int color_program_item_tv_unfocus = 0x7f05004d;
    public static final int color_tab_item_normal = 0x7f05004f;
    /**
     * The three color_tv_station_btn_* entries are consecutive at 0x051 to 0x053, with endcolor
     * before startcolor by name.
     */
    public static final int color_tv_station_btn_focus_endcolor = 0x7f050051;
    public static final int color_tv_station_btn_focus_startcolor = 0x7f050052;
    public static final int color_tv_station_btn_unfocus = 0x7f050053;
    public static final int focus_blue = 0x7f050068;
    public static final int focus_red = 0x7f050069;
    public static final int focus_text_bg_color = 0x7f05006a;
    public static final int white_4 = 0x7f0500ca;
    public static final int white_70 = 0x7f0500cf;


}
