// Stand-in for Huawei's HiSight sink controller (the Cast+ mirroring engine: discovery over the
// vendor near-field stack, pairing, and one HiSightSession per source phone). No source phone
// can reach it: it keeps the listeners each caller registers and accepts the sink settings, and
// every call that needs a connected session answers false.
package com.huawei.hisight.hisight;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.huawei.castpluskit.AuthInfo;
import com.huawei.castpluskit.ConnectRequestChoice;
import com.huawei.castpluskit.DeviceInfo;
import com.huawei.castpluskit.HiSightCapability;
import com.huawei.castpluskit.IAvSyncCallback;
import com.huawei.castpluskit.IEventListener;
import com.huawei.castpluskit.IRemoteCtrlEventProcessor;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.castpluskit.RemoteCtrlEvent;
import com.huawei.hisight.device.DeviceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HiSightEventListener {

    private final Map<Integer, IEventListener> listeners = new ConcurrentHashMap<>();
    private final Map<Integer, IAvSyncCallback> avSyncCallbacks = new ConcurrentHashMap<>();

    public HiSightEventListener(Context context, DeviceRegistry deviceRegistry) {
    }

    public boolean registerCallback(int pid, IEventListener listener) {
        listeners.put(pid, listener);
        return true;
    }

    public boolean unregisterCallback(int pid, IEventListener listener) {
        return listeners.remove(pid, listener);
    }

    public boolean addAvSyncCallback(int pid, IAvSyncCallback callback) {
        avSyncCallbacks.put(pid, callback);
        return true;
    }

    public boolean removeAvSyncCallback(int pid, IAvSyncCallback callback) {
        return avSyncCallbacks.remove(pid, callback);
    }

    public boolean setDiscoverable(int pid, boolean discoverable, DeviceInfo deviceInfo) {
        return true;
    }

    public boolean setAuthMode(int pid, AuthInfo authInfo) {
        return true;
    }

    public boolean setCapability(int pid, HiSightCapability capability) {
        return true;
    }

    public boolean setConnectRequestChooseResult(ConnectRequestChoice choice) {
        return false;
    }

    public boolean connectDevice(int pid, ProjectionDevice device) {
        return false;
    }

    public boolean disconnectDevice(int pid, ProjectionDevice device) {
        return false;
    }

    public boolean play(int pid, ProjectionDevice device) {
        return false;
    }

    public boolean pause(int pid, ProjectionDevice device) {
        return false;
    }

    public boolean setSurface(int pid, Surface surface) {
        return false;
    }

    public boolean isSupportRemoteCtrl(int pid) {
        return false;
    }

    public boolean sendKeyEvent(int pid, KeyEvent event) {
        return false;
    }

    public boolean sendMotionEvent(int pid, MotionEvent event) {
        return false;
    }

    public boolean sendRemoteCtrlEvent(int pid, RemoteCtrlEvent event) {
        return false;
    }

    public void setRemoteCtrlEventProcessor(int pid, IRemoteCtrlEventProcessor processor) {
    }

    public boolean setSinkPlayerParameters(int pid, int winWidth, int winHeight, int winX, int winY) {
        return false;
    }

    public boolean inputJsonData(int pid, int type, String jsonData) {
        return false;
    }

    public long[] readAvSyncData(int pid, int trackType) {
        return null;
    }

    public boolean writeAvSyncData(int pid, int trackType, long[] values) {
        return false;
    }

    public void release() {
        listeners.clear();
        avSyncCallbacks.clear();
    }
}
