/*
 * Base for services that install plugins. installPlugins runs on every start command, and again
 * whenever a network update from NativeEventCenter changes the state to both available and
 * connected. The observer registered in onCreate compares each update with the last available,
 * connect and type values and ignores exact repeats. onDestroy unobserves.
 */
package com.jalrevio.runtime.service;

import android.content.Intent;

import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.observer.BaseObserver;

import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.nativeevent.NativeEventCenter;

import java.util.Objects;
import java.util.Observable;

public abstract class NetworkConnectedService extends ForegroundService {

    private boolean connected = false;
    private boolean available = false;
    private String networkType = null;

    protected abstract void installPlugins();

    @Override
    public void onCreate() {
        super.onCreate();
        observeNetwork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NativeEventCenter.getInstance().unobserve();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        installPlugins();
        return super.onStartCommand(intent, flags, startId);
    }

    private void observeNetwork() {
        NativeEventCenter.getInstance().observe(this, new BaseObserver<EsMap>() {
            @Override
            public void onUpdate(Observable o, EsMap data) {
                boolean available = data.getBoolean("available");
                boolean connected = data.getBoolean("connect");
                String nwType = data.getString("type");
                // Starting from the initial false/false/null, {available true, connect true, type
                // wifi} triggers an install. The same map arriving again is ignored. A later
                // change of type alone, with both flags still true, installs again.
                if (available == NetworkConnectedService.this.available &&
                        connected == NetworkConnectedService.this.connected &&
                        Objects.equals(nwType, NetworkConnectedService.this.networkType)) {
                    return;
                }
                NetworkConnectedService.this.available = available;
                NetworkConnectedService.this.connected = connected;
                NetworkConnectedService.this.networkType = nwType;

                if (NetworkConnectedService.this.available && NetworkConnectedService.this.connected) {
                    L.logD("install from network connected");
                    installPlugins();
                }
            }
        });
    }

}
