/*
 * Pairs each group of view attribute ids with index constants that give each attribute's position
 * in that group's array. An int[] field such as RangeSeekBar lists the attribute ids, and
 * RangeSeekBar_rsb_max (16) is the position of that attribute in it. A TypedArray obtained with
 * such an array is read back at these positions. Constants with an inline value are copied into
 * readers. The rest, and all five arrays, are set in static blocks that run in textual order when
 * the class is first initialized. Each array is in ascending order, and its indices run from 0 to
 * its length minus one with no gaps or repeats.
 */
package dradelor.sdk.core;

public final class StyleableIds {

    /**
     * Index 0 of ESCardView, which addresses 2130903099; the other nine ESCardView indices are set
     * in the first static block.
     */
    public final static int ESCardView_autoLoad = 0;
    public final static int ESCardView_cardId;
    public final static int ESCardView_contentPadding;
    public final static int ESCardView_contentPaddingBottom;
    public final static int ESCardView_contentPaddingLeft;
    public final static int ESCardView_contentPaddingRight;
    public final static int ESCardView_contentPaddingTop;
    public final static int ESCardView_useCache;
    public final static int ESCardView_useDefaultUI;
    public final static int ESCardView_usePlaceHolder;

    /**
     * The ProgressWheel indices 0 to 13 match the 14 entries of the ProgressWheel array. Only
     * pwRadius is inline, at 7, which addresses 2130903581.
     */
    public final static int ProgressWheel_pwBarColor;
    public final static int ProgressWheel_pwBarLength;
    public final static int ProgressWheel_pwBarWidth;
    public final static int ProgressWheel_pwCircleColor;
    public final static int ProgressWheel_pwContourColor;
    public final static int ProgressWheel_pwContourSize;
    public final static int ProgressWheel_pwDelayMillis;
    public final static int ProgressWheel_pwRadius = 7;
    public final static int ProgressWheel_pwRimColor;
    public final static int ProgressWheel_pwRimWidth;
    public final static int ProgressWheel_pwSpinSpeed;
    public final static int ProgressWheel_pwText;
    public final static int ProgressWheel_pwTextColor;
    public final static int ProgressWheel_pwTextSize;

    /**
     * RangeSeekBar has 47 indices, 0 to 46, for its 47-entry array. Six are inline (4, 22, 23, 33,
     * 35 and 42), and the rest are set in the static block.
     */
    public final static int RangeSeekBar_rsb_cached_positions_color;
    public final static int RangeSeekBar_rsb_gravity;
    public final static int RangeSeekBar_rsb_indicator_arrow_size;
    public final static int RangeSeekBar_rsb_indicator_background_color;
    public final static int RangeSeekBar_rsb_indicator_drawable = 4;
    public final static int RangeSeekBar_rsb_indicator_height;
    public final static int RangeSeekBar_rsb_indicator_margin;
    public final static int RangeSeekBar_rsb_indicator_padding_bottom;
    public final static int RangeSeekBar_rsb_indicator_padding_left;
    public final static int RangeSeekBar_rsb_indicator_padding_right;
    public final static int RangeSeekBar_rsb_indicator_padding_top;
    public final static int RangeSeekBar_rsb_indicator_radius;
    public final static int RangeSeekBar_rsb_indicator_show_mode;
    public final static int RangeSeekBar_rsb_indicator_text_color;
    /**
     * Index 14 addresses 2130903630. The array steps from 2130903628 at index 13 straight to
     * 2130903630, and 2130903629 appears in VerticalRangeSeekBar instead.
     */
    public final static int RangeSeekBar_rsb_indicator_text_size;
    public final static int RangeSeekBar_rsb_indicator_width;
    public final static int RangeSeekBar_rsb_max;
    public final static int RangeSeekBar_rsb_min;
    public final static int RangeSeekBar_rsb_min_interval;
    public final static int RangeSeekBar_rsb_mode;
    public final static int RangeSeekBar_rsb_progress_color;
    public final static int RangeSeekBar_rsb_progress_default_color;
    public final static int RangeSeekBar_rsb_progress_drawable = 22;
    public final static int RangeSeekBar_rsb_progress_drawable_default = 23;
    public final static int RangeSeekBar_rsb_progress_height;
    public final static int RangeSeekBar_rsb_progress_radius;
    public final static int RangeSeekBar_rsb_step_auto_bonding;
    public final static int RangeSeekBar_rsb_step_color;
    public final static int RangeSeekBar_rsb_step_drawable;
    public final static int RangeSeekBar_rsb_step_height;
    public final static int RangeSeekBar_rsb_step_radius;
    public final static int RangeSeekBar_rsb_step_width;
    public final static int RangeSeekBar_rsb_steps;
    public final static int RangeSeekBar_rsb_thumb_drawable = 33;
    public final static int RangeSeekBar_rsb_thumb_height;
    public final static int RangeSeekBar_rsb_thumb_inactivated_drawable = 35;
    public final static int RangeSeekBar_rsb_thumb_scale_ratio;
    public final static int RangeSeekBar_rsb_thumb_width;
    public final static int RangeSeekBar_rsb_tick_mark_gravity;
    public final static int RangeSeekBar_rsb_tick_mark_in_range_text_color;
    public final static int RangeSeekBar_rsb_tick_mark_layout_gravity;
    public final static int RangeSeekBar_rsb_tick_mark_mode;
    public final static int RangeSeekBar_rsb_tick_mark_number = 42;
    public final static int RangeSeekBar_rsb_tick_mark_text_array;
    public final static int RangeSeekBar_rsb_tick_mark_text_color;
    public final static int RangeSeekBar_rsb_tick_mark_text_margin;
    public final static int RangeSeekBar_rsb_tick_mark_text_size;

