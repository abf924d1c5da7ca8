/*
 * Keeps one connection per process to the kit manager service and sends kit service bindings
 * through it. connect has to succeed first: its ServiceConnection stores the IKitManager in the
 * static kitManagerService, and bindKitService and unbindKitService return early while that field
 * is null. Each kit binding is recorded in the static connections map under the id the service
 * reports, with a death listener on the kit's binder. Records leave the map on an explicit unbind,
 * on a reported disconnect, when the kit's binder dies, or all at once when the manager service
 * disconnects.
 */
package com.huawei.hms.kitframework.kitmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hms.kitframework.kitmanager.log.KitLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kit管理客户端
 */
public abstract class KitManagerClient {

    private static final String TAG = "" + KitManagerClient.class.getSimpleName();

    /**
     * Set when the manager service connects and cleared when it disconnects. While it is null,
     * bind and unbind calls stop early.
     */
    private static IKitManager kitManagerService;

    /**
     * Maps each kit connection id to its record. Entries change from incoming Binder callbacks and
     * death notifications as well as from caller threads.
     */
    private static Map<String, ConnectionRecord> connections = new ConcurrentHashMap<>();

    /**
     * 建立KitManagerService连接
     *
     * @param context 上下文
     * @param listener 回调对象
     * @return 0-bind返回成功 16777217-客户端传入参数错误 16777219-bind KitManagerService返回失败
     */
    public static int connect(Context context, final KitFwkListener listener) {
        KitLogger.log(TAG, "initializing");
        // Both arguments are required, because the callbacks below use listener and the rebind
        // path reuses context.
        if (context == null || listener == null) {
            Log.e(TAG, "context or conn is null");
            return 16777217;
        }

        final Intent intent = new Intent();
        intent.setPackage("");
        intent.setClassName("", "com.huawei.hms.kitframework.KitManagerService");

        // A true result only means the bind was started. The manager becomes usable later, when
        // onServiceConnected sets kitManagerService.
        boolean result = context.bindService(intent, new ServiceConnection() {
            // Allows at most one automatic rebind through this connection object, which is passed
            // to bindService again on disconnect.
            boolean canRebind = true;
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                KitLogger.log(TAG, "bind KitManagerService onServiceConnected!");
                kitManagerService = IKitManager.KitManagerStub.asInterface(iBinder);
                // Runs after kitManagerService is set, so the version query goes through the new
                // proxy; getVersion gives -1 if the call fails.
                KitLogger.log(getVersion());
                listener.onKitFwkConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                KitLogger.log(TAG, "KitManagerService disconnected!");
                kitManagerService = null;
                // A rebind is tried only while kit connections are recorded, and this check runs
                // before disconnectAll below empties the map.
                if (canRebind && !connections.isEmpty()) {
                    KitLogger.log(TAG, "try to rebind kitManagerService!");
                    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    canRebind = false;
                }
                listener.onKitFwkDisconnected();
                // After the listener is told, every recorded kit connection gets
                // onServiceDisconnected and the map is cleared.
                disconnectAll();
            }
        }, Context.BIND_AUTO_CREATE);

