/*
 * Launches es.tv.huan.escast through EsKitManager once per creation, choosing between two EsData
 * setups on a background executor so the network check stays off the main thread. Both setups
 * carry the same "from" referrer map. The offline one turns encryption off, and the online one
 * passes an empty download URL. The activity finishes as soon as it is paused, so it does not stay
 * behind once something else covers it.
 */
package com.jalrevio.runtime.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.thread.Executors;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.utils.NetworkState;
import dradelor.sdk.support.args.EsMap;

import escore.EsKitManager;

/**
 * 根据网络状态选择启动方式:有网络时在线启动,无网络时不加密启动。
 */
public class EsThirdActivityStartAndOfflineLocal extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // startPlaybackByNetwork runs on the executor thread, so both start paths call
        // EsKitManager from that thread rather than the UI thread.
        Executors.get().execute(this::startPlaybackByNetwork);
    }

    private void startPlaybackByNetwork() {
        if (NetworkState.isConnected()) {
            L.logWF("has network");
            startOnlinePlayback();
        } else {
            L.logWF("no network");
            startOfflinePlayback();
        }
    }

    private void startOfflinePlayback() {
        EsData esData = new EsData();
        esData.setAppPackage("es.tv.huan.escast");
        esData.setArgs("");
        esData.setUseEncrypt(false);
        EsMap data = new EsMap();
        EsMap from = new EsMap();
        from.pushObject("es_referer", 1);
        from.pushObject("es_refererex1", "self");
        from.pushObject("es_refererex2", "EsThirdActivity");
        data.pushMap("from", from);
        esData.F(data);
        EsKitManager.get().start(esData);

    }

    private void startOnlinePlayback() {
        EsData esData = new EsData();
        esData.setAppPackage("es.tv.huan.escast");
        esData.setArgs("");
        esData.setAppDownloadUrl("");

        EsMap data = new EsMap();
        EsMap from = new EsMap();
        from.pushObject("es_referer", 1);
        from.pushObject("es_refererex1", "self");
        from.pushObject("es_refererex2", "EsThirdActivity");
        data.pushMap("from", from);
        esData.F(data);
        EsKitManager.get().start(esData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
