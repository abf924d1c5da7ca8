/*
 * Holds integer identifiers for string resources used by the appcompat library; other code passes
 * these constants to resource lookups to fetch the text, and the class itself holds no other state
 * or logic.
 */
package androidx.appcompat;

/**
 * Every member is a static final int, so each value is a compile-time constant that can be inlined
 * at its use sites.
 */
public final class R$string {

  /**
   * The abc_ identifiers through the toolbar collapse entry are consecutive: 27 fields running
   * from 2131689495 up to 2131689521.
   */
  public static final int abc_action_bar_home_description = 2131689495;

  public static final int abc_action_bar_up_description = 2131689496;

  public static final int abc_action_menu_overflow_description = 2131689497;

  public static final int abc_action_mode_done = 2131689498;

  public static final int abc_activity_chooser_view_see_all = 2131689499;

  public static final int abc_activitychooserview_choose_application = 2131689500;

  public static final int abc_capital_off = 2131689501;

  public static final int abc_capital_on = 2131689502;

  public static final int abc_menu_alt_shortcut_label = 2131689503;

  public static final int abc_menu_ctrl_shortcut_label = 2131689504;

  public static final int abc_menu_delete_shortcut_label = 2131689505;

  public static final int abc_menu_enter_shortcut_label = 2131689506;

  public static final int abc_menu_function_shortcut_label = 2131689507;

  public static final int abc_menu_meta_shortcut_label = 2131689508;

  public static final int abc_menu_shift_shortcut_label = 2131689509;

  public static final int abc_menu_space_shortcut_label = 2131689510;

  public static final int abc_menu_sym_shortcut_label = 2131689511;

  public static final int abc_prepend_shortcut_label = 2131689512;

  public static final int abc_search_hint = 2131689513;

  public static final int abc_searchview_description_clear = 2131689514;

  public static final int abc_searchview_description_query = 2131689515;

  public static final int abc_searchview_description_search = 2131689516;

  public static final int abc_searchview_description_submit = 2131689517;

  public static final int abc_searchview_description_voice = 2131689518;

  public static final int abc_shareactionprovider_share_with = 2131689519;

  public static final int abc_shareactionprovider_share_with_application = 2131689520;

  public static final int abc_toolbar_collapse_description = 2131689521;

  /**
   * This value sits outside the consecutive abc_ run, so no identifier here can be derived from a
   * neighbour's value.
   */
  public static final int search_menu_title = 2131689645;

  /**
   * The private constructor blocks instantiation, so the constants are reached only through the
   * class name.
   */
  private R$string() {}
}