    /**
     * ShimmerView indices run 0 to 7. fluid_layer_stroke_width is the only inline one, at 1, and
     * addresses 2130903302.
     */
    public final static int ShimmerView_fluid_duration;
    public final static int ShimmerView_fluid_layer_stroke_width = 1;
    public final static int ShimmerView_fluid_radius;
    public final static int ShimmerView_fluid_stroke_width;
    public final static int ShimmerView_focus_fluid;
    public final static int ShimmerView_focus_shimmer;
    public final static int ShimmerView_shimmer_color;
    public final static int ShimmerView_shimmer_duration;

    /**
     * Use these only with VerticalRangeSeekBar's array: index 1 here and RangeSeekBar_rsb_gravity
     * (1) address different attribute ids.
     */
    public final static int VerticalRangeSeekBar_rsb_indicator_text_orientation;
    public final static int VerticalRangeSeekBar_rsb_orientation;
    public final static int VerticalRangeSeekBar_rsb_tick_mark_orientation;

    static {
        // Fills the index gaps left by the inline constants, so that each index name is set
        // exactly once, as a blank final requires.
        ESCardView_cardId = 1;
        ESCardView_contentPadding = 2;
        ESCardView_contentPaddingBottom = 3;
        ESCardView_contentPaddingLeft = 4;
        ESCardView_contentPaddingRight = 5;
        ESCardView_contentPaddingTop = 6;
        ESCardView_useCache = 7;
        ESCardView_useDefaultUI = 8;
        ESCardView_usePlaceHolder = 9;

        ProgressWheel_pwBarColor = 0;
        ProgressWheel_pwBarLength = 1;
        ProgressWheel_pwBarWidth = 2;
        ProgressWheel_pwCircleColor = 3;
        ProgressWheel_pwContourColor = 4;
        ProgressWheel_pwContourSize = 5;
        ProgressWheel_pwDelayMillis = 6;
        ProgressWheel_pwRimColor = 8;
        ProgressWheel_pwRimWidth = 9;
        ProgressWheel_pwSpinSpeed = 10;
        ProgressWheel_pwText = 11;
        ProgressWheel_pwTextColor = 12;
        ProgressWheel_pwTextSize = 13;

        RangeSeekBar_rsb_cached_positions_color = 0;
        RangeSeekBar_rsb_gravity = 1;
        RangeSeekBar_rsb_indicator_arrow_size = 2;
        RangeSeekBar_rsb_indicator_background_color = 3;
        RangeSeekBar_rsb_indicator_height = 5;
        RangeSeekBar_rsb_indicator_margin = 6;
        RangeSeekBar_rsb_indicator_padding_bottom = 7;
        RangeSeekBar_rsb_indicator_padding_left = 8;
        RangeSeekBar_rsb_indicator_padding_right = 9;
        RangeSeekBar_rsb_indicator_padding_top = 10;
        RangeSeekBar_rsb_indicator_radius = 11;
        RangeSeekBar_rsb_indicator_show_mode = 12;
        RangeSeekBar_rsb_indicator_text_color = 13;
        RangeSeekBar_rsb_indicator_text_size = 14;
        RangeSeekBar_rsb_indicator_width = 15;
        RangeSeekBar_rsb_max = 16;
        RangeSeekBar_rsb_min = 17;
        RangeSeekBar_rsb_min_interval = 18;
        RangeSeekBar_rsb_mode = 19;
        RangeSeekBar_rsb_progress_color = 20;
        RangeSeekBar_rsb_progress_default_color = 21;
        RangeSeekBar_rsb_progress_height = 24;
        RangeSeekBar_rsb_progress_radius = 25;
        RangeSeekBar_rsb_step_auto_bonding = 26;
        RangeSeekBar_rsb_step_color = 27;
        RangeSeekBar_rsb_step_drawable = 28;
        RangeSeekBar_rsb_step_height = 29;
        RangeSeekBar_rsb_step_radius = 30;
        RangeSeekBar_rsb_step_width = 31;
        RangeSeekBar_rsb_steps = 32;
        RangeSeekBar_rsb_thumb_height = 34;
        RangeSeekBar_rsb_thumb_scale_ratio = 36;
        RangeSeekBar_rsb_thumb_width = 37;
        RangeSeekBar_rsb_tick_mark_gravity = 38;
        RangeSeekBar_rsb_tick_mark_in_range_text_color = 39;
        RangeSeekBar_rsb_tick_mark_layout_gravity = 40;
        RangeSeekBar_rsb_tick_mark_mode = 41;
        RangeSeekBar_rsb_tick_mark_text_array = 43;
        RangeSeekBar_rsb_tick_mark_text_color = 44;
        RangeSeekBar_rsb_tick_mark_text_margin = 45;
        RangeSeekBar_rsb_tick_mark_text_size = 46;

        ShimmerView_fluid_duration = 0;
        ShimmerView_fluid_radius = 2;
        ShimmerView_fluid_stroke_width = 3;
        ShimmerView_focus_fluid = 4;
        ShimmerView_focus_shimmer = 5;
        ShimmerView_shimmer_color = 6;
        ShimmerView_shimmer_duration = 7;

        VerticalRangeSeekBar_rsb_indicator_text_orientation = 0;
        VerticalRangeSeekBar_rsb_orientation = 1;
        VerticalRangeSeekBar_rsb_tick_mark_orientation = 2;

    }

