/*
 * A process-wide singleton that binds to a third-party upgrade service in a given package and
 * forwards upgrade check and start calls over its AIDL interface. bind must be called, and the
 * connection made, before checkUpgrade or startUpgrade do anything; until then they log a warning
 * and return null or nothing. The ServiceConnection keeps bound and service in step with the
 * system's connect and disconnect callbacks.
 */
package com.jalrevio.runtime.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huan.appstore.third.IThirdUpgradeService;
import com.huan.appstore.third.ThirdUpgradeInfo;

public class ThirdUpgradeClient {

    private static ThirdUpgradeClient instance;
    private boolean bound = false;
    private boolean bindRequested = false;

    private Context appContext;
    private IThirdUpgradeService service;
    private UpgradeCallback callback;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The callback from the latest bind call receives the connected service; it is read
            // when the connection arrives, so a later bind replaces it.
            service = IThirdUpgradeService.Stub.asInterface(iBinder);
            bound = true;
            Log.d("--==>", "Service connected");
            callback.onConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
            Log.d("--==>", "Service disconnected");
        }
    };

    public interface UpgradeCallback{
        void onConnected(IThirdUpgradeService service);
    }

    /**
     * Holds only the application context, so the singleton does not keep a caller's activity
     * alive.
     */
    private ThirdUpgradeClient(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ThirdUpgradeClient getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdUpgradeClient(context);
        }
        return instance;
    }

    public void bind(String pkg, UpgradeCallback callback) {

        this.callback=callback;

        // The callback is stored before this check, so calling bind again while connected only
        // swaps the callback and makes no new bindService call.
        if (bound) return;

        Intent it = new Intent();
        it.setPackage(pkg);
        it.setAction("com.huan.appstore.third.ThirdUpgradeService");
        boolean result = appContext.bindService(it, connection, Context.BIND_AUTO_CREATE);
        // bindRequested records a successful bindService before any connection exists, and unbind
        // uses it to release the binding.
        if (result) {
            bindRequested = true;
        }
        Log.d("--==>", "bindService result = " + result);
    }

    public ThirdUpgradeInfo checkUpgrade(String pkg,String url) {
        // The field is read once, so a disconnect between the check and the call cannot null it; a
        // remote failure also gives null.
        IThirdUpgradeService current = service;
        if (!bound || current == null) {
            Log.w("--==>", "Service not connected yet");
            return null;
        }
        try {
            return current.checkUpgrade(pkg,url);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isConnected() {
        return bound;
    }

    public void startUpgrade(String pkg,String url) {
        IThirdUpgradeService current = service;
        if (!bound || current == null) {
            Log.w("--==>", "Service not connected yet");
            return;
        }
        try {
            current.startUpgrade(pkg,url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unbind() {
        // Releases the binding whenever one was requested, connected or not.
        if (bindRequested) {
            appContext.unbindService(connection);
            bindRequested = false;
            bound = false;
        }
    }
}
