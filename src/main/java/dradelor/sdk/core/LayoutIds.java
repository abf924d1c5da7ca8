/*
 * Names four layout ids; dradelor_item_topbar and dradelor_single_task_root are blank finals set
 * in the static block, the other two are inline constants.
 */
package dradelor.sdk.core;

public final class LayoutIds {

    public final static int dradelor_browser_root = 2131427377;
    public final static int dradelor_browser_root_cover = 2131427378;
    public final static int dradelor_item_topbar;
    public final static int dradelor_single_task_root;

    static {
        dradelor_item_topbar = 2131427379;
        dradelor_single_task_root = 2131427380;
    }
}
