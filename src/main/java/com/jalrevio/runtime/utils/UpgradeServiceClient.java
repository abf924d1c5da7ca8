/*
 * Binds to an upgrade service in the package given to bind, over the generated UpgradeService
 * binder interface, and forwards upgrade checks and starts to it. A single process-wide instance
 * holds the service proxy and two flags: registered turns true once bindService has been called,
 * and bound turns true only when the connection callback arrives. Callers call bind with a
 * callback and wait for onConnected before calling checkUpgrade or startUpgrade. Before that point
 * both methods only log a warning, and checkUpgrade returns null.
 */
package com.jalrevio.runtime.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huan.appstore.third.ThirdUpgradeInfo;
import com.huan.appstore.third.UpgradeService;

public class UpgradeServiceClient {

    public interface UpgradeCallback {
        void onConnected(UpgradeService service);
    }

    private static UpgradeServiceClient instance;

    private Context appContext;
    private UpgradeService service;
    private boolean bound = false;
    private boolean registered = false;
    private UpgradeCallback callback;

    private UpgradeServiceClient(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to the
        // Context that was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's Context is used; Contexts passed on later calls are ignored.
     */
    public static synchronized UpgradeServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeServiceClient(context);
        }
        return instance;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = UpgradeService.Stub.asInterface(binder);
            bound = true;
            Log.d("--==>", "Service connected");
            // The callback is whichever one the most recent bind call stored.
            callback.onConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
            Log.d("--==>", "Service disconnected");
        }
    };

    public void bind(String packageName, UpgradeCallback callback) {
        // The callback is replaced even when already bound, but onConnected is not called again in
        // that case.
        this.callback = callback;
        if (bound) return;

        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction("com.huan.appstore.third.ThirdUpgradeService");
        boolean result = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Set whether or not bindService reported success.
        registered = true;
        Log.d("--==>", "bindService result = " + result);
    }

    /**
     * Returns null both when the service is not connected and when the remote call fails.
     */
    public ThirdUpgradeInfo checkUpgrade(String packageName, String versionCode) {
        if (bound && service != null) {
            try {
                return service.checkUpgrade(packageName, versionCode);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }

        Log.w("--==>", "Service not connected yet");
        return null;
    }

    public boolean isBound() {
        return bound;
    }

    public void startUpgrade(String packageName, String versionCode) {
        if (bound && service != null) {
            try {
                service.startUpgrade(packageName, versionCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w("--==>", "Service not connected yet");
        }
    }

    public void unbind() {
        // unbindService is skipped when bindService was never called, because calling it for an
        // unregistered connection throws.
        if (registered) {
            appContext.unbindService(connection);
            registered = false;
            // Cleared here as well because a deliberate unbind does not trigger
            // onServiceDisconnected.
            bound = false;
        }
    }
}
