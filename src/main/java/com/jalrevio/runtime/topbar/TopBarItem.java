/*
 * The top bar entries in display order, each with a title, an icon and a route that the manager
 * sends as url. CHECK_UPGRADE has no route because clicking it opens the update dialog.
 * TopBarDialog uses its ordinal as a list index, so it must stay first.
 */
package com.jalrevio.runtime.topbar;

import dradelor.sdk.core.R;

import tv.huan.app_update.update.UpdateInfo;

enum TopBarItem {

    CHECK_UPGRADE("版本升级", R.drawable.dradelor_topbar_selector_upgrade, null),
    FEED_BACK("问题反馈", R.drawable.dradelor_topbar_selector_feedback, "feedback"),
    CAST("投屏", R.drawable.dradelor_topbar_selector_cast, "cast"),
    LOCATION("定位地址", R.drawable.dradelor_topbar_selector_location, "location"),
    AGREEMENT("用户协议", R.drawable.dradelor_topbar_selector_agreement, "agreement"),
    PRIVACY("隐私政策", R.drawable.dradelor_topbar_selector_privacy, "privacy");

    private final String title;
    private final int iconRes;
    private final String route;
    /**
     * Mutable state on an enum constant, shared across the process. ESTopBarManager sets it when
     * update info loads.
     */
    private UpdateInfo updateInfo;


    TopBarItem(String title, int imageRes, String route) {
        this.title = title;
        this.iconRes = imageRes;
        this.route = route;
    }

    public TopBarItem setUpdateInfo(UpdateInfo info) {
        this.updateInfo = info;
        return this;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getRoute() {
        return route;
    }

    public String getTitle() {
        return title;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean hasUpdate() {
        // needUpdate must equal 1, so info with needUpdate 0 gives false.
        return updateInfo != null && updateInfo.needUpdate == 1;
    }
}
