/*
 * Keeps one process-wide connection to a remote IPlayerSink service and forwards the app's player,
 * device, A/V-sync and remote-control calls to it. init chooses the binding path. When
 * KitManagerClient reports the kit framework installed, init connects to the framework and binds
 * only once onKitFwkConnected fires. Otherwise it binds PlayerSinkService in this app through
 * bindService. The ServiceConnection and DeathRecipient update mPlayerSinkService and
 * mServiceConnectStatus under mBindLock and report changes to the registered IEventListener as
 * ServiceStatusEvent. A listener registered before a connection exists is registered with the
 * service when onServiceConnected runs. While no service is connected, the forwarding methods
 * return false, null or a fixed default.
 */
package com.huawei.castpluskit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.huawei.hisight.service.PlayerSinkService;
import com.huawei.hms.kitframework.kitmanager.KitFwkListener;
import com.huawei.hms.kitframework.kitmanager.KitManagerClient;

/**
 * Obtained only through getInstance, so all callers share the same connection state.
 */
public class PlayerClient {
    private static final String TAG = "PlayerClient";

    /**
     * Guards mPlayerSinkService, mServiceConnectStatus, mIsServiceBound, mEventListener and
     * mIsNeedRegister for the connection callbacks, bind/unbind, init, the listener methods and
     * the A/V-sync data calls. Java monitors are reentrant, so init can hold it while
     * bindPlayerSinkService takes it again.
     */
    private final Object mBindLock = new Object();
    private static final int STATUS_DISCONNECTED = 0;
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 2;
    private static final String KIT_MIN_API_LEVEL_KEY = "version"; // application meta-data key holding the kit's min API level
    /**
     * Returned by getKitMinApiLevel when no value can be read, and passed to bindKitService
     * unchanged.
     */
    private static final int KIT_INVALID_MIN_API_LEVEL = -1;
    private static final int KIT_SERVICE_BOUND_SUCCESS = 0;
    private static final String SINK_PACKAGE_NAME = "com.huawei.castpluskit";
    private static final String SINK_SERVICE_ACTION = "com.huawei.castplus.service_sink";
    /**
     * Moves to CONNECTING in bindPlayerSinkService and to CONNECTED in onServiceConnected. It
     * returns to DISCONNECTED on a failed bind, a disconnect, binder death or unbind. Any value
     * other than DISCONNECTED turns a new bind request into a no-op.
     */
    private int mServiceConnectStatus = STATUS_DISCONNECTED;
    /**
     * When true, onServiceConnected registers mEventListener with the newly connected service. It
     * is set when a listener is registered with no service connected, and again after binder
     * death. It is cleared only in unregisterCallback.
     */
    private boolean mIsNeedRegister = false;
    /**
     * Set while a system-level bind is held, even after the connection is lost or the binder dies.
     */
    private boolean mIsServiceBound = false;
    private Context mContext;
    private IEventListener mEventListener;
    private IAvSyncCallback mAvSyncCallback;
    private IPlayerSink mPlayerSinkService;
    /**
     * Runs on a binder thread when the remote process dies. It unlinks itself, drops the proxy and
     * marks the state disconnected. mIsServiceBound stays set, so deinit still releases the bind.
     * It flags re-registration so the listener is registered again on the next onServiceConnected.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "binder died");
            synchronized (mBindLock) {
                if (mPlayerSinkService != null) {
                    mPlayerSinkService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                    mPlayerSinkService = null;
                }
                mServiceConnectStatus = STATUS_DISCONNECTED;
                if (mEventListener != null) {
                    mIsNeedRegister = true;
                    try {
                        // A RemoteException thrown by the listener is only logged, so the state
                        // changes above still stand.
                        mEventListener.onEvent(new ServiceStatusEvent(3200, "binder died"));
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException : " + e.toString());
                    }
                }
            }
        }
    };

    /**
     * Both callbacks take mBindLock, so they never interleave with bind, unbind or listener
     * registration.
     */
    private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "service connected.");
            synchronized (mBindLock) {
                mServiceConnectStatus = STATUS_CONNECTED;
                mPlayerSinkService = IPlayerSink.Stub.asInterface(service);
                try {
                    // If linking fails, the service is still kept as connected; binder death will
                    // then not reach mDeathRecipient.
                    service.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    Log.e(TAG, "linkToDeath register error.");
                }
                // With no listener there is nothing to register or notify; the status and proxy
                // are already set.
                if (mEventListener == null) {
                    return;
                }
                // mIsNeedRegister is not cleared here, so each later reconnection registers the
                // listener again.
                if (mIsNeedRegister) {
                    try {
                        if (!mPlayerSinkService.registerCallback(mEventListener)) {
                            Log.e(TAG, "register callback failed.");
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "Remote Exception " + e.toString());
                    }
                }

                try {
                    // Sent whether or not registration ran or succeeded.
                    mEventListener.onEvent(new ServiceStatusEvent(4001, "bounded"));
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException " + e.toString());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "service disconnected.");
            // Leaves mIsServiceBound and mIsNeedRegister as they are; the bind is still held, so
            // deinit still unbinds.
            synchronized (mBindLock) {
                mPlayerSinkService = null;
                mServiceConnectStatus = STATUS_DISCONNECTED;
                if (mEventListener != null) {
                    try {
                        mEventListener.onEvent(new ServiceStatusEvent(4002, "bound"));
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException " + e.toString());
                    }
                }
            }
        }
    };

    /**
     * Class initialization runs once, on the first getInstance call, and creates the single
     * instance.
     */
    private static class SingletonInstance {
        private static final PlayerClient INSTANCE = new PlayerClient();
    }

    private PlayerClient() {
    }

    /**
     * Accepts two codes: KIT_SERVICE_BOUND_SUCCESS or 16777229, which the hex logs print as
     * 0x100000d. For example, connect returning 0x100000d counts as success, while a result of 1
     * is a failure.
     */
    private boolean isKitServiceBoundSuccess(int bindResult) {
        if (bindResult == 16777229 || bindResult == KIT_SERVICE_BOUND_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 in several cases: no context, a null PackageManager, no meta-data, the key
     * absent, or a NameNotFoundException.
     */
    private int getKitMinApiLevel() {
        int minApiLevel = KIT_INVALID_MIN_API_LEVEL;
        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "getKitMinApiLevel failed, pm is null");
                return minApiLevel;
            }
            try {
                // getPackageName is this app's own package, so the value comes from the host app's
                // manifest meta-data.
                Bundle metaData = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    minApiLevel = metaData.getInt(KIT_MIN_API_LEVEL_KEY, KIT_INVALID_MIN_API_LEVEL);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "getKitMinApiLevel failed, occurs exception");
            }
        }
        Log.d(TAG, "getKitMinApiLevel, api level:" + minApiLevel);
        return minApiLevel;
    }

    /**
     * Returns true without binding while CONNECTING or CONNECTED, so repeated init calls or
     * framework callbacks don't stack binds. True means the bind request was accepted; the proxy
     * arrives later in onServiceConnected.
     */
    private boolean bindPlayerSinkService() {
        boolean result = false;
        synchronized (mBindLock) {
            if (mServiceConnectStatus != STATUS_DISCONNECTED) {
                Log.d(TAG, "player sink service status is " + mServiceConnectStatus);
                return true;
            }
            // Set before the bind so a concurrent caller sees CONNECTING; reset on failure so a
            // later call can retry.
            mServiceConnectStatus = STATUS_CONNECTING;
            Intent intent = new Intent();
            // The framework path targets the sink service by action and package in another app.
            // The other path binds the PlayerSinkService class bundled in this app.
            if (KitManagerClient.isKitFwkInstalled(mContext)) {
                Log.e(TAG, "bind player service by kitframework.");
                intent.setAction(SINK_SERVICE_ACTION);
                intent.setPackage(SINK_PACKAGE_NAME);
                int kitMinApiLevel = getKitMinApiLevel();
                int boundResult = KitManagerClient.bindKitService(intent, mPlayerServiceConnection, kitMinApiLevel);
                Log.d(TAG, "bind castplus apk service, result: 0x" + Integer.toHexString(boundResult));
                result = isKitServiceBoundSuccess(boundResult);
                if (!result) {
                    Log.e(TAG, "bind castplus apk service error.");
                    mServiceConnectStatus = STATUS_DISCONNECTED;
                }
            } else {
                Log.e(TAG, "bind player service by aar.");
                intent.setClass(mContext, PlayerSinkService.class);
                try {
                    // BIND_AUTO_CREATE starts the service if it is not running. bindService
                    // returns false when the service cannot be found or bound; a SecurityException
                    // is treated the same way.
                    result = mContext.bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
                } catch (SecurityException ex) {
                    Log.e(TAG, "bind aar player service error." + ex.toString());
                    result = false;
                }
                if (!result) {
                    mServiceConnectStatus = STATUS_DISCONNECTED;
                }
            }
            // Records that a bind is held so that unbindPlayerSinkService releases it exactly
            // once.
            if (result) {
                mIsServiceBound = true;
            }
        }

        Log.d(TAG, "bind player sink service " + result);
        return result;
    }

    /**
     * Does nothing when no bind is held, which keeps unbindService from running on a
     * connection that is not bound. The listener and the re-register flag are kept, so a later
     * init can register the listener again.
     */
    private void unbindPlayerSinkService() {
        synchronized (mBindLock) {
            Log.d(TAG, "unbind player sink service ." + mServiceConnectStatus);
            if (mIsServiceBound) {
                // Chooses the unbind call by the same test that bindPlayerSinkService used to
                // choose the bind call.
                if (KitManagerClient.isKitFwkInstalled(mContext)) {
                    KitManagerClient.unbindKitService(mPlayerServiceConnection);
                } else {
                    mContext.unbindService(mPlayerServiceConnection);
                }
                // onServiceDisconnected is not called for an explicit unbind, so the state is
                // cleared here directly.
                mPlayerSinkService = null;
                mServiceConnectStatus = STATUS_DISCONNECTED;
                mIsServiceBound = false;
            }
        }
    }

    public static PlayerClient getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Stores the context, replacing any earlier one, and starts connecting. On the framework path,
     * true means only that connect returned a success code. Binding then happens in
     * onKitFwkConnected, and its result is not returned. Otherwise the result is that of
     * bindPlayerSinkService.
     */
    public boolean init(Context context) {
        int status = 0;
        boolean isOK = false;
        Log.d(TAG, "init.");
        synchronized (mBindLock) {
            mContext = context;
            if (KitManagerClient.isKitFwkInstalled(mContext)) {
                KitFwkListener fwkListener = new KitFwkListener() {
                    @Override
                    public void onKitFwkConnected() {
                        // Runs outside init's lock; bindPlayerSinkService takes mBindLock itself.
                        PlayerClient.this.bindPlayerSinkService();
                    }

                    @Override
                    public void onKitFwkDisconnected() {
                        Log.e(TAG, "kit framework init failed");
                    }
                };
                status = KitManagerClient.connect(mContext, fwkListener);
                Log.d(TAG, "kit framework init result: 0x" + Integer.toHexString(status));
                isOK = isKitServiceBoundSuccess(status);
            } else {
                isOK = bindPlayerSinkService();
            }
        }
        return isOK;
    }

    /**
     * Only releases the bind. mContext and the listener stay set, and init must run again before
     * any further forwarding can succeed.
     */
    public void deinit() {
        Log.d(TAG, "deinit.");
        unbindPlayerSinkService();
    }

    /**
     * Stores the listener first, replacing any earlier one, even if the remote registration then
     * fails. If a service is connected, it registers at once and sends a status event on success.
     * Otherwise it sets mIsNeedRegister and returns true, which means only that registration is
     * deferred. A null callback returns false and changes nothing.
     */
    public boolean registerCallback(IEventListener callback) {
        Log.e(TAG, "registerCallback " + callback);
        boolean result = false;
        if (callback != null) {
            synchronized (mBindLock) {
                mEventListener = callback;
                if (mPlayerSinkService != null) {
                    try {
                        if (mPlayerSinkService.registerCallback(callback)) {
                            mEventListener.onEvent(new ServiceStatusEvent(4001, "bound"));
                            result = true;
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "registerCallback remote exception.");
                    }
                } else {
                    mIsNeedRegister = true;
                    result = true;
                }
            }
        }

        Log.d(TAG, "registerCallback " + result);
        return result;
    }

    /**
     * Accepts only the same object, compared by reference, that was stored. With no service
     * connected, nothing changes and false is returned. On a RemoteException, the listener stays
     * stored but mIsNeedRegister is cleared.
     */
    public boolean unregisterCallback(IEventListener callback) {
        boolean result = false;
        synchronized (mBindLock) {
            if (callback != null && mEventListener == callback) {
                if (mPlayerSinkService != null) {
                    try {
                        result = mPlayerSinkService.unregisterCallback(callback);
                        mEventListener = null;
                    } catch (RemoteException e) {
                        Log.e(TAG, "unregisterCallback remote exception.");
                    }
                    mIsNeedRegister = false;
                }
            } else {
                Log.d(TAG, "unregisterCallback listener not same with before.");
            }
        }

        Log.d(TAG, "unregisterCallback " + result);
        return result;
    }

    /**
     * addAvSyncCallback and removeAvSyncCallback do not take mBindLock, so they read
     * mPlayerSinkService without that lock. The callback is remembered even when no service is
     * connected, but in that case the call returns false.
     */
    public boolean addAvSyncCallback(IAvSyncCallback callback) {
        boolean result = false;

        if (callback != null) {
            mAvSyncCallback = callback;
            if (mPlayerSinkService != null) {
                try {
                    result = mPlayerSinkService.addAvSyncCallback(callback);
                } catch (RemoteException e) {
                    Log.e(TAG, "addAvSyncCallback remote exception.");
                    result = false;
                }
            }
        }

        Log.d(TAG, "addAvSyncCallback " + result);
        return result;
    }

    /**
     * Requires the object last given to addAvSyncCallback. It clears the stored callback even when
     * no service is connected or the remote call fails.
     */
    public boolean removeAvSyncCallback(IAvSyncCallback callback) {
        boolean result = false;
        if (callback == null || mAvSyncCallback != callback) {
            Log.d(TAG, "removeAvSyncCallback cb not same with before. " + callback);
        } else {
            if (mPlayerSinkService != null) {
                try {
                    result = mPlayerSinkService.removeAvSyncCallback(callback);
                } catch (RemoteException e) {
                    Log.e(TAG, "removeAvSyncCallback remote exception.");
                    result = false;
                }
            }
            mAvSyncCallback = null;
        }
        Log.d(TAG, "removeAvSyncCallback " + result);
        return result;
    }

    /**
     * Copies the proxy under the lock, then makes the remote call outside it, so the IPC does not
     * hold up connection callbacks. If the service disconnects meanwhile, the call on the copy
     * fails with a RemoteException and the method returns false.
     */
    public boolean writeAvSyncData(int type, long[] data) {
        boolean result = false;
        IPlayerSink service;
        synchronized (mBindLock) {
            service = mPlayerSinkService;
        }
        if (service != null) {
            try {
                result = service.writeAvSyncData(type, data);
            } catch (RemoteException e) {
                Log.e(TAG, "writeAvSyncData remote exception.");
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns null when disconnected or on a RemoteException; otherwise returns whatever the
     * service returns.
     */
    public long[] readAvSyncData(int type) {
        long[] result = null;
        IPlayerSink service;
        synchronized (mBindLock) {
            service = mPlayerSinkService;
        }
        if (service != null) {
            try {
                result = service.readAvSyncData(type);
            } catch (RemoteException e) {
                Log.e(TAG, "readAvSyncData remote exception.");
            }
        }
        return result;
    }

    /**
     * Reads mPlayerSinkService without mBindLock, as do the forwarding methods below. Returns
     * false when disconnected, when the device is null, or on a RemoteException.
     */
    public boolean connectDevice(ProjectionDevice device) {
        boolean result = false;

        if (mPlayerSinkService != null && device != null) {
            try {
                result = mPlayerSinkService.connectDevice(device);
            } catch (RemoteException e) {
                Log.e(TAG, "connect device remote exception.");
            }
        }

        return result;
    }

    /**
     * Sends only the device id to the service.
     */
    public boolean disconnectDevice(ProjectionDevice deviceInfo) {
        boolean result = false;
        if (mPlayerSinkService != null && deviceInfo != null) {
            try {
                // Returning from inside try means the error log below runs only on a failure path.
                return mPlayerSinkService.disconnectDevice(deviceInfo.getDeviceId());
            } catch (RemoteException e) {
                Log.e(TAG, "stop remote exception.");
            }
        }
        Log.d(TAG, "disconnect error.");
        return result;
    }

    public boolean play(TrackControl trackControl) {
        boolean result = false;
        if (mPlayerSinkService != null && trackControl != null) {
            try {
                return mPlayerSinkService.play(trackControl);
            } catch (RemoteException e) {
                Log.e(TAG, "play remote exception.");
            }
        }
        Log.e(TAG, "play error");
        return result;
    }

    /**
     * Builds a TrackControl from the device id alone, then does the same as play(TrackControl).
     */
    public boolean play(ProjectionDevice projectionDevice) {
        boolean result = false;
        if (mPlayerSinkService != null && projectionDevice != null) {
            try {
                TrackControl trackControl = new TrackControl(projectionDevice.getDeviceId());
                return mPlayerSinkService.play(trackControl);
            } catch (RemoteException e) {
                Log.e(TAG, "play remote exception.");
            }
        }
        Log.e(TAG, "play error");
        return result;
    }

    public boolean pause(TrackControl trackControl) {
        boolean result = false;
        if (mPlayerSinkService != null && trackControl != null) {
            try {
                return mPlayerSinkService.pause(trackControl);
            } catch (RemoteException e) {
                Log.e(TAG, "pause remote exception.");
            }
        }
        Log.e(TAG, "pause error");
        return result;
    }

    public boolean pause(ProjectionDevice projectionDevice) {
        boolean result = false;
        if (mPlayerSinkService != null && projectionDevice != null) {
            try {
                // Same device-id-only TrackControl as play(ProjectionDevice).
                TrackControl trackControl = new TrackControl(projectionDevice.getDeviceId());
                return mPlayerSinkService.pause(trackControl);
            } catch (RemoteException e) {
                Log.e(TAG, "pause remote exception.");
            }
        }
        Log.e(TAG, "pause error.");
        return result;
    }

    public boolean setCapability(HiSightCapability capability) {
        boolean result = false;

        if (mPlayerSinkService != null && capability != null) {
            try {
                result = mPlayerSinkService.setCapability(capability);
            } catch (RemoteException e) {
                Log.e(TAG, "set capability remote exception");
            }
        }

        return result;
    }

    public boolean setDisplayInfo(DisplayInfo displayInfo) {
        boolean result = false;

        // displayInfo is not null-checked here, so null is passed on to the service.
        if (mPlayerSinkService != null) {
            try {
                result = mPlayerSinkService.setDisplayInfo(displayInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "setDisplayInfo error: " + e.toString());
            }
        }

        return result;
    }

    public boolean setHiSightSurface(Surface surface) {
        boolean result = false;

        if (mPlayerSinkService != null && surface != null) {
            try {
                return mPlayerSinkService.setHiSightSurface(surface);
            } catch (RemoteException e) {
                Log.e(TAG, "setHiSightSurface remote exception.");
            }
        }

        Log.d(TAG, "set surface error.");

        return result;
    }

    public boolean setSinkPlayerParameters(int winWidth, int winHeight, int winX, int winY) {
        boolean result = false;

        // Checks the window before any IPC. For example, (1920, 1080, 0, 0) passes, while (1920,
        // 0, 0, 0) returns false even when connected.
        if (winWidth <= 0 || winHeight <= 0 || winX < 0 || winY < 0) {
            Log.e(TAG, "setSinkPlayerParameters error, winWidth " + winWidth + ", winHeight " + winHeight + ", winX " + winX + ", winY " + winY);
            return result;
        }

        if (mPlayerSinkService != null) {
            try {
                result = mPlayerSinkService.setSinkPlayerParameters(winWidth, winHeight, winX, winY);
            } catch (RemoteException e) {
                Log.e(TAG, "send motion event remote exception.");
            }
        }

        return result;
    }

    public boolean sendKeyEvent(KeyEvent event) {
        boolean result = false;

        if (mPlayerSinkService != null && event != null) {
            try {
                return mPlayerSinkService.sendKeyEvent(event);
            } catch (RemoteException e) {
                Log.e(TAG, "send key event remote exception.");
            }
        }

        Log.d(TAG, "send key event error.");

        return result;
    }

    public boolean sendMotionEvent(MotionEvent event) {
        boolean result = false;

        // The event is not null-checked here, so null reaches the service.
        if (mPlayerSinkService != null) {
            try {
                return mPlayerSinkService.sendMotionEvent(event);
            } catch (RemoteException e) {
                Log.e(TAG, "send motion event remote exception.");
            }
        }

        Log.d(TAG, "send motion event error.");

        return result;
    }

    /**
     * 设置控制指令处理回调
     * @param processor 远程控制接口 {@link IRemoteCtrlEventProcessor} 的子类对象参数
     */
    public void setRemoteCtrlEventProcessor(IRemoteCtrlEventProcessor processor) {
        // The outcome is only logged; callers are not told whether the processor reached the
        // service.
        boolean result = false;

        if (mPlayerSinkService != null) {
            try {
                mPlayerSinkService.setRemoteCtrlEventProcessor(processor);
                result = true;
            } catch (RemoteException e) {
                Log.e(TAG, "set remote ctrl event processor remote exception.");
            }
        }
        if (!result) {
            Log.d(TAG, "set remote ctrl event processor error.");
        }
    }

    /**
     * 发送实时控制指令
     * @param event 控制事件 {@link RemoteCtrlEvent}
     * @return 返回true表示发送成功，否则失败
     */
    public boolean sendRemoteCtrlEvent(RemoteCtrlEvent event) {
        boolean result = false;

        if (mPlayerSinkService != null && event != null) {
            try {
                Log.d(TAG, "sendRemoteCtrlEvent");
                return mPlayerSinkService.sendRemoteCtrlEvent(event);
            } catch (RemoteException e) {
                Log.e(TAG, "send remote ctrl event remote exception.");
            }
        }

        Log.d(TAG, "send remote ctrl event event error.");

        return result;
    }

    /**
     * 设置设备的绑定模式
     *
     * @param authInfo 鉴权信息 {@link AuthInfo}
     *
     * @return true:设置成功，false:设置失败
     */
    public boolean setAuthMode(AuthInfo authInfo) {
        boolean result = false;

        // authInfo is passed through unchecked; false when disconnected or on a RemoteException.
        if (mPlayerSinkService != null) {
            try {
                result = mPlayerSinkService.setAuthMode(authInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "set discoverable error.");
            }
        }

        return result;
    }

    /**
     * 设置是否可发现
     *
     * @param discoverable 是否可发现
     * @param localDeviceInfo 本地设备信息 {@link DeviceInfo}
     *
     * @return true:设置成功，false:设置失败
     */
    public boolean setDiscoverable(boolean discoverable, DeviceInfo localDeviceInfo) {
        boolean result = false;

        if (mPlayerSinkService != null) {
            try {
                result = mPlayerSinkService.setDiscoverable(discoverable, localDeviceInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "set discoverable error.");
            }
        }

        return result;
    }

    public boolean recordLog(boolean isSingleVm) {
        boolean result = false;

        // Passes isSingleVm through and returns the service's answer; false when disconnected.
        if (mPlayerSinkService != null) {
            try {
                result = mPlayerSinkService.recordLog(isSingleVm);
            } catch (RemoteException e) {
                Log.e(TAG, "recordLog error.");
            }
        }

        return result;
    }

    /**
     * 设置是否接受连接
     *
     * @param chooseResult 连接请求的选择结果
     * @return true:设置成功，false:设置失败
     */
    public boolean setConnectRequestChooseResult(ConnectRequestChoice chooseResult) {
        boolean result = false;

        if (mPlayerSinkService != null) {
            try {
                result = mPlayerSinkService.setConnectRequestChooseResult(chooseResult);
            } catch (RemoteException e) {
                Log.e(TAG, "setConnectRequestChooseResult error.");
            }
        }

        return result;
    }

    /**
     * 是否支持远程控制，服务未连接时默认支持
     *
     * @return true：支持
     *          false：不支持
     */
    public boolean getIsSupportRemoteCtrl() {
        boolean isSupportRemoteCtrl = true;
        // A RemoteException also leaves the true default in place.
        if (mPlayerSinkService != null) {
            try {
                isSupportRemoteCtrl = mPlayerSinkService.getIsSupportRemoteCtrl();
            } catch (RemoteException e) {
                Log.e(TAG, "get device isSupportRemoteCtrl remote exception");
            }
        }
        return isSupportRemoteCtrl;
    }
}
