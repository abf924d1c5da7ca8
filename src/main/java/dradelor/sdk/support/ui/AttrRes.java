/*
 * Holds fixed int identifiers for custom attributes, grouped by name prefix: item spans, fwave,
 * progress, fui, focus frame, float focus, shadow and clip margins. Every value starts with
 * 0x7f03, which in the Android resource ID layout (package byte, type byte, then a 16-bit entry)
 * marks them all as one resource type of the app package. Each field is a public static final int
 * set from a literal, so javac copies the number into every class that reads it. A changed value
 * therefore reaches callers only after they are recompiled.
 */
package dradelor.sdk.support.ui;

/**
 * Nothing in the Java types separates these ints from the ColorRes, DimenRes or IdRes values. Only
 * the second byte differs (0x03 here, 0x05 for colors), so a constant passed to the wrong kind of
 * lookup still compiles.
 */
public final class AttrRes {


    /**
     * The four item_height and item_span_* entries run 0x14d to 0x150 in name order (height, idle,
     * normal, selected), although item_span_normal is declared further down at its own line.
     */
    public static final int item_span_selected = 0x7f030150;
    public static final int item_span_idle = 0x7f03014e;
    public static final int item_height = 0x7f03014d;
    /**
     * The eight fwave_* entries fill 0x12e to 0x135 contiguously. They follow plain text order of
     * the full name, so fwave_back_acolor (0x12e) precedes fwave_back_acolor_after (0x12f), and
     * fwave_weight comes last.
     */
    public static final int fwave_front_acolor = 0x7f030132;
    public static final int fwave_front_acolor_after = 0x7f030133;
    public static final int fwave_back_acolor_after = 0x7f03012f;
    public static final int fwave_background_color = 0x7f030131;
    public static final int fwave_weight = 0x7f030135;
    public static final int fwave_front_alpha = 0x7f030134;
    public static final int fwave_back_alpha = 0x7f030130;
    public static final int fwave_back_acolor = 0x7f03012e;


    /**
     * The progress_color, progress_diameter and progress_stroke_width entries sit together at
     * 0x213 to 0x215. black_alpha (0x04c) and stroke (0x2a0) only share this declaration block.
     */
    public static final int black_alpha = 0x7f03004c;
    public static final int progress_diameter = 0x7f030214;
    public static final int progress_color = 0x7f030213;
    public static final int stroke = 0x7f0302a0;
    public static final int progress_stroke_width = 0x7f030215;


    public static final int data_state = 0x7f0300b3;

    public static final int item_span_normal = 0x7f03014f;

    public static final int scrollSpeed = 0x7f030274;

    public static final int marquee_text_align = 0x7f0301c6;

    public static final int off_y = 0x7f0301ef;

    public static final int border_color = 0x7f030051;
    /**
     * The ordering is case-sensitive: borderRadius gets 0x04e and border_color 0x051, because
     * uppercase 'R' sorts before '_'.
     */
    public static final int borderRadius = 0x7f03004e;


    public static final int ripple_width = 0x7f030239;
    public static final int append_width = 0x7f030033;
    public static final int ripple_height = 0x7f030238;
    public static final int append_height = 0x7f030032;

    public static final int round_radius = 0x7f03023d;


    /**
     * The fui_* names occupy the ten entries 0x124 to 0x12d, from fui_content to fui_titlecontent.
     * This places them directly before the fwave block at 0x12e.
     */
    public static final int fui_normal_width = 0x7f03012b;
    public static final int fui_focus_width = 0x7f030127;
    public static final int fui_normal_height = 0x7f03012a;
    public static final int fui_focus_height = 0x7f030126;


    public static final int disable_focus_intercept = 0x7f0300bd;
    public static final int fui_titlecontent = 0x7f03012d;
    public static final int fui_subcontent = 0x7f03012c;
    public static final int fui_normal = 0x7f030129;
    public static final int fui_lastfocus = 0x7f030128;
    public static final int fui_focus = 0x7f030125;
    public static final int fui_content = 0x7f030124;

    /**
     * These four text_border_* attribute IDs are distinct from DrawableRes.text_border
     * (0x7f070108), which shares the prefix but belongs to another type.
     */
    public static final int text_border_visible = 0x7f0302d0;
    public static final int text_border_width = 0x7f0302d1;
    public static final int text_border_radius = 0x7f0302cf;
    public static final int text_border_color = 0x7f0302ce;

    /**
     * The six enable_* flags are contiguous from 0x0db (enable_black_background, declared later)
     * to 0x0e0 (enable_shake_list_end).
     */
    public static final int enable_dispatch_draw = 0x7f0300dc;

    public static final int enable_dispatch_keyevent = 0x7f0300dd;

