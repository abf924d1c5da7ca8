/*
 * Offers script callers two update paths. One binds to an app-store upgrade service through
 * UpgradeServiceClient, queries it for a package's upgrade info and resolves the promise with a
 * map of it; startUpdate then asks the same client to start the upgrade. The other hands a
 * configuration to HuanUpdateManager, which reports back through onUpdateInfo and shows a dialog
 * when an update is needed. The bound client is kept between calls and unbound in destroy.
 */
package com.jalrevio.runtime.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huan.appstore.third.ThirdUpgradeInfo;
import com.huan.appstore.third.UpgradeService;
import com.jalrevio.runtime.utils.UpgradeServiceClient;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.IEsInfo;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;

import tv.huan.app_update.update.HuanUpdateManager;
import tv.huan.app_update.update.UpdateConfig;
import tv.huan.app_update.update.UpdateDownloadListener;
import tv.huan.app_update.update.UpdateInfo;

public class ApkUpdateModule implements IEsModule, IEsInfo {
    /**
     * Created lazily on the first store query; startUpdate does nothing until then, and destroy
     * unbinds it only if it exists.
     */
    private UpgradeServiceClient appStoreClient;
    /**
     * Set in init; getPackageInfoWithAppStore passes it to UpgradeServiceClient.getInstance, so
     * init must run before any store query.
     */
    private Context context;

    @Override
    public void destroy() {
        if (appStoreClient != null) {
            appStoreClient.unbind();
        }
    }

    @Override public void getEsInfo(EsPromise esPromise) {
        EsMap esMap = new EsMap();
        // A failure reading either version is printed and swallowed; the promise still resolves
        // with whatever keys were pushed before it, possibly none.
        try {
            esMap.pushInt("version", EsProxy.get().getSdkVersionCode());
            esMap.pushDouble("dradelor_ver_code", EsProxy.get().getDradeLorVersionCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        esPromise.resolve(esMap);
    }

    public void getPackageInfoWithAppStore(EsPromise esPromise, String appStorePackageName, String packageName, String bcCode) {
        Log.i("--==>","getPackageInfoWithAppStore 调用了商店升级接口");
        // When no client exists or it is not bound, the query waits for the bind callback;
        // otherwise it runs at once over the existing binding.
        if (appStoreClient == null || !appStoreClient.isBound()) {
            appStoreClient = UpgradeServiceClient.getInstance(context);
            // The service handed to the callback is not used further; handleAppStoreCallback
            // queries through appStoreClient instead.
            appStoreClient.bind(appStorePackageName,(service)->{
                handleAppStoreCallback(packageName,bcCode,esPromise,service);
            });
        }
        else{
            queryAppStoreInfo(packageName, bcCode, esPromise);
        }


    }

    public void startUpdate(String packageName, String servicesName) {
        if (appStoreClient != null) {
            appStoreClient.startUpgrade(packageName, servicesName);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    private void handleAppStoreCallback(String packageName, String bcCode, EsPromise esPromise, UpgradeService iSelfUpdateService) {
        queryAppStoreInfo(packageName, bcCode, esPromise);
    }

    private void queryAppStoreInfo(String packageName, String bcCode, EsPromise esPromise) {
        // Both callers reach this only after appStoreClient has been assigned.
        if (appStoreClient != null) {
            ThirdUpgradeInfo packageInfo = appStoreClient.checkUpgrade(packageName, bcCode);
            // The promise resolves with a four-key map (packageName, versionName, versionCode,
            // changeLog) when the store returns info, and with null otherwise, so callers must
            // handle a null result.
            if (packageInfo != null) {
                Log.d("--==>", "AIDL获取的版本信息: " + packageInfo.getVersionName() + " " + packageInfo.getVersionCode());
                EsMap esMap = new EsMap();
                esMap.pushString("packageName", packageInfo.getPackageName());
                esMap.pushString("versionName", packageInfo.getVersionName());
                esMap.pushInt("versionCode", packageInfo.getVersionCode());
                esMap.pushString("changeLog", packageInfo.getChangeLog());
                esPromise.resolve(esMap);
            } else {
                Log.d("--==>", "AIDL 查询数据为空");
                esPromise.resolve(null);
            }
        }
    }

    /**********************以上为应用商店升级逻辑**************************/
    public void update(String apkName) {
        try {
           // A null or empty name, or the literal text "null", falls back to update.apk.
           if( TextUtils.isEmpty(apkName) || "null".equals(apkName))
               apkName = "update.apk";
            // Update info is routed to onUpdateInfo and the force-back callback to
            // onForceUpdateBack; every download callback below is empty, so no download progress
            // reaches the caller.
            HuanUpdateManager.update(new UpdateConfig
                    .Builder()
                    .setSelfDownload(false)
                    .setSelfInstall(false)
                    .setSelfShowDialog(true)
                    .setLayout(null)
                    .setFileName(apkName)
                    .setUpdateListener((info)-> onUpdateInfo(info))
                    .setUpdateForceBackListener(()->onForceUpdateBack())
                    .setUpdateDownloadListener(new UpdateDownloadListener() {
                        @Override
                        public void onDownloadStart() {

                        }

                        @Override
                        public void onDownloadWaiting() {

                        }

                        @Override
                        public void onDownloadPause() {

                        }

                        @Override
                        public void onDownloadCancel() {

                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onDownloadSuccess() {

                        }

                        @Override
                        public void onDownloadError() {

                        }
                    })
                    .build());
        } catch (Exception e) {
            // Any exception while building or starting the update is only logged by its message;
            // update returns normally either way.
            L.logD(e.getMessage());
        }
    }



    private static void onUpdateInfo(UpdateInfo info) {
        L.logD("获取到更新信息：" + info);
        // The dialog appears only when info is non-null and getNeedUpdate returns exactly 1, and
        // it is shown over whatever EsProxy reports as the top activity; any other value ends
        // after the log line.
        if (info != null && info.getNeedUpdate() == 1) {
            HuanUpdateManager.showUpdateDialog(info, EsProxy.get().getTopActivity());
        }
    }

    private static void onForceUpdateBack() {
        L.logD("强制更新不允许返回");
    }
}
