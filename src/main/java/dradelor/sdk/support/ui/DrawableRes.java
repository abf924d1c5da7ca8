/*
 * Holds fixed int identifiers for drawable resources, all in the 0x7f07 block. Like the other
 * classes, they are compile-time constants that javac copies into callers, so changes need
 * recompilation of readers. The entry part is 16 bits wide, so the numbering continues past 0xff,
 * as shadow_focus_v4 at 0x7f070100 shows.
 */
package dradelor.sdk.support.ui;

public final class DrawableRes {


    /**
     * The home_* entries run 0x09b (home_item_corner_bg) to 0x0a4 (home_text_focus_bg), although
     * they are declared out of order across this class.
     */
    public static final int home_item_shadow_bg = 0x7f0700a0;
    public static final int home_place_bg = 0x7f0700a2;
    public static final int home_item_normal = 0x7f07009f;
    public static final int home_place_left_bottom_bg = 0x7f0700a3;
    public static final int ic_num_index_bg = 0x7f0700c9;
    public static final int shadow = 0x7f0700fc;


    public static final int home_item_corner_bg = 0x7f07009b;

    /**
     * ic_common_def_placeholder, its circle and toprounder variants, ic_default and
     * ic_default_placeholder_img are consecutive at 0x0aa to 0x0ae.
     */
    public static final int ic_default_placeholder_img = 0x7f0700ae;

    public static final int ic_item_round_shadow_bg = 0x7f0700b9;

    /**
     * The shadow block is consecutive: shadow 0x0fc, shadow_default_v4 0x0fd,
     * shadow_focus_home_item_v2 0x0fe, shadow_focus_v2 0x0ff, then shadow_focus_v4 0x100.
     */
    public static final int shadow_default_v4 = 0x7f0700fd;

    public static final int shadow_focus_v2 = 0x7f0700ff;

    public static final int shadow_focus_home_item_v2 = 0x7f0700fe;

    /**
     * item_bar_bg, item_bar_focus_back and item_bar_unfocus_back take 0x0d4 to 0x0d6.
     * item_all_play_float at 0x0d3 sits just before them.
     */
    public static final int item_bar_unfocus_back = 0x7f0700d6;

    public static final int item_bar_bg = 0x7f0700d4;

    public static final int item_bar_focus_back = 0x7f0700d5;

    /**
     * The fifteen ic_item_* entries fill 0x0af to 0x0bd. ic_item_3d comes first because the digit
     * sorts before letters, and ic_item_vip_score comes last.
     */
    public static final int ic_item_subject = 0x7f0700bc;
    public static final int ic_item_short = 0x7f0700bb;
    public static final int ic_item_score_bg = 0x7f0700ba;
    public static final int ic_item_pre = 0x7f0700b8;
    public static final int ic_item_music = 0x7f0700b5;
    public static final int ic_item_vip_score = 0x7f0700bd;



    public static final int ic_item_popu = 0x7f0700b7;
    public static final int ic_item_pay_score = 0x7f0700b6;
    public static final int ic_item_hot = 0x7f0700b4;
    public static final int ic_item_free_score = 0x7f0700b3;
    public static final int ic_item_dts = 0x7f0700b2;
    public static final int ic_item_dolby = 0x7f0700b1;
    public static final int ic_item_children = 0x7f0700b0;
    public static final int ic_item_3d = 0x7f0700af;
    public static final int home_text_focus_bg = 0x7f0700a4;
    public static final int home_notice_bar_bg = 0x7f0700a1;
    public static final int ic_shadow_no_up = 0x7f0700cb;
    public static final int ic_default = 0x7f0700ad;
    public static final int ic_common_def_placeholder_toprounder = 0x7f0700ac;
    public static final int ic_common_def_placeholder_circle = 0x7f0700ab;
    public static final int ic_common_def_placeholder = 0x7f0700aa;
    public static final int home_item_focus_vip = 0x7f07009e;
    public static final int home_item_focus_shadow_bg = 0x7f07009d;
    public static final int home_item_focus = 0x7f07009c;

    public static final int icon_serier_right_arrow = 0x7f0700d2;
    public static final int icon_serier_left_arrow = 0x7f0700d1;

    public static final int text_border = 0x7f070108;

    public static final int translucent_bg = 0x7f07010b;

    public static final int item_all_play_float = 0x7f0700d3;

    public static final int shadow_focus_v4 = 0x7f070100;

    public static final int video_shadow_default = 0x7f07010c;

}
