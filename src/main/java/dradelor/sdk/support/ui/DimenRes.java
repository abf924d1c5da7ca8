/*
 * Holds fixed int identifiers for dimension resources, all in the 0x7f06 block, as compile-time
 * constants that javac copies into every reader. A name such as dp_8 describes the resource, but
 * the field holds an identifier (0x7f060072 = 2131099762), not 8. Passing it straight to
 * DensityUtil.dipToPx would scale that identifier instead of a length. The entries are numbered by
 * the text order of the names, so the ordering of any numeric suffix is not numeric.
 */
package dradelor.sdk.support.ui;

public final class DimenRes {

    /**
     * The sp_* entries run 0x0d8 (sp_12) to 0x0df (sp_24) in the order 12, 13, 14, 15, 16, 18, 20,
     * 24. Here text order happens to match numeric order because all suffixes have two digits.
     */
    public static final int sp_18 = 0x7f0600dd;
    public static final int sp_14 = 0x7f0600da;
    public static final int sp_16 = 0x7f0600dc;
    public static final int sp_24 = 0x7f0600df;

    /**
     * The dp_* entries show text ordering: dp_12 0x061, dp_132 0x062, dp_15 0x063. Likewise dp_180
     * 0x065 comes before dp_2 0x066, and dp_30 0x06b before dp_4 0x06c. The last entry is dp_80 at
     * 0x073.
     */
    public static final int dp_12 = 0x7f060061;
    public static final int dp_16 = 0x7f060064;
    public static final int dp_8 = 0x7f060072;
    public static final int dp_4 = 0x7f06006c;
    public static final int dp_30 = 0x7f06006b;
    public static final int dp_20 = 0x7f060067;

