/*
 * Exposes the engine singleton to clients through an INearFieldService.Stub returned from onBind.
 * onCreate runs before any bind and sets nativeLoaded, which the binder methods that depend on the
 * stack check on every call. Identity, service data and address calls reach the engine whether or
 * not the flag is set.
 */
package com.huawei.connection.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.huawei.connection.implement.NearFieldManagerImpl;
import com.huawei.connection.implement.NearFieldManagerUtilsNative;
import com.huawei.connection.nearby.IDiscoveryCallback;
import com.huawei.connection.nearby.INearFieldService;
import com.huawei.connection.nearby.SendDataPara;
import com.huawei.connection.nearby.ServiceFilter;

import java.util.List;

/**
 * Hosts the near-field discovery engine (NearFieldManagerImpl over the nstackx native stack) for
 * NearFieldManager. The engine starts only when its native libraries load; without them the
 * device's identity and address are still served, and every call that needs the stack answers
 * that it failed.
 */
public class NearFieldManagerService extends Service {
    private static final String TAG = "NearFieldManagerService";

    private NearFieldManagerImpl engine;
    /**
     * Set only after the class load succeeds; it stays false if the load throws.
     */
    private boolean nativeLoaded;

    @Override
    public void onCreate() {
        super.onCreate();
        engine = NearFieldManagerImpl.getInstance();
        try {
            // Class.forName also initialises the class, so a failure in its static initialisation
            // surfaces here as a LinkageError and is caught below.
            Class.forName(NearFieldManagerUtilsNative.class.getName());
            nativeLoaded = true;
            // init runs only when the native utility class has loaded.
            engine.init(getApplicationContext());
        } catch (ClassNotFoundException | LinkageError e) {
            Log.e(TAG, "near-field native stack unavailable: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new Stub is built for each bind, and all of them share the one engine.
        return new INearFieldService.Stub() {
            @Override
            public void setDeviceId(String deviceId) {
                engine.setDeviceId(deviceId);
            }

            @Override
            public void setDeviceInfo(String deviceName, int deviceType) {
                engine.setDeviceNameAndType(deviceName, deviceType);
            }

            @Override
            public String getLocalDeviceId() {
                return engine.getDeviceId(NearFieldManagerService.this);
            }

            @Override
            public boolean startListen(String moduleId, ServiceFilter serviceFilter, IDiscoveryCallback callback) {
                // Short-circuits: with no native stack or a null filter, the engine is never
                // called and false goes back.
                return nativeLoaded && serviceFilter != null && engine.startListen(moduleId, serviceFilter, callback);
            }

            @Override
            public boolean stopListen(String moduleId) {
                return nativeLoaded && engine.stopListen(moduleId);
            }

            @Override
            public void setServiceData(String serviceData) {
                // Static call: the service data goes to the engine class, not to the instance.
                NearFieldManagerImpl.setServiceData(serviceData);
            }

            @Override
            public String getIpAddress() {
                return engine.getPreferredIpAddress();
            }

            @Override
            public int sendData(SendDataPara sendDataPara) {
                // -1 reports failure to the caller when the stack is absent.
                return nativeLoaded ? engine.sendData2(sendDataPara) : -1;
            }

            @Override
            public void setIdnNetworkPriority(List<String> networkPortPriority) {
                // Without the stack the priority list is dropped silently, since this call has no
                // result.
                if (nativeLoaded) {
                    engine.setNetworkPriority(networkPortPriority);
                }
            }
        };
    }
}
