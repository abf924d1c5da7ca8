package dradelor.sdk.support.nativeevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.observer.BaseObserver;

import dradelor.sdk.support.args.EsMap;

import java.util.Observable;

/**
 * Hands the device's network state to its observers as {available, connect, type}: once when an
 * observer is added, then on each connectivity change.
 */
public class NativeEventCenter extends Observable {

    private static final NativeEventCenter INSTANCE = new NativeEventCenter();

    private Context context;
    private BroadcastReceiver networkReceiver;

    public static NativeEventCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the observer. The owner, when it is a Context, is the one the network watch is
     * registered on; otherwise the application is.
     */
    public synchronized void observe(Object owner, BaseObserver<EsMap> observer) {
        addObserver(observer);
        if (networkReceiver == null) {
            context = owner instanceof Context ? ((Context) owner).getApplicationContext() : Utils.getApp();
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    publishNetworkState();
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(networkReceiver, filter);
            }
        }
        observer.update(this, networkState());
    }

    /**
     * Removes every observer and stops watching the network.
     */
    public synchronized void unobserve() {
        deleteObservers();
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void publishNetworkState() {
        EsMap state = networkState();
        setChanged();
        notifyObservers(state);
    }

    @SuppressWarnings("deprecation")
    private EsMap networkState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        EsMap state = new EsMap();
        state.pushBoolean("available", info != null && info.isAvailable());
        state.pushBoolean("connect", info != null && info.isConnected());
        state.pushString("type", info == null ? null : info.getTypeName());
        return state;
    }
}
