/*
 * Holds styleable attribute tables for custom views as pairs of constants. Each view gets an int
 * array of attribute resource IDs and one int index per attribute, giving that attribute's
 * position in the array. An index constant means something only against the array whose name it
 * starts with: FBorderTextView_text_border_radius is 1, which selects the second ID in
 * FBorderTextView. Several views share arrays with the same contents, so one attribute can sit at
 * the same index in more than one table, or at different indices in different tables.
 */
package dradelor.sdk.support.ui;

/**
 * 控件样式属性的资源 ID 数组及其下标。
 */
public final class StyleableAttributes {

    /**
     * A single-entry array pairs with an index of 0. The same pattern holds for
     * FBaselineFocusRowsRecycleView, FExtendGallery, FFocusTitleBarView, FVerticalViewPager,
     * FWheelRecyclerView, RoundAngleImageView and TVRootView below.
     */
    public static final int[] CircleDominateImageView = {0x7f0300c3};
    public static final int CircleDominateImageView_dominate_radius = 0;
    public static final int[] FBaselineFocusRowsRecycleView = {0x7f03004b};
    public static final int FBaselineFocusRowsRecycleView_baselineMargin = 0;
    /**
     * Indices run from 0 to 3 in the order the IDs are listed. The index names are declared
     * alphabetically, which here matches the array order. Inserting an ID in the middle would
     * shift every index after it, so the array and its constants must change together.
     */
    public static final int[] FBorderTextView = {0x7f0302ce, 0x7f0302cf, 0x7f0302d0, 0x7f0302d1};
    public static final int FBorderTextView_text_border_color = 0;
    public static final int FBorderTextView_text_border_radius = 1;
    public static final int FBorderTextView_text_border_visible = 2;
    public static final int FBorderTextView_text_border_width = 3;
    /**
     * FCardView and TVFrameLayout, TVImageView, TVLinearLayout, TVRelativeLayout and TVTextView
     * use the same nine IDs in the same order with the same index values. A change to one of these
     * arrays has to be repeated in the others to keep a shared attribute at one index. For
     * example, value_focus_scaleY is 8 in each, the last of the nine entries.
     */
    public static final int[] FCardView = {0x7f0300d5, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f0300ef, 0x7f030302, 0x7f030303, 0x7f030304};
    public static final int FCardView_duration_focus_scale = 0;
    public static final int FCardView_float_focus_focused_alpha = 1;
    public static final int FCardView_float_focus_marginBottom = 2;
    public static final int FCardView_float_focus_marginLeft = 3;
    public static final int FCardView_float_focus_marginRight = 4;
    public static final int FCardView_float_focus_marginTop = 5;
    public static final int FCardView_value_focus_scale = 6;
    public static final int FCardView_value_focus_scaleX = 7;
    public static final int FCardView_value_focus_scaleY = 8;
    /**
     * The ID at index 1, enable_black_background, is also the only entry of FSimpleBlueFrame,
     * where its index is 0. The same attribute therefore has a different index in each of the two
     * tables.
     */
    public static final int[] FColorBorderFrame = {0x7f030051, 0x7f0300db, 0x7f03014a};
    public static final int FColorBorderFrame_border_color = 0;
    public static final int FColorBorderFrame_enable_black_background = 1;
    public static final int FColorBorderFrame_inner_black_frame_width = 2;
    public static final int[] FDataStateView = {0x7f0300b3, 0x7f0301ef};
    public static final int FDataStateView_data_state = 0;
    public static final int FDataStateView_off_y = 1;
    public static final int[] FExtendGallery = {0x7f03014e};
    public static final int FExtendGallery_item_span_idle = 0;
    /**
     * FExtraSpaceView repeats these two IDs at the same positions and appends two more. As a
     * result, extra_height and extra_width keep indices 0 and 1 in both tables, while the offsets
     * take 2 and 3.
     */
    public static final int[] FExtraSpaceLayout = {0x7f0300e3, 0x7f0300e4};
    public static final int FExtraSpaceLayout_extra_height = 0;
    public static final int FExtraSpaceLayout_extra_width = 1;
    public static final int[] FExtraSpaceView = {0x7f0300e3, 0x7f0300e4, 0x7f030197, 0x7f030198};
    public static final int FExtraSpaceView_extra_height = 0;
    public static final int FExtraSpaceView_extra_width = 1;
    public static final int FExtraSpaceView_layout_offset_x = 2;
    public static final int FExtraSpaceView_layout_offset_y = 3;
    /**
     * FFocusBarView and FFocusDropBarView hold the same single ID, so tag_content is index 0 in
     * either table.
     */
    public static final int[] FFocusBarView = {0x7f0302ad};
    public static final int FFocusBarView_tag_content = 0;
    public static final int[] FFocusDropBarView = {0x7f0302ad};
    public static final int FFocusDropBarView_tag_content = 0;
    /**
     * With eleven IDs the valid indices are 0 to 10. Any index at or above the array length would
     * fall outside this table.
     */
    public static final int[] FFocusFrameMoveView = {0x7f03010a, 0x7f03010b, 0x7f03010c, 0x7f03010d, 0x7f03010e, 0x7f03010f, 0x7f030110, 0x7f030111, 0x7f030112, 0x7f030113, 0x7f030114};
    public static final int FFocusFrameMoveView_focus_frame_contain_items = 0;
    public static final int FFocusFrameMoveView_focus_frame_item_height = 1;
    public static final int FFocusFrameMoveView_focus_frame_item_width = 2;
    public static final int FFocusFrameMoveView_focus_frame_left = 3;
    public static final int FFocusFrameMoveView_focus_frame_left_offset = 4;
    public static final int FFocusFrameMoveView_focus_frame_move_duration = 5;
    public static final int FFocusFrameMoveView_focus_frame_pic = 6;
    public static final int FFocusFrameMoveView_focus_frame_shadow = 7;
    public static final int FFocusFrameMoveView_focus_frame_shake_end = 8;
    public static final int FFocusFrameMoveView_focus_frame_top = 9;
    public static final int FFocusFrameMoveView_focus_frame_top_offset = 10;
    /**
     * enable_focus_scale takes index 0, and the six tag_ attributes follow at 1 to 6 in the listed
     * order.
     */
    public static final int[] FFocusFrameView = {0x7f0300df, 0x7f0302ae, 0x7f0302af, 0x7f0302b0, 0x7f0302b1, 0x7f0302b2, 0x7f0302b3};
    public static final int FFocusFrameView_enable_focus_scale = 0;
    public static final int FFocusFrameView_tag_cover = 1;
    public static final int FFocusFrameView_tag_focusbar = 2;
    public static final int FFocusFrameView_tag_frame = 3;
    public static final int FFocusFrameView_tag_hightlight = 4;
    public static final int FFocusFrameView_tag_shadow = 5;
    public static final int FFocusFrameView_tag_shadow_default = 6;
    public static final int[] FFocusTitleBarView = {0x7f0302a7};
    public static final int FFocusTitleBarView_subtitle_visible = 0;
    public static final int[] FLoading = {0x7f03004c, 0x7f030214, 0x7f030215};
    public static final int FLoading_black_alpha = 0;
    public static final int FLoading_progress_diameter = 1;
    public static final int FLoading_progress_stroke_width = 2;
    public static final int[] FMarqueeText = {0x7f0301c6, 0x7f030274};
    public static final int FMarqueeText_marquee_text_align = 0;
    public static final int FMarqueeText_scrollSpeed = 1;
    /**
     * append_height and append_width take 0 and 1, and the five shadow attributes take 2 to 6. The
     * shadow attributes follow alphabetical naming rather than a side order, so shadow_image sits
     * at 3, between bottom and left.
     */
    public static final int[] FNinePatchShadow = {0x7f030032, 0x7f030033, 0x7f03027e, 0x7f03027f, 0x7f030280, 0x7f030282, 0x7f030283};
    public static final int FNinePatchShadow_append_height = 0;
    public static final int FNinePatchShadow_append_width = 1;
    public static final int FNinePatchShadow_shadow_bottom = 2;
    public static final int FNinePatchShadow_shadow_image = 3;
    public static final int FNinePatchShadow_shadow_left = 4;
    public static final int FNinePatchShadow_shadow_right = 5;
    public static final int FNinePatchShadow_shadow_top = 6;
    /**
     * rowCount is at 2, after preloadRowNum, even though it pairs with columnCount at 0. Read each
     * index from its constant rather than assuming related attributes are neighbours.
     */
    public static final int[] FPagingGridView = {0x7f03008d, 0x7f03020e, 0x7f03023e};
    public static final int FPagingGridView_columnCount = 0;
    public static final int FPagingGridView_preloadRowNum = 1;
    public static final int FPagingGridView_rowCount = 2;
    public static final int[] FRippleImageView = {0x7f030238, 0x7f030239, 0x7f03028f};
    public static final int FRippleImageView_ripple_height = 0;
    public static final int FRippleImageView_ripple_width = 1;
    public static final int FRippleImageView_space_time = 2;
    public static final int[] FRoundLoadingView = {0x7f030213, 0x7f0302a0};
    public static final int FRoundLoadingView_progress_color = 0;
    public static final int FRoundLoadingView_stroke = 1;
    public static final int[] FSimpleBlueFrame = {0x7f0300db};
    public static final int FSimpleBlueFrame_enable_black_background = 0;
    public static final int[] FVerticalViewPager = {0x7f0300f0};
    public static final int FVerticalViewPager_float_focus_reappear_interval = 0;
    /**
     * The eight IDs are indexed 0 to 7. Each front or back color has a matching _after index one
     * above it: fwave_back_acolor is 0 and fwave_back_acolor_after is 1.
     */
    public static final int[] FWaveView = {0x7f03012e, 0x7f03012f, 0x7f030130, 0x7f030131, 0x7f030132, 0x7f030133, 0x7f030134, 0x7f030135};
    public static final int FWaveView_fwave_back_acolor = 0;
    public static final int FWaveView_fwave_back_acolor_after = 1;
    public static final int FWaveView_fwave_back_alpha = 2;
    public static final int FWaveView_fwave_background_color = 3;
    public static final int FWaveView_fwave_front_acolor = 4;
    public static final int FWaveView_fwave_front_acolor_after = 5;
    public static final int FWaveView_fwave_front_alpha = 6;
    public static final int FWaveView_fwave_weight = 7;
    public static final int[] FWheelRecyclerView = {0x7f03014d};
    public static final int FWheelRecyclerView_item_height = 0;
    /**
     * RecyclerView is the only table whose index constants are not declared in index order. The
     * three android_ attributes occupy 0 to 2, with android_orientation at 0,
     * android_clipToPadding at 1 and android_descendantFocusability at 2. The remaining ten follow
     * at 3 to 12. The table holds two clipToPadding attributes with separate IDs, one at index 1
     * and one at index 3.
     */
    public static final int[] RecyclerView = {0x010100c4, 0x010100eb, 0x010100f1, 0x7f03007d, 0x7f0300e5, 0x7f0300e6, 0x7f0300e7, 0x7f0300e8, 0x7f0300e9, 0x7f030158, 0x7f030237, 0x7f030290, 0x7f03029b};
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    /**
     * This constant is declared after indices 1 and 2 but selects the first ID in the array.
     */
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_clipToPadding = 3;
    public static final int RecyclerView_fastScrollEnabled = 4;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 5;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
    public static final int RecyclerView_layoutManager = 9;
    public static final int RecyclerView_reverseLayout = 10;
    public static final int RecyclerView_spanCount = 11;
    public static final int RecyclerView_stackFromEnd = 12;
    public static final int[] RoundAngleImageView = {0x7f03023d};
    public static final int RoundAngleImageView_round_radius = 0;
    /**
     * The three IDs map to 0 to 2 in declaration order.
     */
    public static final int[] SingleLineRecyclerView = {0x7f0300bd, 0x7f0300de, 0x7f030115};
    public static final int SingleLineRecyclerView_disable_focus_intercept = 0;
    public static final int SingleLineRecyclerView_enable_focus_memory = 1;
    public static final int SingleLineRecyclerView_focus_scroll_offset = 2;
    /**
     * Ten consecutive IDs are indexed 0 to 9. The focus and normal states each have their own
     * width and height index: fui_focus_width is 3, while fui_normal_width is 7.
     */
    public static final int[] SystemDialogBtnView = {0x7f030124, 0x7f030125, 0x7f030126, 0x7f030127, 0x7f030128, 0x7f030129, 0x7f03012a, 0x7f03012b, 0x7f03012c, 0x7f03012d};
    public static final int SystemDialogBtnView_fui_content = 0;
    public static final int SystemDialogBtnView_fui_focus = 1;
    public static final int SystemDialogBtnView_fui_focus_height = 2;
    public static final int SystemDialogBtnView_fui_focus_width = 3;
    public static final int SystemDialogBtnView_fui_lastfocus = 4;
    public static final int SystemDialogBtnView_fui_normal = 5;
    public static final int SystemDialogBtnView_fui_normal_height = 6;
    public static final int SystemDialogBtnView_fui_normal_width = 7;
    public static final int SystemDialogBtnView_fui_subcontent = 8;
    public static final int SystemDialogBtnView_fui_titlecontent = 9;
    /**
     * This table has the same nine IDs and index layout as FCardView.
     */
    public static final int[] TVFrameLayout = {0x7f0300d5, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f0300ef, 0x7f030302, 0x7f030303, 0x7f030304};
    public static final int TVFrameLayout_duration_focus_scale = 0;
    public static final int TVFrameLayout_float_focus_focused_alpha = 1;
    public static final int TVFrameLayout_float_focus_marginBottom = 2;
    public static final int TVFrameLayout_float_focus_marginLeft = 3;
    public static final int TVFrameLayout_float_focus_marginRight = 4;
    public static final int TVFrameLayout_float_focus_marginTop = 5;
    public static final int TVFrameLayout_value_focus_scale = 6;
    public static final int TVFrameLayout_value_focus_scaleX = 7;
    public static final int TVFrameLayout_value_focus_scaleY = 8;
    /**
     * This is the same nine-entry layout as FCardView and TVFrameLayout; index 6 is
     * value_focus_scale here as well.
     */
    public static final int[] TVImageView = {0x7f0300d5, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f0300ef, 0x7f030302, 0x7f030303, 0x7f030304};
    public static final int TVImageView_duration_focus_scale = 0;
    public static final int TVImageView_float_focus_focused_alpha = 1;
    public static final int TVImageView_float_focus_marginBottom = 2;
    public static final int TVImageView_float_focus_marginLeft = 3;
    public static final int TVImageView_float_focus_marginRight = 4;
    public static final int TVImageView_float_focus_marginTop = 5;
    public static final int TVImageView_value_focus_scale = 6;
    public static final int TVImageView_value_focus_scaleX = 7;
    public static final int TVImageView_value_focus_scaleY = 8;
    /**
     * The nine shared IDs appear again, so float_focus_marginLeft stays at 3 in this table too.
     */
    public static final int[] TVLinearLayout = {0x7f0300d5, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f0300ef, 0x7f030302, 0x7f030303, 0x7f030304};
    public static final int TVLinearLayout_duration_focus_scale = 0;
    public static final int TVLinearLayout_float_focus_focused_alpha = 1;
    public static final int TVLinearLayout_float_focus_marginBottom = 2;
    public static final int TVLinearLayout_float_focus_marginLeft = 3;
    public static final int TVLinearLayout_float_focus_marginRight = 4;
    public static final int TVLinearLayout_float_focus_marginTop = 5;
    public static final int TVLinearLayout_value_focus_scale = 6;
    public static final int TVLinearLayout_value_focus_scaleX = 7;
    public static final int TVLinearLayout_value_focus_scaleY = 8;
    /**
     * TVRecyclerView has its own six IDs, none of which appear in RecyclerView's table. The three
     * clipMargin attributes take 0 to 2 and the enable_ switches take 3 to 5.
     */
    public static final int[] TVRecyclerView = {0x7f03007a, 0x7f03007b, 0x7f03007c, 0x7f0300dc, 0x7f0300dd, 0x7f0300e0};
    public static final int TVRecyclerView_clipMargin = 0;
    public static final int TVRecyclerView_clipMarginHorizontal = 1;
    public static final int TVRecyclerView_clipMarginVertical = 2;
    public static final int TVRecyclerView_enable_dispatch_draw = 3;
    public static final int TVRecyclerView_enable_dispatch_keyevent = 4;
    public static final int TVRecyclerView_enable_shake_list_end = 5;
    /**
     * This table repeats the nine shared IDs, with duration_focus_scale at 0 and
     * float_focus_focused_alpha at 1.
     */
    public static final int[] TVRelativeLayout = {0x7f0300d5, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f0300ef, 0x7f030302, 0x7f030303, 0x7f030304};
    public static final int TVRelativeLayout_duration_focus_scale = 0;
    public static final int TVRelativeLayout_float_focus_focused_alpha = 1;
    public static final int TVRelativeLayout_float_focus_marginBottom = 2;
    public static final int TVRelativeLayout_float_focus_marginLeft = 3;
    public static final int TVRelativeLayout_float_focus_marginRight = 4;
    public static final int TVRelativeLayout_float_focus_marginTop = 5;
    public static final int TVRelativeLayout_value_focus_scale = 6;
    public static final int TVRelativeLayout_value_focus_scaleX = 7;
    public static final int TVRelativeLayout_value_focus_scaleY = 8;
    /**
     * The single ID here is at index 0 and differs from the nine IDs shared by the other TV views.
     */
    public static final int[] TVRootView = {0x7f0300f1};
    public static final int TVRootView_float_focus_type = 0;
    /**
     * This is the last copy of the nine shared IDs, so it must stay in step with FCardView and the
     * other TV tables.
     */
    public static final int[] TVTextView = {0x7f0300d5, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f0300ef, 0x7f030302, 0x7f030303, 0x7f030304};
    public static final int TVTextView_duration_focus_scale = 0;
    public static final int TVTextView_float_focus_focused_alpha = 1;
    public static final int TVTextView_float_focus_marginBottom = 2;
    public static final int TVTextView_float_focus_marginLeft = 3;
    public static final int TVTextView_float_focus_marginRight = 4;
    public static final int TVTextView_float_focus_marginTop = 5;
    public static final int TVTextView_value_focus_scale = 6;
    public static final int TVTextView_value_focus_scaleX = 7;
    public static final int TVTextView_value_focus_scaleY = 8;
    /**
     * ViewPager2 reuses the first ID of RecyclerView, so android_orientation is index 0 in both
     * tables.
     */
    public static final int[] ViewPager2 = {0x010100c4};
    public static final int ViewPager2_android_orientation = 0;
}
