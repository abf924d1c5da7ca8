/*
 * Keeps one process-wide client for a bound near-field service and forwards device, discovery and
 * data calls to it over Binder. init stores the Context and starts an asynchronous bind. The
 * ServiceConnection callbacks then fill in the service proxy and link a death recipient, which
 * clears the proxy and rebinds if the remote process dies. connectionState, service and callback
 * are shared by these callbacks and the public methods, and are read and written under one lock
 * object. Each forwarding method takes a snapshot of the proxy through getService, so a call made
 * while unbound only logs and returns false, -1, an empty string or nothing.
 */
package com.huawei.connection.nearby;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.connection.service.NearFieldManagerService;

import java.util.ArrayList;
import java.util.List;

public final class NearFieldManager {
    private static final String TAG = "NearFieldManager";
    
    /**
     * Created lazily by getInstance and never replaced or cleared afterwards.
     */
    private static NearFieldManager instance = null;
    
    /**
     * Guards connectionState, service, callback and context, because the connection and death
     * callbacks can run on different threads than the API callers.
     */
    private final Object lock = new Object();
    
    /**
     * Set by init; hasDmsdpPackage and the bind both dereference it, so init must run before
     * anything that binds.
     */
    private Context context;
    
    // 0: not bound, 1: binding in progress, 2: connected
    private int connectionState = 0;
    
    /**
     * Single status listener; registering another one replaces it.
     */
    private IEventListener2 callback;

    /**
     * Binder proxy of the connected service, or null when not connected. It is set in
     * onServiceConnected and cleared on death, disconnect and unbind.
     */
    private INearFieldService service;

    public static synchronized NearFieldManager getInstance() {
        if (instance == null) {
            instance = new NearFieldManager();
        }
        return instance;
    }

    /**
     * Returns the proxy under the lock, and callers then use that local copy outside it. A
     * concurrent death can leave a caller with a dead proxy, which shows up as a RemoteException
     * in that caller's catch block.
     */
    private INearFieldService getService() {
        synchronized (lock) {
            return service;
        }
    }
    
