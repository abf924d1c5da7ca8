/*
 * Names the int ids of strings in three groups: app status, cover-view tips and policy-dialog
 * text. Inline values are constant expressions that are copied into readers. The ones assigned in
 * the static block are read from this class at run time.
 */
package dradelor.sdk.core;

public final class StringIds {

    public final static int es_view_load_err = 2131689573;
    public final static int es_app_loading;
    public final static int es_app_starting = 2131689555;
    public final static int es_app_uploading;

    //cover view es_cover_tip_*
    public final static int es_cover_tip_debug_err;
    public final static int es_cover_tip_download_err;
    public final static int es_cover_tip_load_server_err;
    public final static int es_cover_tip_load_too_long;
    public final static int es_cover_tip_offline;
    public final static int es_cover_tip_sdk_match_err;
    public final static int es_cover_tip_start_err;
    public final static int es_cover_tip_start_unknown;

    //policy dialog string
    public final static int es_policy_dialog_btn_cancel = 2131689566;
    public final static int es_policy_dialog_btn_ok = 2131689568;
    public final static int es_policy_dialog_desc = 2131689569;
    public final static int es_policy_dialog_href1 = 2131689570;
    public final static int es_policy_dialog_href2 = 2131689571;
    public final static int es_policy_dialog_title = 2131689572;

    static {

        // es_app_loading and es_app_uploading get 2131689554 and 2131689556, one on each side of
        // the inline es_app_starting at 2131689555.
        es_app_loading = 2131689554;
        es_app_uploading = 2131689556;

        // The eight cover tips take consecutive values from 2131689557 to 2131689564, in the order
        // of their names.
        es_cover_tip_debug_err = 2131689557;
        es_cover_tip_download_err = 2131689558;
        es_cover_tip_load_server_err = 2131689559;
        es_cover_tip_load_too_long = 2131689560;
        es_cover_tip_offline = 2131689561;
        es_cover_tip_sdk_match_err = 2131689562;
        es_cover_tip_start_err = 2131689563;
        es_cover_tip_start_unknown = 2131689564;

    }
}
