/*
 * One shared notifier keeps the type read at registration and on each broadcast, and tells
 * observers only when it changes.
 */
package unet.org.chromium.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unet.org.chromium.base.ContextUtils;

/**
 * Stand-in for the Chromium net library's connectivity watcher bundled with the native engine
 * (outside code, not rebuilt). It reads the active network from ConnectivityManager, follows
 * CONNECTIVITY_ACTION broadcasts and tells observers the connection type: 0 unknown, 1 ethernet,
 * 2 wifi, 3 2g, 4 3g, 5 4g, 6 none, 7 bluetooth, 8 5g.
 */
public class NetworkChangeNotifier {

    public interface ConnectionTypeObserver {
        void b(int connectionType);
    }

    private static NetworkChangeNotifier instance;

    private final List<ConnectionTypeObserver> observers = new CopyOnWriteArrayList<>();
    private volatile int connectionType;
    private boolean receiving;

    public static synchronized void init() {
        if (instance == null) {
            instance = new NetworkChangeNotifier();
        }
    }

    public static synchronized NetworkChangeNotifier getInstance() {
        init();
        return instance;
    }

    /**
     * Starts following connectivity broadcasts on the context given to ContextUtils.
     */
    public static void registerToReceiveNotificationsAlways() {
        final NetworkChangeNotifier notifier = getInstance();
        Context context = ContextUtils.getApplicationContext();
        synchronized (notifier) {
            if (notifier.receiving || context == null) {
                return;
            }
            notifier.receiving = true;
        }
        notifier.connectionType = currentType(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notifier.update(currentType(c));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void addConnectionTypeObserver(ConnectionTypeObserver observer) {
        getInstance().observers.add(observer);
    }

    public int getCurrentConnectionType() {
        Context context = ContextUtils.getApplicationContext();
        // Before registration this asks ConnectivityManager on each call, whereas Chromium's
        // notifier returns its stored type, which stays unknown until auto-detection starts.
        return receiving || context == null ? connectionType : currentType(context);
    }

    private void update(int type) {
        if (type == connectionType) {
            return;
        }
        connectionType = type;
        for (ConnectionTypeObserver observer : observers) {
            observer.b(type);
        }
    }

    private static int currentType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 6;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return 7;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                return 0;
        }
    }

    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 5;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 8;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            // Any other subtype counts as 3g here; Chromium gives 3g only for the known 3g
            // subtypes and unknown otherwise.
            default:
                return 4;
        }
    }
}