    public static final int enable_focus_memory = 0x7f0300de;

    public static final int enable_focus_scale = 0x7f0300df;

    /**
     * value_focus_scale, value_focus_scaleX and value_focus_scaleY take 0x302, 0x303 and 0x304,
     * with the bare name sorting first.
     */
    public static final int value_focus_scale = 0x7f030302;

    public static final int value_focus_scaleX = 0x7f030303;

    public static final int value_focus_scaleY = 0x7f030304;

    public static final int duration_focus_scale = 0x7f0300d5;

    public static final int focus_frame_shake_end = 0x7f030112;

    public static final int focus_scroll_offset = 0x7f030115;

    public static final int enable_shake_list_end = 0x7f0300e0;

    public static final int focus_frame_top_offset = 0x7f030114;
    public static final int focus_frame_left_offset = 0x7f03010e;

    public static final int addtion_scroll_offset = 0x7f030026;

    public static final int enable_black_background = 0x7f0300db;

    public static final int reverseLayout = 0x7f030237;

    public static final int layoutManager = 0x7f030158;

    public static final int stackFromEnd = 0x7f03029b;

    public static final int rowCount = 0x7f03023e;

    public static final int spanCount = 0x7f030290;

    public static final int fastScrollEnabled = 0x7f0300e5;

    public static final int fastScrollVerticalTrackDrawable = 0x7f0300e9;

    public static final int fastScrollVerticalThumbDrawable = 0x7f0300e8;

    public static final int fastScrollHorizontalTrackDrawable = 0x7f0300e7;

    public static final int fastScrollHorizontalThumbDrawable = 0x7f0300e6;

    public static final int columnCount = 0x7f03008d;

    public static final int subtitle_visible = 0x7f0302a7;

    /**
     * The float_focus_* entries run 0x0eb (focused_alpha) to 0x0f1 (type), ordered by the full
     * name rather than by declaration order.
     */
    public static final int float_focus_type = 0x7f0300f1;
    public static final int float_focus_reappear_interval = 0x7f0300f0;
    public static final int float_focus_marginTop = 0x7f0300ef;
    public static final int float_focus_marginRight = 0x7f0300ee;
    public static final int float_focus_marginLeft = 0x7f0300ed;
    public static final int float_focus_marginBottom = 0x7f0300ec;
    public static final int float_focus_focused_alpha = 0x7f0300eb;

    public static final int preloadRowNum = 0x7f03020e;

    public static final int layout_offset_x = 0x7f030197;

    public static final int layout_offset_y = 0x7f030198;


    /**
     * The focus_frame_* entries, together with focus_scroll_offset, form the run 0x10a to 0x115.
     * AttrRes.focus_frame_shadow (0x7f030111) differs from IdRes.focus_frame_shadow (0x7f0800e0),
     * so callers must qualify which class they mean.
     */
    public static final int focus_frame_contain_items = 0x7f03010a;

    public static final int tag_shadow_default = 0x7f0302b3;

    public static final int tag_focusbar = 0x7f0302af;

    public static final int tag_shadow = 0x7f0302b2;

    public static final int tag_hightlight = 0x7f0302b1;

    public static final int tag_cover = 0x7f0302ae;

    public static final int tag_content = 0x7f0302ad;

    public static final int tag_frame = 0x7f0302b0;

    public static final int focus_frame_move_duration = 0x7f03010f;
    public static final int focus_frame_top = 0x7f030113;
    public static final int focus_frame_shadow = 0x7f030111;
    public static final int focus_frame_pic = 0x7f030110;
    public static final int focus_frame_left = 0x7f03010d;
    public static final int focus_frame_item_width = 0x7f03010c;
    public static final int focus_frame_item_height = 0x7f03010b;

    public static final int shadow_top = 0x7f030283;
    public static final int shadow_right = 0x7f030282;
    public static final int shadow_left = 0x7f030280;
    public static final int shadow_image = 0x7f03027f;
    public static final int shadow_bottom = 0x7f03027e;

    public static final int space_time = 0x7f03028f;

    public static final int baselineMargin = 0x7f03004b;

    public static final int clipToPadding = 0x7f03007d;

    public static final int clipMarginVertical = 0x7f03007c;

    public static final int clipMarginHorizontal = 0x7f03007b;

    /**
     * clipMargin, clipMarginHorizontal, clipMarginVertical and clipToPadding are consecutive at
     * 0x07a to 0x07d.
     */
    public static final int clipMargin = 0x7f03007a;

    public static final int dominate_radius = 0x7f0300c3;

    public static final int inner_black_frame_width = 0x7f03014a;

    public static final int extra_width = 0x7f0300e4;

    public static final int extra_height = 0x7f0300e3;

}