    public static final int activity_details_move_screen = 0x7f060051;
    public static final int activity_homepage_two_item_spacing_13dp = 0x7f060052;
    public static final int actor_tag_text_size = 0x7f060055;
    public static final int bar_height_common = 0x7f060056;
    public static final int dp_10 = 0x7f060060;
    public static final int dp_132 = 0x7f060062;
    public static final int dp_15 = 0x7f060063;
    public static final int dp_180 = 0x7f060065;
    public static final int dp_2 = 0x7f060066;
    public static final int dp_200 = 0x7f060068;
    public static final int dp_24 = 0x7f060069;
    public static final int dp_27 = 0x7f06006a;
    public static final int dp_40 = 0x7f06006d;
    public static final int dp_45 = 0x7f06006e;
    public static final int dp_50 = 0x7f06006f;
    public static final int dp_6 = 0x7f060070;
    public static final int dp_60 = 0x7f060071;
    public static final int dp_80 = 0x7f060073;
    /**
     * The three fastscroll_* dimensions are consecutive at 0x08c to 0x08e and sit just before
     * focus_border_stroke (0x08f).
     */
    public static final int fastscroll_default_thickness = 0x7f06008c;
    public static final int fastscroll_margin = 0x7f06008d;
    public static final int fastscroll_minimum_range = 0x7f06008e;
    public static final int focus_border_stroke = 0x7f06008f;
    public static final int frame_border_corner = 0x7f060090;
    public static final int head_video_view_height = 0x7f060091;
    public static final int head_video_view_width = 0x7f060092;
    /**
     * The heart_anim_* and heart_size_* entries form one run from 0x093 to 0x09a.
     * heart_size_height precedes heart_size_width by name.
     */
    public static final int heart_anim_bezier_x_rand = 0x7f060093;
    public static final int heart_anim_init_x = 0x7f060094;
    public static final int heart_anim_init_y = 0x7f060095;
    public static final int heart_anim_length = 0x7f060096;
    public static final int heart_anim_length_rand = 0x7f060097;
    public static final int heart_anim_x_point_factor = 0x7f060098;
    public static final int heart_size_height = 0x7f060099;
    public static final int heart_size_width = 0x7f06009a;
    public static final int home_page_viewpager_marginright = 0x7f0600a2;
    public static final int homepage_two_item_0_8dp = 0x7f0600a3;
    public static final int homepage_two_item_10dp = 0x7f0600a4;
    public static final int homepage_two_item_50dp = 0x7f0600a5;
    public static final int homepage_two_item_text_coordinate_10 = 0x7f0600a6;
    public static final int homepage_two_item_text_coordinate_44 = 0x7f0600a7;
    public static final int index_number_text_size_common = 0x7f0600a8;
    public static final int item_bar_corner = 0x7f0600a9;
    /**
     * The item_touch_helper_* names are grouped at 0x0aa to 0x0ac, between item_bar_corner (0x0a9)
     * and item_tv_station_program_width (0x0ad).
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600aa;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0600ab;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f0600ac;
    public static final int item_tv_station_program_width = 0x7f0600ad;
    /**
     * The list_user_* entries run 0x0ae to 0x0b7. They are separate from
     * user_list_screennname_tv_width (0x10e) and screennname_tv_width (0x0d7), whose names are
     * used exactly as spelled.
     */
    public static final int list_user_add_height = 0x7f0600ae;
    public static final int list_user_add_width = 0x7f0600af;
    public static final int list_user_avatar_ll_paddingleft = 0x7f0600b0;
    public static final int list_user_avatar_width = 0x7f0600b1;
    public static final int list_user_divider_height = 0x7f0600b2;
    public static final int list_user_divider_width = 0x7f0600b3;
    public static final int list_user_remove_iv_height = 0x7f0600b4;
    public static final int list_user_remove_iv_width = 0x7f0600b5;
    public static final int list_user_remove_ll_width = 0x7f0600b6;
    public static final int list_user_sn_marginleft = 0x7f0600b7;
    public static final int net_text_size = 0x7f0600b8;
    public static final int net_textbo_18sp = 0x7f0600b9;
    public static final int net_textbo_margintop = 0x7f0600ba;
    public static final int net_tipsview_height = 0x7f0600bb;
    public static final int net_tipsview_width = 0x7f0600bc;
    /**
     * The quit_* entries occupy 0x0cc to 0x0d6 in text order, from quit_btn_height through
     * quit_view_width.
     */
    public static final int quit_btn_height = 0x7f0600cc;
    public static final int quit_btn_margin = 0x7f0600cd;
    public static final int quit_btn_width = 0x7f0600ce;
    public static final int quit_dialog_height = 0x7f0600cf;
    public static final int quit_dialog_width = 0x7f0600d0;
    public static final int quit_line_margintop = 0x7f0600d1;
    public static final int quit_title_margintop = 0x7f0600d2;
    public static final int quit_title_textsize = 0x7f0600d3;
    public static final int quit_view_height = 0x7f0600d4;
    public static final int quit_view_marginleft = 0x7f0600d5;
    public static final int quit_view_width = 0x7f0600d6;
    public static final int screennname_tv_width = 0x7f0600d7;
    public static final int sp_12 = 0x7f0600d8;
    public static final int sp_13 = 0x7f0600d9;
    public static final int sp_15 = 0x7f0600db;
    public static final int sp_20 = 0x7f0600de;
    public static final int star_tip_margin = 0x7f0600e0;
    public static final int start_img_height = 0x7f0600e1;
    public static final int start_img_width = 0x7f0600e2;
    public static final int start_line_height = 0x7f0600e3;
    public static final int start_line_width = 0x7f0600e4;
    public static final int start_real_height = 0x7f0600e5;
    public static final int start_real_margin = 0x7f0600e6;
    public static final int start_version_marginbottom = 0x7f0600e7;
    public static final int start_version_marginright = 0x7f0600e8;
    public static final int start_version_size = 0x7f0600e9;
    public static final int starttip_size = 0x7f0600ea;
    public static final int tip_margin_bottom = 0x7f0600f4;
    public static final int tips_x = 0x7f0600f5;
    public static final int tips_y = 0x7f0600f6;
    public static final int tv_station_program_item_height = 0x7f0600ff;
    /**
     * The update_system_dialog_* entries run 0x100 to 0x10d. Text order puts 150dp (0x103) before
     * 15dp (0x104), since '0' sorts before 'd', and 2dp (0x109) after 280dp (0x108).
     */
    public static final int update_system_dialog_10dp = 0x7f060100;
    public static final int update_system_dialog_12dp = 0x7f060101;
    public static final int update_system_dialog_14sp = 0x7f060102;
    public static final int update_system_dialog_150dp = 0x7f060103;
    public static final int update_system_dialog_15dp = 0x7f060104;
    public static final int update_system_dialog_18sp = 0x7f060105;
    public static final int update_system_dialog_20dp = 0x7f060106;
    public static final int update_system_dialog_23sp = 0x7f060107;
    public static final int update_system_dialog_280dp = 0x7f060108;
    public static final int update_system_dialog_2dp = 0x7f060109;
    public static final int update_system_dialog_350dp = 0x7f06010a;
    public static final int update_system_dialog_400dp = 0x7f06010b;
    public static final int update_system_dialog_40dp = 0x7f06010c;
    public static final int update_system_dialog_5dp = 0x7f06010d;
    public static final int user_list_screennname_tv_width = 0x7f06010e;
    public static final int userlist_item_height = 0x7f06010f;
    public static final int userlist_item_width = 0x7f060110;
    public static final int waterfall_padding_horizontal = 0x7f060111;


}
