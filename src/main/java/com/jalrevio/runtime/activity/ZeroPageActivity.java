/*
 * Launches a fixed package through EsKitManager behind a loading cover. onCreate inflates the
 * cover and calls launchApp. launchApp shows the cover and builds the launch data: the package, a
 * "from" map describing the referrer and the home-page flag. It then checks the network
 * asynchronously, and onNetworkChecked picks the package source before starting the kit.
 */
package com.jalrevio.runtime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalrevio.runtime.views.cover.LoadingCoverView;
import com.talterio.toolkit.utils.NetworkUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.support.args.EsMap;

import escore.EsKitManager;

import tv.huan.xiaoyoucast.R;

public class ZeroPageActivity extends Activity {

    /**
     * The same name prefixes the bundled package file that is used offline.
     */
    private final String appPackage = "es.jalrevio.runtime";
    private LoadingCoverView loadingCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; it must exist before launchApp, which sets it as the content
        // view.
        loadingCover = (LoadingCoverView) View.inflate(this, R.layout.view_loading_cover, null);
        launchApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void onNetworkChecked(EsData data, Boolean isAvailable) {
        if (L.DEBUG) {
            L.logD("network isAvailable: " + isAvailable);
        }

        // Without a network the package is loaded from the bundled asset URL. With a network, no
        // download URL is set here: the server gives the package.
        if (isAvailable) {
            onNetworkAvailable(data);
        } else {
            useAssetDownloadUrl(data);
        }
        EsKitManager.get().start(data);
    }

    private void launchApp() {
        setContentView(loadingCover);
        EsData data = new EsData();
        data.setAppPackage(appPackage);
        EsMap ext = new EsMap();
        EsMap from = new EsMap();
        // The referrer map holds a fixed referer code, this app's package name and this activity's
        // name, nested under "from" in the launch parameters.
        from.pushObject("es_referer", 1);
        from.pushObject("es_refererex1", getPackageName());
        from.pushObject("es_refererex2", "ZeroPageActivity");
        ext.pushMap("from", from);
        data.setParams(ext);
        data.isHomePage(true);

        // The launch waits for the network result; the data object is captured here and completed
        // in the callback.
        NetworkUtils.isAvailableAsync(isAvailable -> onNetworkChecked(data, isAvailable));
    }

    // 无网络时使用内置的安装包
    private void useAssetDownloadUrl(EsData data) {
        // The offline path loads the package shipped in assets instead of downloading it.
        data.setAppDownloadUrl("assets://es.jalrevio.runtime-0.0.1.rpk");
    }

    private void onNetworkAvailable(EsData data) {

    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