        if (!result) {
            Log.e(TAG, "bind KitManagerService fail!");
            return 16777219;
        }
        return 0;
    }

    /**
     * 根据intent绑定kit服务
     *
     * @param intent 目标服务的intent
     * @param conn 服务连接回调
     * @param flag 绑定标志
     * @return KitManagerService返回的结果；16777217:客户端传入参数错误，16777220:KitManagerService未绑定，
     *         16777229:该连接已绑定，16777218:远程调用异常
     */
    public static int bindKitService(Intent intent, ServiceConnection conn, int flag) {
        KitLogger.log(TAG, "bindKitService.");
        if (intent == null || conn == null) {
            Log.e(TAG, "bind kit param error");
            return 16777217;
        }
        if (kitManagerService == null) {
            Log.e(TAG, "KitManagerService did not bind.");
            return 16777220;
        }
        // A ServiceConnection that already appears in a record is refused. The check only sees
        // bindings whose onServiceConnected has already run, because records are added there.
        if (!getServiceIds(conn).isEmpty()) {
            Log.w(TAG, "kit service has been bound already.");
            return 16777229;
        }

        // Wraps the caller's ServiceConnection so the service's reports update the map before they
        // reach it. On connect it stores the record, links to the kit binder's death, then
        // forwards. On disconnect it acts only for an id still in the map, so a report after
        // unbind or binder death is dropped.
        InnerServiceConnection.InnerServiceConnectionStub connection = new InnerServiceConnection.InnerServiceConnectionStub() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service, String id) {
                KitLogger.log(TAG, "kit service connected: " + name.getClassName());
                ConnectionRecord record = new ConnectionRecord(id, name, conn, service);
                connections.put(id, record);
                registerDeathListener(record);
                conn.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name, String id) {
                KitLogger.log(TAG, "kit service disconnected");
                if (id != null && connections.containsKey(id)) {
                    ConnectionRecord record = connections.get(id);
                    unregisterDeathListener(record);
                    connections.remove(id);
                    record.connection.onServiceDisconnected(name);
                }
            }
        };
        try {
            // The service's result is returned unchanged. The record is created later, when this
            // stub's onServiceConnected is called.
            return kitManagerService.bindKitService(intent, connection, flag);
        } catch (RemoteException e) {
            Log.e(TAG, "bindKitService error: " + e);
            return 16777218;
        }
    }

    /**
     * 解绑该连接对应的kit服务
     *
     * @param conn 绑定时传入的服务连接
     */
    public static void unbindKitService(ServiceConnection conn) {
        KitLogger.log(TAG, "unbindKitService.");
        if (kitManagerService == null) {
            Log.e(TAG, "KitManagerService did not bind.");
            return;
        }

        // Every id recorded for this connection gets unbound.
        ArrayList<String> ids = getServiceIds(conn);
        if (ids.isEmpty()) {
            Log.e(TAG, "kitServiceId is null.");
            return;
        }
        try {
            // For each id the death link is removed, the service is told to unbind and the record
            // is deleted. A RemoteException ends the loop and leaves the ids after it still
            // recorded.
            for (String id : ids) {
                unregisterDeathListener(connections.get(id));
                kitManagerService.unbindKitService(id);
                connections.remove(id);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "bindKitService error: " + e);
        }
    }

    /**
     * Is kit fwk installed boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isKitFwkInstalled(Context context) {
        if (context == null) {
            Log.w(TAG, "context is null");
            return false;
        }
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return false;
        }
        try {
            PackageInfo packageInfo = manager.getPackageInfo("", 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.w(TAG, "KitFwk is not installed, pls do not use related interfaces.");
        }
        return false;
    }

    /**
     * Scans every record and collects each id whose stored ServiceConnection equals conn; an empty
     * list means none matched. A null conn matches nothing, since equals is called on the stored
     * connection.
     */
    private static ArrayList<String> getServiceIds(ServiceConnection conn) {
        ArrayList<String> ids = new ArrayList<>();
        Set<Entry<String, ConnectionRecord>> pairs = connections.entrySet();
        Iterator<Entry<String, ConnectionRecord>> iterator = pairs.iterator();
        while (iterator.hasNext()) {
            ConnectionRecord record = iterator.next().getValue();
            if (record.connection.equals(conn)) {
                KitLogger.log(TAG, "find Service ConnId: " + record.kitServiceId);
                ids.add(record.kitServiceId);
            }
        }
        return ids;
    }

    private static void registerDeathListener(ConnectionRecord record) {
        if (record == null) {
            Log.e(TAG, "registerDeathListener param invalid");
            return;
        }
        try {
            // The record itself is the DeathRecipient, so its binderDied runs if the kit's binder
            // dies. A RemoteException here means the binder is already dead; it is only logged,
            // and the record stays in the map.
            record.binder.linkToDeath(record, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "fail to set linkToDeath for: " + record.kitServiceId);
        }
    }

    private static void unregisterDeathListener(ConnectionRecord record) {
        if (record == null) {
            Log.e(TAG, "unregisterDeathListener param invalid");
            return;
        }
        record.binder.unlinkToDeath(record, 0);
    }

    private static int getVersion() {
        KitLogger.log(TAG, "getVersion");
        try {
            // Reads the field once into a local, so a disconnect that nulls it between the check
            // and the call cannot cause a NullPointerException.
            IKitManager service = kitManagerService;
            if (service != null) {
                return service.getVersion();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getKitInfo error.");
        }
        // -1 covers both an unset service and a failed remote call.
        return -1;
    }

    /**
     * broadcast kit died and disconnect
     */
    private static void disconnectAll() {
        KitLogger.log(TAG, "broadcast kit service destroyed! clear connection record map!");
        // Iterates over a copy, so callbacks that change connections during the loop do not change
        // which records are visited; the live map is cleared only afterwards.
        Map<String, ConnectionRecord> copy = new HashMap<>(connections);
        Collection<ConnectionRecord> records = copy.values();
        Iterator<ConnectionRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            ConnectionRecord record = iterator.next();
            String kitServiceId = record.kitServiceId;
            ServiceConnection conn = record.connection;
            ComponentName componentName = record.componentName;
            KitLogger.log(TAG, "disconnected pkgName: " + componentName.getPackageName());
            conn.onServiceDisconnected(componentName);
            unregisterDeathListener(record);
        }
        connections.clear();
    }

    /**
     * Ties a kit connection id to the caller's ServiceConnection and to the kit's binder and
     * component, and is itself the death recipient linked to that binder.
     */
    private static final class ConnectionRecord implements IBinder.DeathRecipient {
        private String kitServiceId;

        private ServiceConnection connection;

        private IBinder binder;

        private ComponentName componentName;

        ConnectionRecord(String kitServiceId, ComponentName componentName, ServiceConnection connection, IBinder binder) {
            this.kitServiceId = kitServiceId;
            this.connection = connection;
            this.componentName = componentName;
            this.binder = binder;
        }

        @Override
        public void binderDied() {
            KitLogger.log(TAG, "kit binder died! pkgName: " + componentName.getPackageName());
            // Returns at once when the record was already removed by unbind, by a disconnect
            // report or by disconnectAll, so a loss that was already reported is not reported
            // again here.
            if (kitServiceId == null || !connections.containsKey(kitServiceId)) {
                return;
            }
            unregisterDeathListener(this);
            connections.remove(kitServiceId);
            connection.onServiceDisconnected(componentName);
        }
    }
}