    /**
     * On remote death, detaches itself, resets the state to 0, drops the proxy, sends status 3200
     * to the listener and rebinds at once. The null check makes a repeated notification a no-op.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "binder died");
            synchronized (lock) {
                if (service == null) {
                    return;
                }
                service.asBinder().unlinkToDeath(deathRecipient, 0);
                // The state must be 0 before bindNearFieldService runs, because that method
                // returns early for any nonzero state.
                connectionState = 0;
                service = null;
                if (callback != null) {
                    try {
                        callback.onEvent(new ServiceStatusEvent(3200, "binder died"));
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException : " + e.toString());
                    }
                }
                Log.d(TAG, "try to rebind.");
                // Runs while still holding lock; Java monitors are reentrant, so
                // bindNearFieldService can take lock again on this thread.
                bindNearFieldService();
            }
        }
    };
    
    /**
     * Scans the installed-package list, including entries reported under GET_UNINSTALLED_PACKAGES,
     * for an exact package-name match. A null PackageManager counts as absent.
     */
    private boolean hasDmsdpPackage() {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "pm get installed packages failed");
            return false;
        }
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packageInfos) {
            if ("com.huawei.dmsdpdevice".equals(packageInfo.packageName)) {
                Log.d(TAG, "package exist");
                return true;
            }
        }
        Log.d(TAG, "package not exist");
        return false;
    }
    
    /**
     * Starts an asynchronous bind and reports only whether the request was accepted; the proxy
     * arrives later in onServiceConnected. While the bind is pending the state is 1, and it
     * returns to 0 if bindService returns false or throws SecurityException.
     */
    private boolean bindNearFieldService() {
        boolean bindService = false;
        synchronized (lock) {
            // A pending or connected binding reports true without binding again, so repeated init
            // calls or rebinds don't stack up bindings.
            if (connectionState != 0) {
                Log.d(TAG, "nearfield service status is " + connectionState);
                return true;
            }
            connectionState = 1;
            Intent intent = new Intent();
            intent.setPackage("com.huawei.connection");
            // Prefers the service component inside the separately installed package when it is
            // present. Otherwise it binds the NearFieldManagerService class in the caller's own
            // app.
            if (hasDmsdpPackage()) {
                intent.setComponent(new ComponentName("com.huawei.dmsdpdevice", "com.huawei.connection.service.NearFieldManagerService"));
            } else {
                intent.setClass(context, NearFieldManagerService.class);
            }
            try {
                // 1 | 64 is BIND_AUTO_CREATE | BIND_IMPORTANT, so the service is created on
                // demand.
                bindService = context.bindService(intent, serviceConnection, 1 | 64);
            } catch (SecurityException e) {
                Log.e(TAG, "bind player service error." + e.toString());
            }
            if (!bindService) {
                connectionState = 0;
            }
        }
        Log.d(TAG, "bind nearfield service " + bindService);
        return bindService;
    }
    
    /**
     * Unbinds only when a bind was attempted, because unbindService with a connection that was
     * never registered throws IllegalArgumentException. No status event is sent on this path.
     */
    private void unbindNearFieldService() {
        synchronized (lock) {
            Log.d(TAG, "unbind nearfield service ." + connectionState);
            if (connectionState != 0) {
                context.unbindService(serviceConnection);
                service = null;
                connectionState = 0;
            }
        }
    }
    
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "service connected.");
            synchronized (lock) {
                connectionState = 2;
                // Wraps the raw binder in the service interface. A failed linkToDeath below is
                // only logged, and the proxy is still kept and the 4001 event still sent.
                service = INearFieldService.Stub.asInterface(iBinder);
                try {
                    iBinder.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    Log.e(TAG, "linkToDeath register error.");
                }
                if (callback != null) {
                    try {
                        callback.onEvent(new ServiceStatusEvent(4001, "bounded"));
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException " + e.toString());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "service disconnected.");
            synchronized (lock) {
                service = null;
                // Event 4002 is sent only when the disconnect happens while the state is still 1.
                // A disconnect in state 2 is silent. A bound state goes back to 1, not 0, because
                // the binding stays active until unbindService.
                if (connectionState == 1 && callback != null) {
                    try {
                        callback.onEvent(new ServiceStatusEvent(4002, "bound"));
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException " + e.toString());
                    }
                }
                // Keeping 1 here, instead of 0, stops bindNearFieldService from issuing a second
                // bind while the still-registered binding reconnects.
                if (connectionState != 0) {
                    connectionState = 1;
                }
            }
        }
    };

    /**
     * Replaces the stored Context and requests a bind. It also returns true when a bind is already
     * pending or connected, so true does not mean the service is usable yet; that is signalled by
     * status 4001 on the listener.
     */
    public boolean init(Context context) {
        Log.d(TAG, "init.");
        synchronized (lock) {
            this.context = context;
            return bindNearFieldService();
        }
    }

    /**
     * Drops the proxy and resets the state; the registered listener is kept.
     */
    public void deinit() {
        Log.d(TAG, "deinit.");
        unbindNearFieldService();
    }

    /**
     * Null is refused and the current listener kept, while a non-null listener replaces any
     * earlier one. A listener registered after the connection was made receives no 4001 for it.
     */
    public boolean registerCallback(IEventListener2 listener) {
        boolean isSucc = false;
        synchronized (lock) {
            if (listener != null) {
                this.callback = listener;
                isSucc = true;
            }
        }
        Log.d(TAG, "registerCallback " + isSucc);
        return isSucc;
    }

    /**
     * Clears only when the very same instance (reference equality) is registered, so a stale
     * listener cannot remove its replacement.
     */
    public boolean unregisterCallback(IEventListener2 listener) {
        boolean isSucc = false;
        synchronized (lock) {
            if (listener != null && this.callback == listener) {
                this.callback = null;
                isSucc = true;
            }
        }
        Log.d(TAG, "unregisterCallback " + isSucc);
        return isSucc;
    }

    /**
     * Null or empty ids are refused locally; a missing service or a RemoteException is only
     * logged.
     */
    public void setDeviceId(String deviceId) {
        if (deviceId == null || "".equals(deviceId)) {
            Log.e(TAG, "setDeviceId, input deviceId is null or empty");
            return;
        }
        INearFieldService mService = getService();
        if (mService != null) {
            try {
                mService.setDeviceId(deviceId);
                return;
            } catch (RemoteException e) {
                Log.e(TAG, "setDeviceId, RemoteException");
                return;
            }
        }
        Log.e(TAG, "setDeviceId, getService is null");
    }

    public void setDeviceInfo(String deviceName, int deviceType) {
        if (deviceName == null) {
            Log.e(TAG, "setDeviceInfo, deviceName is null");
            return;
        }
        INearFieldService mService = getService();
        if (mService != null) {
            try {
                mService.setDeviceInfo(deviceName, deviceType);
                return;
            } catch (RemoteException e) {
                Log.e(TAG, "setDeviceInfo, RemoteException");
                return;
            }
        }
        Log.e(TAG, "setDeviceInfo, getService is null");
    }

    /**
     * Returns "" when unbound or on RemoteException, and passes the service's value through
     * unchanged, so "" cannot be told apart from an empty id.
     */
    public String getLocalDeviceId() {
        INearFieldService mService = getService();
        String localDeviceId = null;
        if (mService != null) {
            try {
                localDeviceId = mService.getLocalDeviceId();
                return localDeviceId;
            } catch (RemoteException e) {
                Log.e(TAG, "getLocalDeviceId, RemoteException");
                return "";
            }
        }
        Log.e(TAG, "getLocalDeviceId, getService is null");
        return "";
    }

    /**
     * All four arguments must be non-null, and only scanType 2 is accepted; any other type returns
     * false without contacting the service. Only licenseKey, the filter and the callback are
     * forwarded, not scanOption.
     */
    public boolean startListen(String licenseKey, ServiceFilter serviceFilter,
            ScanOption scanOption, IDiscoveryCallback discoveryCallback) {
        if (licenseKey == null || serviceFilter == null || scanOption == null || discoveryCallback == null) {
            Log.e(TAG, "startListen, illegal input parameter");
            return false;
        }
        Log.d(TAG, "StartListen moduleId: " + licenseKey);
        if (scanOption.scanType != 2) {
            return false;
        }
        INearFieldService mService = getService();
        if (mService != null) {
            try {
                return mService.startListen(licenseKey, serviceFilter, discoveryCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "StartListen, RemoteException. moduleId: " + licenseKey);
                return false;
            }
        }
        Log.e(TAG, "StartListen, getService is null. moduleId: " + licenseKey);
        return false;
    }

    /**
     * Returns the service's answer, or false for a null key, a missing service or a
     * RemoteException.
     */
    public boolean stopListen(String licenseKey) {
        if (licenseKey == null) {
            Log.e(TAG, "stopListen, null moduleId");
            return false;
        }
        Log.d(TAG, "StopListen moduleId: " + licenseKey);
        INearFieldService mService = getService();
        if (mService != null) {
            try {
                return mService.stopListen(licenseKey);
            } catch (RemoteException e) {
                Log.e(TAG, "StopListen, RemoteException. moduleId: " + licenseKey);
                return false;
            }
        }
        Log.e(TAG, "StopListen, getService is null. moduleId: " + licenseKey);
        return false;
    }

    public void setServiceData(String serviceData) {
        if (serviceData == null) {
            Log.e(TAG, "setServiceData, serviceData is null");
            return;
        }
        INearFieldService mService = getService();
        if (mService != null) {
            try {
                mService.setServiceData(serviceData);
                return;
            } catch (RemoteException e) {
                Log.e(TAG, "setServiceData, RemoteException");
                return;
            }
        }
        Log.e(TAG, "setServiceData, getService is null");
    }

    /**
     * Asks the bound service for its address and uses the same "" fallbacks as getLocalDeviceId.
     */
    public String getIpAddress() {
        Log.d(TAG, "getIpAddress exec");
        INearFieldService mService = getService();
        String ipAddress = null;
        if (mService != null) {
            try {
                ipAddress = mService.getIpAddress();
                return ipAddress;
            } catch (RemoteException e) {
                Log.e(TAG, "getIpAddress, RemoteException");
                return "";
            }
        }
        Log.e(TAG, "getIpAddress, getService is null");
        return "";
    }

    /**
     * -1 stands both for no connection and for a RemoteException; any other value comes from the
     * service. sendDataPara is not checked here.
     */
    public int sendData(SendDataPara sendDataPara) {
        INearFieldService mService = getService();
        if (mService != null) {
            try {
                return mService.sendData(sendDataPara);
            } catch (RemoteException e) {
                Log.e(TAG, "sendData, RemoteException");
                return -1;
            }
        }
        Log.e(TAG, "sendData, getService is null");
        return -1;
    }


    /**
     * A null or empty list is refused locally; otherwise the list is logged and forwarded
     * unchanged.
     */
    public void setIdnNetworkPriority(java.util.ArrayList<String> networkPortPriority) {
        if (networkPortPriority == null || networkPortPriority.size() == 0) {
            Log.e(TAG, "setIdnNetworkPriority: networkPortPriority is empty");
            return;
        }
        Log.d(TAG, "setIdnNetworkPriority: " + networkPortPriority);
        INearFieldService mService = getService();
        if (mService != null) {
            try {
                mService.setIdnNetworkPriority(networkPortPriority);
            } catch (RemoteException e) {
                Log.e(TAG, "setIdnNetworkPriority, RemoteException");
            }
            return;
        }
        Log.e(TAG, "setIdnNetworkPriority, getService is null");
    }
}
