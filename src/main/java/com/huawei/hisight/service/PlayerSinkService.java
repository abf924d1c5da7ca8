/*
 * Runs a bound Android service that exposes the IPlayerSink cast-sink interface to client apps.
 * onCreate builds one DeviceRegistry and one HiSightEventListener that holds it, and every binder
 * method checks its arguments, reads the caller's pid, looks up devices in the registry by id and
 * forwards the request to that listener. onTransact screens each incoming transaction before the
 * generated stub dispatches it. When all clients unbind the service stops itself, and onDestroy
 * releases the listener, the registry and CastUtils, in that order.
 */
package com.huawei.hisight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.huawei.castpluskit.AuthInfo;
import com.huawei.castpluskit.ConnectRequestChoice;
import com.huawei.castpluskit.DeviceInfo;
import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.HiSightCapability;
import com.huawei.castpluskit.IAvSyncCallback;
import com.huawei.castpluskit.IDisplayInfoChangeProcessor;
import com.huawei.castpluskit.IEventListener;
import com.huawei.castpluskit.IPlayerSink;
import com.huawei.castpluskit.IRemoteCtrlEventProcessor;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.castpluskit.RemoteCtrlEvent;
import com.huawei.castpluskit.TrackControl;
import com.huawei.hisight.device.DeviceRegistry;
import com.huawei.hisight.hisight.HiSightEventListener;
import com.huawei.hisight.util.CastUtils;
import com.huawei.hisight.util.HiSightLog;
import com.huawei.hisight.util.PackageUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSinkService extends Service {

    private static final String TAG = "HiSight-SinkService";

    /**
     * Created in onCreate and used by every binder method, so Android's guarantee that onCreate
     * runs before onBind keeps it non-null during binder calls.
     */
    private HiSightEventListener sinkController;

    private Context context;

    /**
     * The same instance is handed to sinkController, so ids that binder methods resolve here refer
     * to the devices the listener works with.
     */
    private DeviceRegistry deviceRegistry;

    /**
     * Builds the registry before the listener because the listener's constructor takes it.
     */
    @Override
    public void onCreate() {
        HiSightLog.debug(TAG, "onCreate.");
        super.onCreate();
        context = getApplicationContext();
        deviceRegistry = new DeviceRegistry();
        sinkController = new HiSightEventListener(context, deviceRegistry);
        PackageUtils.init(getApplicationContext());
    }

    /**
     * Releases the controller first, then the registry it was built with, then CastUtils' static
     * state.
     */
    @Override
    public void onDestroy() {
        HiSightLog.debug(TAG, "onDestroy");
        super.onDestroy();
        sinkController.release();
        deviceRegistry.release();
        CastUtils.release();
    }

    /**
     * Each bind gets a new stub, but every stub is an inner class reading this service's fields,
     * so all clients share one controller and one registry.
     */
    @Override
    public IBinder onBind(Intent intent) {
        HiSightLog.debug(TAG, "onBind.");
        return new PlayerSinkBinder();
    }

    /**
     * Android calls this once every client has disconnected; stopSelf ends the service even if it
     * was also started, and returning false asks for no onRebind on later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        HiSightLog.debug(TAG, "onUnbind. ");
        stopSelf();
        return false;
    }

    /**
     * Binder stub whose methods run on binder threads; each reads Binder.getCallingPid itself,
     * because that value only reflects the client while the transaction is being handled.
     */
    private class PlayerSinkBinder extends IPlayerSink.Stub {

        // Every binder call requires the caller to hold the HiSight access permission.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Returning false without calling super means the generated stub never dispatches the
            // call, so no method below runs for a caller lacking the permission.
            if (checkCallingPermission("com.huawei.permission.HISIGHT_ACCESS") == PackageManager.PERMISSION_DENIED) {
                HiSightLog.debug(TAG, "permission denied.");
                return false;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A null callback is refused before the pid is read; a non-null one is passed on with the
         * caller's pid.
         */
        @Override
        public boolean addAvSyncCallback(IAvSyncCallback callback) {
            Log.d(TAG, "ITaskBinder IAvSyncCallback: " + (null != callback));
            if (callback == null) {
                return false;
            }
            int callerPid = Binder.getCallingPid();
            return sinkController.addAvSyncCallback(callerPid, callback);
        }

        /**
         * Only devices passing isValidDevice reach the controller; the uid is read just for the
         * log line.
         */
        @Override
        public boolean connectDevice(ProjectionDevice device) {
            if (!device.isValidDevice()) {
                HiSightLog.error(TAG, "connect device failed caused by invalid parameter ");
                return false;
            }
            int callerPid = Binder.getCallingPid();
            int callerUid = Binder.getCallingUid();
            HiSightLog.debug(TAG, "connectDevice " + device.getDeviceName() + ", pid " + callerPid + ", uid " + callerUid);
            return sinkController.connectDevice(callerPid, device);
        }

        /**
         * Logs and returns false for every input; nothing is removed.
         */
        @Override
        public boolean deleteTrustedDevice(ProjectionDevice projectionDevice) {
            HiSightLog.info(TAG, "deleteTrustedDevice, do not use");
            return false;
        }

        /**
         * The id is only a lookup key: an empty id or one not present in deviceRegistry gives
         * false without reaching the controller.
         */
        @Override
        public boolean disconnectDevice(String id) {
            HiSightLog.debug(TAG, "disconnectDevice .");
            if (TextUtils.isEmpty(id)) {
                HiSightLog.debug(TAG, "id is empty. ");
                return false;
            }
            ProjectionDevice device;
            int callerPid = Binder.getCallingPid();
            device = deviceRegistry.findDevice(id);
            if (device != null) {
                return sinkController.disconnectDevice(callerPid, device);
            } else {
                HiSightLog.error(TAG, "did not find the device");
            }
            return false;
        }

        /**
         * Answers for the calling pid; the three send methods below make the same check before
         * forwarding input.
         */
        @Override
        public boolean getIsSupportRemoteCtrl() {
            int callerPid = Binder.getCallingPid();
            return sinkController.isSupportRemoteCtrl(callerPid);
        }

        /**
         * Logs and returns null rather than a list, so callers must handle null.
         */
        @Override
        public List<ProjectionDevice> getTrustedDevices() {
            HiSightLog.info(TAG, "getTrustedDevices, do not use");
            return null;
        }

        /**
         * Logs and returns false for every type and payload; setDisplayInfo forwards JSON through
         * the controller's inputJsonData instead.
         */
        @Override
        public boolean inputJsonDataForCast(int type, String jsonData) {
            HiSightLog.info(TAG, "inputJsonDataForCast, do not use");
            return false;
        }

        /**
         * Resolves the target device through deviceRegistry; getTrackFlag is only logged and is
         * not forwarded, so pause acts on the device as a whole.
         */
        @Override
        public boolean pause(TrackControl trackControl) {
            ProjectionDevice device;
            if (trackControl == null) {
                HiSightLog.error(TAG, "pause error.");
                return false;
            }
            HiSightLog.debug(TAG, "pause " + trackControl.getTrackFlag());
            if (TextUtils.isEmpty(trackControl.getTargetDeviceId())) {
                HiSightLog.debug(TAG, "pause device is empty. ");
                return false;
            }
            int callerPid = Binder.getCallingPid();
            device = deviceRegistry.findDevice(trackControl.getTargetDeviceId());
            if (device != null) {
                return sinkController.pause(callerPid,device);
            } else {
                HiSightLog.error(TAG, "did not find the device");
            }
            return false;
        }

        /**
         * Mirrors pause: null control, empty target id or unknown id each return false before the
         * controller is called.
         */
        @Override
        public boolean play(TrackControl trackControl) {
            ProjectionDevice device = null;
            if (trackControl == null) {
                HiSightLog.error(TAG, "play error.");
                return false;
            }
            HiSightLog.debug(TAG, "play " + trackControl.getTrackFlag());
            if (TextUtils.isEmpty(trackControl.getTargetDeviceId())) {
                HiSightLog.error(TAG, "id is empty！");
                return false;
            }
            int callerPid = Binder.getCallingPid();
            device = deviceRegistry.findDevice(trackControl.getTargetDeviceId());
            if (device != null) {
                return sinkController.play(callerPid, device);
            } else {
                HiSightLog.error(TAG, "not find this device");
            }
            return false;
        }

        /**
         * Passes the track type through unchecked; the returned array comes straight from the
         * controller.
         */
        @Override
        public long[] readAvSyncData(int trackType) {
            int callerPid = Binder.getCallingPid();
            return sinkController.readAvSyncData(callerPid, trackType);
        }

        /**
         * The caller's package is resolved from its pid and must equal the one hard-coded name
         * exactly; any other package, or none, is refused and logging stays unchanged.
         */
        @Override
        public boolean recordLog(boolean state) {
            String packageName = PackageUtils.getPackageName(context, Binder.getCallingPid());
            if (!"com.huawei.hdpartner".equals(packageName)) {
                HiSightLog.info(TAG, "record log: permission denied");
                return false;
            }
            return HiSightLog.setRecordLog(state);
        }

        /**
         * Registration is keyed by the caller's pid together with the callback; a null callback
         * returns false.
         */
        @Override
        public boolean registerCallback(IEventListener callback) {
            Log.d(TAG, "ITaskBinder registerCallback: " + (null != callback));
            if (callback == null) {
                return false;
            }
            int callerPid = Binder.getCallingPid();
            return sinkController.registerCallback(callerPid, callback);
        }

        /**
         * Counterpart of addAvSyncCallback, taking the same pid and callback pair.
         */
        @Override
        public boolean removeAvSyncCallback(IAvSyncCallback callback) {
            Log.d(TAG, "ITaskBinder removeAvSyncCallback: " + (null != callback));
            if (callback == null) {
                return false;
            }
            int callerPid = Binder.getCallingPid();
            return sinkController.removeAvSyncCallback(callerPid, callback);
        }

        /**
         * The remote-control check comes before the null check, so a caller without remote-control
         * support gets false even for a null event.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            int callerPid = Binder.getCallingPid();
            if (!sinkController.isSupportRemoteCtrl(callerPid)) {
                HiSightLog.error(TAG, "device not support remote control.");
                return false;
            }
            if (event == null) {
                HiSightLog.error(TAG, "event is null.");
                return false;
            }
            HiSightLog.verbose(TAG, "sendKeyEvent, timestamp: " + event.getEventTime() + " action: " + event.getAction());
            return sinkController.sendKeyEvent(callerPid, event);
        }

        /**
         * Same order of checks as sendKeyEvent; the coordinates are read only for the verbose log.
         */
        @Override
        public boolean sendMotionEvent(MotionEvent event) {
            int callerPid = Binder.getCallingPid();
            if (!sinkController.isSupportRemoteCtrl(callerPid)) {
                HiSightLog.error(TAG, "device not support remote control.");
                return false;
            }
            if (event == null) {
                HiSightLog.error(TAG, "event is null.");
                return false;
            }
            HiSightLog.verbose(TAG, "sendMotionEvent, timestamp: " + event.getEventTime() + " action: " + event.getAction()
                    + " X: " + event.getX() + " Y: " + event.getY());
            return sinkController.sendMotionEvent(callerPid, event);
        }

        /**
         * Same gate as the key and motion paths, then the event is forwarded as is.
         */
        @Override
        public boolean sendRemoteCtrlEvent(RemoteCtrlEvent event) {
            int callerPid = Binder.getCallingPid();
            if (!sinkController.isSupportRemoteCtrl(callerPid)) {
                HiSightLog.error(TAG, "device not support remote control.");
                return false;
            }
            if (event == null) {
                HiSightLog.error(TAG, "sendInputMethodEvent event is null");
                return false;
            }
            HiSightLog.debug(TAG, "sendRemoteCtrlEvent");
            return sinkController.sendRemoteCtrlEvent(callerPid, event);
        }

        /**
         * authInfo is forwarded without a null check, so the controller decides what null means.
         */
        @Override
        public boolean setAuthMode(AuthInfo authInfo) {
            int callerPid = Binder.getCallingPid();
            Log.d(TAG, "setAuthMode");
            return sinkController.setAuthMode(callerPid, authInfo);
        }

        @Override
        public boolean setCapability(HiSightCapability capability) {
            int callerPid = Binder.getCallingPid();
            return sinkController.setCapability(callerPid, capability);
        }

        /**
         * Unlike the other forwarding methods, no caller pid is passed, so the choice is not tied
         * to a client here.
         */
        @Override
        public boolean setConnectRequestChooseResult(ConnectRequestChoice choice) {
            return sinkController.setConnectRequestChooseResult(choice);
        }

        /**
         * deviceInfo goes along unchecked, including when discoverability is being turned off.
         */
        @Override
        public boolean setDiscoverable(boolean isDiscoverable, DeviceInfo deviceInfo) {
            int callerPid = Binder.getCallingPid();
            Log.d(TAG, "setDiscoverable " + isDiscoverable);
            return sinkController.setDiscoverable(callerPid, isDiscoverable, deviceInfo);
        }

        /**
         * Packs the display data into JSON and sends it as input type 0; for example 1920 by 1080
         * at rotation 0 becomes {"width":1920,"height":1080,"rotation":0}.
         */
        @Override
        public boolean setDisplayInfo(DisplayInfo displayInfo) {
            if (displayInfo == null) {
                HiSightLog.error(TAG, "setDisplayInfo failed, displayInfo is null");
                return false;
            }

            int callerPid = Binder.getCallingPid();
            HiSightLog.info(TAG, "setDisplayInfo in, pid is " + callerPid);
            JSONObject jsonObject = new JSONObject();

            // A failed put is only logged, so whatever keys were added before it are still sent
            // below.
            try {
                jsonObject.put("width", displayInfo.getVideoWidth());
                jsonObject.put("height", displayInfo.getVideoHeight());
                jsonObject.put("rotation", displayInfo.getDeviceRotation());
            } catch (JSONException e) {
                HiSightLog.error(TAG, "setDisplayInfo error: " + e.toString());
            }
            return sinkController.inputJsonData(callerPid, 0, jsonObject.toString());
        }

        /**
         * Logs and ignores the processor; nothing is stored.
         */
        @Override
        public void setDisplayInfoChangeProcessor(IDisplayInfoChangeProcessor processor) {
            HiSightLog.info(TAG, "setDisplayInfoChangeProcessor, do not use");
        }

        /**
         * A null surface or one whose isValid is false is refused before the controller is called.
         */
        @Override
        public boolean setHiSightSurface(Surface surface) {
            HiSightLog.debug(TAG, "setHiSightSurface " + surface);
            if (surface == null || !surface.isValid()) {
                HiSightLog.error(TAG, "surface invalid.");
                return false;
            }
            int callerPid = Binder.getCallingPid();
            return sinkController.setSurface(callerPid, surface);
        }

        /**
         * No null check here, so a null processor is forwarded to the controller along with the
         * pid.
         */
        @Override
        public void setRemoteCtrlEventProcessor(IRemoteCtrlEventProcessor processor) {
            Log.d(TAG, "setRemoteCtrlEventProcessor" + " processor is null:" + (null == processor));
            int callerPid = Binder.getCallingPid();
            sinkController.setRemoteCtrlEventProcessor(callerPid, processor);
        }

        /**
         * The four values are passed through in order without any range check.
         */
        @Override
        public boolean setSinkPlayerParameters(int key1, int key2, int key3, int key4) {
            int callerPid = Binder.getCallingPid();
            return sinkController.setSinkPlayerParameters(callerPid, key1, key2, key3, key4);
        }

        /**
         * Counterpart of registerCallback; a null callback returns false without reaching the
         * controller.
         */
        @Override
        public boolean unregisterCallback(IEventListener callback) {
            Log.d(TAG, "ITaskBinder unregisterCallback: " + (null != callback));
            if (callback == null) {
                return false;
            }
            int callerPid = Binder.getCallingPid();
            return sinkController.unregisterCallback(callerPid, callback);
        }

        /**
         * values is forwarded unchecked, so its length and contents are left to the controller.
         */
        @Override
        public boolean writeAvSyncData(int trackType, long[] values) {
            int callerPid = Binder.getCallingPid();
            return sinkController.writeAvSyncData(callerPid, trackType, values);
        }

    }

}
