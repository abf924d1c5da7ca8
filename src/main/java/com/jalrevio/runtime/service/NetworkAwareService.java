/*
 * Foreground service that watches network state updates and calls the subclass's installPlugins
 * whenever a change leaves the network both available and connected. Each update is compared with
 * the last available, connected and type values, so identical repeated reports do nothing. The
 * observer is registered in onCreate, after foreground promotion, and is unregistered in
 * onDestroy.
 */
package com.jalrevio.runtime.service;

import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.observer.BaseObserver;

import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.nativeevent.NetworkStateObservable;

import java.util.Objects;
import java.util.Observable;

/**
 * @Description: 监听网络状态的服务
 */
public abstract class NetworkAwareService extends ForegroundService {
    /**
     * Last reported state, starting as false, false and null, so the first update with any real
     * values counts as a change.
     */
    private boolean connected = false;
    private boolean available = false;
    private String networkType = null;

    protected abstract void installPlugins();

    @Override
    public void onCreate() {
        super.onCreate();
        registerNetworkObserver();
    }

    private void registerNetworkObserver() {
        NetworkStateObservable.getInstance().registerObserver(this, new BaseObserver<EsMap>() {
            @Override
            public void onUpdate(Observable observable, EsMap data) {
                boolean newAvailable = data.getBoolean("available");
                boolean newConnected = data.getBoolean("connect");
                String newNetworkType = data.getString("type");
                boolean changed = newAvailable != available || newConnected != connected || !Objects.equals(newNetworkType, networkType);
                // no changes
                if (!changed) return;
                available = newAvailable;
                connected = newConnected;
                networkType = newNetworkType;
                // Runs only on a change, so a type switch while the network stays connected also
                // triggers a reinstall.
                if (available && connected) {
                    L.logD("install from network connected");
                    installPlugins();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkStateObservable.getInstance().unregister();

    }
}
