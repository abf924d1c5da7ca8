/*
 * Gathers fixed int drawable ids under readable names, so other code can refer to them without
 * literal numbers. Fields given a value on their own line are constant expressions, so each class
 * that reads them holds its own copy of the number from when it was built. Fields assigned in the
 * static block at the end are blank finals, which are read from this class at run time. All values
 * here are distinct, and within each name prefix they rise in the alphabetical order of the names.
 */
package dradelor.sdk.core;

public final class DrawableIds {

    /**
     * Inline constant: a reader keeps the copy it was built with, so changing this number also
     * means rebuilding every class that reads it.
     */
    public final static int socket = 2131165443;

    /**
     * Blank final with no initializer here; the static block below has to assign it exactly once,
     * or the class will not compile.
     */
    public final static int selector_yes_btn;
    public final static int shape_yes_btn_bg = 2131165442;
    public final static int selector_yes_btn_text;
    public final static int shape_no_btn_bg = 2131165441;

    /**
     * 播放器seek thumb
     */
    public final static int es_seek_thumb;
    /**
     * The es_seek_thumb_* states run from 2131165289 to 2131165293, directly after es_seek_thumb's
     * 2131165288, which is set in the static block.
     */
    public final static int es_seek_thumb_focus_center = 2131165289;
    public final static int es_seek_thumb_focused = 2131165290;
    public final static int es_seek_thumb_normal = 2131165291;
    public final static int es_seek_thumb_normal_bg_red = 2131165292;
    public final static int es_seek_thumb_normal_center = 2131165293;
    public final static int es_player_seekbar;
    public final static int es_player_progress_bar;

    /**
     * seek bar
     */
    public final static int es_seek_bar_thumb_nor;
    public final static int es_seek_bar_thumb_sel;
    public final static int rsb_default_thumb = 2131165421;

    public final static int dradelor_bg_webfame_trans = 2131165294;
    public final static int dradelor_bg_webframe_default;
    public final static int dradelor_button_background;
    public final static int dradelor_button_focus = 2131165297;
    public final static int dradelor_button_normal = 2131165298;
    public final static int dradelor_dialog_background;
    public final static int dradelor_drawable_badge = 2131165301;
    //默认的app封面icon
    public final static int dradelor_drawable_cover_app_icon;
    public final static int dradelor_drawable_topbar_normal = 2131165303;
    //默认的app封面离线提示pic
    public final static int dradelor_pic_cover_offline;
    //默认的app封面无预览图pic
    public final static int dradelor_pic_cover_other;
    public final static int dradelor_pic_cover_progress_bg = 2131165311;
    public final static int dradelor_pic_cover_progress_thumb = 2131165312;
    public final static int dradelor_pic_default_app_start_bg = 2131165313;
    //默认的topbar基础背景
    public final static int dradelor_pic_topbar;
    public final static int dradelor_pic_topbar_agreement = 2131165316;
    public final static int dradelor_pic_topbar_agreement_focus = 2131165317;
    public final static int dradelor_pic_topbar_cast = 2131165318;
    public final static int dradelor_pic_topbar_cast_focus = 2131165319;
    public final static int dradelor_pic_topbar_feedback = 2131165320;
    public final static int dradelor_pic_topbar_feedback_focus = 2131165321;
    public final static int dradelor_pic_topbar_location = 2131165322;
    public final static int dradelor_pic_topbar_location_focus = 2131165323;
    public final static int dradelor_pic_topbar_privacy = 2131165324;
    public final static int dradelor_pic_topbar_privacy_focus = 2131165325;
    public final static int dradelor_pic_topbar_upgrade = 2131165326;
    public final static int dradelor_pic_topbar_upgrade_focus = 2131165327;
    public final static int dradelor_policy_background = 2131165328;
    public final static int dradelor_policy_normal = 2131165329;
    public final static int dradelor_rpk_update_dialog_background = 2131165330;
    public final static int dradelor_topbar_drawable_focus = 2131165331;
    //topbar item selector
    public final static int dradelor_topbar_selector_agreement;
    //topbar item selector
    public final static int dradelor_topbar_selector_cast;
    //topbar item selector
    public final static int dradelor_topbar_selector_feedback;
    /**
     * This is the only topbar selector given inline; its 2131165335 falls between the feedback
     * selector (2131165334) and the location selector (2131165336), both set in the static block.
     */
    public final static int dradelor_topbar_selector_item_background = 2131165335;
    //topbar item selector
    public final static int dradelor_topbar_selector_location;
    //topbar item selector
    public final static int dradelor_topbar_selector_privacy;
    //topbar item selector
    public final static int dradelor_topbar_selector_upgrade;

    static {
        // Reading any field set here initializes this class, which runs this block first. Reading
        // only inline constants does not do this, since their values are already copied into the
        // reader.
        selector_yes_btn = 2131165434;
        selector_yes_btn_text = 2131165435;
        es_seek_thumb = 2131165288;
        es_player_seekbar = 2131165285;
        es_player_progress_bar = 2131165284;
        es_seek_bar_thumb_nor = 2131165286;
        es_seek_bar_thumb_sel = 2131165287;
        dradelor_bg_webframe_default = 2131165295;
        dradelor_button_background = 2131165296;
        dradelor_dialog_background = 2131165300;
        dradelor_drawable_cover_app_icon = 2131165302;
        dradelor_pic_cover_offline = 2131165309;
        dradelor_pic_cover_other = 2131165310;
        dradelor_pic_topbar = 2131165315;
        dradelor_topbar_selector_agreement = 2131165332;
        dradelor_topbar_selector_cast = 2131165333;
        dradelor_topbar_selector_feedback = 2131165334;
        dradelor_topbar_selector_location = 2131165336;
        dradelor_topbar_selector_privacy = 2131165337;
        dradelor_topbar_selector_upgrade = 2131165338;
    }

}