    /**
     * final stops the field from being reassigned but not its elements from being written. A write
     * would change the ids that every later reader of this array sees.
     */
    public final static int[] ESCardView;
    static {
        // Ten ids in ascending order. Inserting one in the middle would shift every later
        // ESCardView index constant by one, so those constants have to move with it.
        ESCardView = new int[] {2130903099, 2130903137, 2130903198, 2130903199, 2130903200, 2130903201, 2130903202,
                2130903807, 2130903808, 2130903809};
    }

    public final static int[] ProgressWheel;
    static {
        ProgressWheel = new int[] {2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580,
                2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586, 2130903587};
    }

    public final static int[] RangeSeekBar;
    static {

        // Worked example: RangeSeekBar_rsb_thumb_drawable is 33, which lands on 2130903650 here.
        // The run skips 2130903629, 2130903636 and 2130903660, the three ids held by
        // VerticalRangeSeekBar.
        RangeSeekBar = new int[] {2130903615, 2130903616, 2130903617, 2130903618, 2130903619, 2130903620, 2130903621,
                2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903630,
                2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903637, 2130903638, 2130903639,
                2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647,
                2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655,
                2130903656, 2130903657, 2130903658, 2130903659, 2130903661, 2130903662, 2130903663, 2130903664};
    }

    public final static int[] ShimmerView;
    static {
        // Ids need not be consecutive, only aligned with their indices: ShimmerView_shimmer_color
        // (6) addresses 2130903684, after the jump from 2130903318.
        ShimmerView = new int[] {2130903301, 2130903302, 2130903303, 2130903304, 2130903305, 2130903318, 2130903684,
                2130903685};
    }
    public final static int[] VerticalRangeSeekBar;
    static {
        // Three ids for VerticalRangeSeekBar's three indices, 0 to 2.
        VerticalRangeSeekBar = new int[] {2130903629, 2130903636, 2130903660};
    }
}
