/*
 * Ten int constants for strings, in a class that can't be instantiated; as compile-time constants,
 * they are embedded in callers when those are compiled.
 */
package com.jalrevio.runtime;

public final class R$string {
    public static final int airplay_hint_text = 2131689524;
    public static final int allow_this_time = 2131689525;
    public static final int always_allow = 2131689526;
    public static final int app_name = 2131689528;
    public static final int device_unavailable = 2131689553;
    public static final int es_load_err_msg = 2131689565;
    public static final int es_policy_dialog_btn_cancel_exit = 2131689567;
    public static final int pin_code = 2131689628;
    public static final int reject = 2131689644;
    public static final int want_to_connect = 2131689691;

    private R$string() {
    }
}
