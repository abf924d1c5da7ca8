/*
 * Holds the single top bar dialog for the process and routes its item clicks. show creates the
 * dialog on first use and ties it to the context's lifecycle when that context is a
 * LifecycleOwner. Each time the dialog becomes visible, show uploads an OPEN event and, if
 * upgrades are supported, schedules one upgrade check a second later. The check stores its result
 * on TopBarItem.CHECK_UPGRADE, which the dialog reads for its badge. Dismissing clears the dialog
 * and the context, so the next show builds a fresh dialog.
 */
package com.jalrevio.runtime.topbar;

import tracking.NamedEvent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwner;

import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.ToastUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.utils.EsLifecycleObserver;
import dradelor.sdk.core.utils.LifecycleDispatcher;
import dradelor.sdk.core.utils.SoUtils;
import dradelor.sdk.support.args.EsMap;

import java.io.File;

import tv.huan.app_update.update.HuanUpdateManager;
import tv.huan.app_update.update.UpdateConfig;
import tv.huan.app_update.update.UpdateInfo;

public class ESTopBarManager implements DialogInterface.OnDismissListener, EsLifecycleObserver, TopBarDialog.ItemClickListener {

    private TopBarDialog dialog;
    /**
     * Only bindActivity sets this. It stays null when the dialog was shown with a context that is
     * not a LifecycleOwner, and then cached-apk deletion and the upgrade dialog do nothing.
     */
    private Context context;

    /**
     * The last data passed to show. It supplies the package name for the OPEN event and for
     * agreement and privacy clicks.
     */
    private EsData esData;

    private ESTopBarManager() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so the JVM's class
     * initialisation creates the instance lazily and thread-safely.
     */
    private static final class SingletonHolder {
        private static final ESTopBarManager INSTANCE = new ESTopBarManager();
    }

    public static ESTopBarManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void show(Context context, EsData esData) {
        this.esData = esData;
        if (dialog == null) {
            dialog = new TopBarDialog(context);
            bindActivity(context);
            dialog.setOnDismissListener(this);
            dialog.setListener(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
            L.logIF("show");
            String packageName = esData != null ? esData.getPackageName() : null;
            new NamedEvent("OPEN").withPackage(packageName).uploadDefault();
            if (SoUtils.isUpgradeSupported()) {
                // The check runs once per show, 1000 ms after the dialog appears. Nothing here
                // schedules it again.
                EsContext.get().postDelayed(this::periodicUpgradeCheck, 1000);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        L.logIF("dismiss");
        reset();
    }

    private void periodicUpgradeCheck() {
        try {
            checkApkUpgrade();
        } catch (Exception e) {
            L.logW("check upload", e);
        }
    }

    /**
     * Deletes host-update.apk, the same name passed to setFileName in checkApkUpgrade, from the
     * cache directory each time update info arrives.
     */
    private void deleteCachedApk(UpdateInfo info) {
        if (context == null) {
            return;
        }
        FileUtils.delete(new File(context.getCacheDir(),
                "host-update.apk"));
    }


    /**
     * Called through the force-back listener. It closes every app through EsViewManager and passes
     * the stored update info to the cancel hook.
     */
    private static void onUpgradeCancel() {
        EsViewManager.get().finishAllApp();
        HuanUpdateManager.onCancel(TopBarItem.CHECK_UPGRADE.getUpdateInfo());
    }

    private void onLoadUpdateInfo(UpdateInfo info) {
        L.logIF("onLoadUpdateInfo: " + info);

        // The info is stored on the shared enum constant, so the dialog's binding and
        // onUpgradeCancel read the same value. The badge refresh is posted through EsContext
        // rather than run inline.
        TopBarItem.CHECK_UPGRADE.setUpdateInfo(info);
        deleteCachedApk(info);
        EsContext.get().post(this::refreshUpgradeBadge);
    }

    private void refreshUpgradeBadge() {
        if (isTopBarShowing()) {
            dialog.notifyUpgradeBadge();
        }
    }

    private void checkApkUpgrade() {
        L.logIF("checkApkUpgrade");
        HuanUpdateManager.update(new UpdateConfig.Builder()
                .setSelfShowDialog(true)
                .setSelfDownload(false)
                .setSelfInstall(false)
                .setFileName("host-update.apk")
                .setUpdateForceBackListener(ESTopBarManager::onUpgradeCancel)
                .setUpdateListener(this::onLoadUpdateInfo)
                .build()
        );
    }

    private void bindActivity(Context context) {
        if (!(context instanceof LifecycleOwner)) {
            L.logEF("topbar init context is  not ComponentActivity, can not auto dismiss when activity destroyed");
            return;
        }
        this.context = context;
        ((LifecycleOwner) context)
                .getLifecycle()
                .addObserver(this);
    }

    @Override
    public void onItemClick(TopBarItem item) {
        new NamedEvent("CLICK_" + item.name()).uploadDefault();
        try {
            // FEED_BACK, for example, starts the settings package with url "feedback", sourceId
            // "TOP_BAR_FEED_BACK" and the item title as sourceName. AGREEMENT and PRIVACY also
            // pass the package from the last show, and LOCATION is started transparent. An
            // exception before dismissTopBar is logged and leaves the bar open.
            if (item == TopBarItem.CHECK_UPGRADE) {
                showUpgradeDialog(item);
            } else {
                EsData esData = new EsData();
                esData.setAppPackage("es.jalrevio.runtime.setting");
                esData.setCoverLayoutId(-1);
                EsMap esMap = new EsMap();
                esMap.pushString("url", item.getRoute());
                EsMap param = new EsMap();
                param.pushString("sourceId", "TOP_BAR_" + item.name());
                param.pushString("sourceName", item.getTitle());
                if (item == TopBarItem.AGREEMENT || item == TopBarItem.PRIVACY) {
                    EsData data = this.esData;
                    if (data != null) {
                        param.pushString("packageName", data.getPackageName());
                    }
                }
                esMap.pushMap("params", param);
                if (item == TopBarItem.LOCATION) {
                    esData.setTransparent(true);
                }
                esData.setArgs(esMap);
                EsViewManager.get().start(esData);
                dismissTopBar();
            }
        } catch (Exception e) {
            L.logWF("top bar click", e);
        }
    }

    private void showUpgradeDialog(TopBarItem item) {
        // Without update info, or with needUpdate other than 1, only a toast is shown. If the
        // context is not an Activity, nothing further happens.
        if (!item.hasUpdate()) {
            ToastUtils.showShort("当前已是最新版本");
            return;
        }
        L.logIF("show upgrade dialog");
        UpdateInfo info = item.getUpdateInfo();
        if (context instanceof Activity) {
            dismissTopBar();
            HuanUpdateManager.showUpdateDialog(info, (Activity) context);
            new NamedEvent("UPGRADE_OPEN").uploadDefault();
        }
    }

    public synchronized void dismissTopBar() {
        if (isTopBarShowing()) {
            dialog.dismiss();
        }
    }

    public synchronized boolean isTopBarShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Called from onDismiss, which TopBarDialog triggers only after its slide-out animation ends.
     */
    private void reset() {
        this.dialog = null;
        this.context = null;
    }

    /**
     * Each lifecycle callback is forwarded unchanged to LifecycleDispatcher, with this manager and
     * the owner.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        LifecycleDispatcher.dispatchCreate(this, owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        LifecycleDispatcher.dispatchStart(this, owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        LifecycleDispatcher.dispatchResume(this, owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        LifecycleDispatcher.dispatchPause(this, owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        LifecycleDispatcher.dispatchStop(this, owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        LifecycleDispatcher.dispatchDestroy(this, owner);
    }
}
