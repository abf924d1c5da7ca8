// Stand-in for the Huawei Cast+ kit's IPlayerSink AIDL (vendor SDK), the contract between
// PlayerClient and the sink service (PlayerSinkService). Its Stub serves callers in the same
// process only: asInterface returns the local binder and there is no cross-process proxy.
package com.huawei.castpluskit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.List;

public interface IPlayerSink extends IInterface {

    boolean addAvSyncCallback(IAvSyncCallback callback) throws RemoteException;

    boolean connectDevice(ProjectionDevice device) throws RemoteException;

    boolean deleteTrustedDevice(ProjectionDevice device) throws RemoteException;

    boolean disconnectDevice(String deviceId) throws RemoteException;

    boolean getIsSupportRemoteCtrl() throws RemoteException;

    List<ProjectionDevice> getTrustedDevices() throws RemoteException;

    boolean inputJsonDataForCast(int type, String jsonData) throws RemoteException;

    boolean pause(TrackControl trackControl) throws RemoteException;

    boolean play(TrackControl trackControl) throws RemoteException;

    long[] readAvSyncData(int trackType) throws RemoteException;

    boolean recordLog(boolean state) throws RemoteException;

    boolean registerCallback(IEventListener callback) throws RemoteException;

    boolean removeAvSyncCallback(IAvSyncCallback callback) throws RemoteException;

    boolean sendKeyEvent(KeyEvent event) throws RemoteException;

    boolean sendMotionEvent(MotionEvent event) throws RemoteException;

    boolean sendRemoteCtrlEvent(RemoteCtrlEvent event) throws RemoteException;

    boolean setAuthMode(AuthInfo authInfo) throws RemoteException;

    boolean setCapability(HiSightCapability capability) throws RemoteException;

    boolean setConnectRequestChooseResult(ConnectRequestChoice choice) throws RemoteException;

    boolean setDiscoverable(boolean discoverable, DeviceInfo deviceInfo) throws RemoteException;

    boolean setDisplayInfo(DisplayInfo displayInfo) throws RemoteException;

    void setDisplayInfoChangeProcessor(IDisplayInfoChangeProcessor processor) throws RemoteException;

    boolean setHiSightSurface(Surface surface) throws RemoteException;

    void setRemoteCtrlEventProcessor(IRemoteCtrlEventProcessor processor) throws RemoteException;

    boolean setSinkPlayerParameters(int winWidth, int winHeight, int winX, int winY) throws RemoteException;

    boolean unregisterCallback(IEventListener callback) throws RemoteException;

    boolean writeAvSyncData(int trackType, long[] values) throws RemoteException;

    /**
     * Binder's default onTransact is not overridden here, so a transaction from another process
     * finds no method to run, unlike generated AIDL stubs, which unpack and dispatch each call.
     */
    abstract class Stub extends Binder implements IPlayerSink {
        private static final String DESCRIPTOR = "com.huawei.castpluskit.IPlayerSink";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, because queryLocalInterface finds nothing
         * on it, while generated AIDL code wraps such a binder in a proxy.
         */
        public static IPlayerSink asInterface(IBinder binder) {
            return binder == null ? null : (IPlayerSink) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
