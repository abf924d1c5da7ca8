/*
 * Connects the Cast+ kit's PlayerClient to the app's alert, PIN and play screens. initHuaWeiCast
 * registers an SDK listener and a broadcast receiver. The listener posts every display event and
 * generic event as a Message to a main-looper handler, which opens screens and configures the
 * client according to the message code. The screens answer with "castplus.intent.action.*"
 * broadcasts, which the receiver turns into PlayerClient calls. mProjectionDevice holds the peer
 * from the latest event and is used for connect choices, pause, play and disconnect; deInit undoes
 * the registrations and stops the timer.
 */
package com.jalrevio.runtime.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.huawei.castpluskit.AuthInfo;
import com.huawei.castpluskit.ConnectRequestChoice;
import com.huawei.castpluskit.DeviceInfo;
import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.Event;
import com.huawei.castpluskit.HiSightCapability;
import com.huawei.castpluskit.HiSightSurfaceView;
import com.huawei.castpluskit.IEventListener;
import com.huawei.castpluskit.PlayerClient;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.castpluskit.TrackControl;
import com.jalrevio.runtime.dlna.cast.AlertActivity;
import com.jalrevio.runtime.dlna.cast.PinActivity;
import com.jalrevio.runtime.dlna.cast.PlayActivity;
import com.jalrevio.runtime.utils.FileKVStore;
import com.talterio.toolkit.utils.Utils;

import dradelor.sdk.support.device.info.utils.IpFormat;

import java.util.Map;

public class HuaweiCastManager {

    private static final String DLNA_NAME = "dlna_name";

    private PlayerClient mPlayerClient;
    public static volatile boolean isSurfaceReady;
    private String pinCode;
    /**
     * Created in initHuaWeiCast before the listener is registered, because both listener callbacks
     * post straight to it.
     */
    private CallbackHandler mCallbackHandler;
    /**
     * Set when a PIN event arrives; the 4011, 4012 and 4004 branches send the finish broadcast
     * only while it is set, then clear it.
     */
    private boolean mIsPinShown = false;
    /**
     * Set by the 4006 message and cleared after a successful play call, so each such message
     * allows at most one play.
     */
    private boolean mCastServiceReady = false;
    public static HiSightSurfaceView mHiView;
    private Context mReceiverContext;
    /**
     * Started in initHuaWeiCast with a callback that re-advertises the device, and stopped in
     * deInit.
     */
    private final TimerUtils mTimer = new TimerUtils();

    /**
     * Overwritten by the 4014, 4010 and 4012 branches; read by disconnect, pause, play and the
     * connect-choice replies.
     */
    public ProjectionDevice mProjectionDevice;

    /**
     * Bound to the main looper, so SDK callbacks arriving on other threads are handled one at a
     * time on the main thread.
     */
    private class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            Log.d("--==>", "handleMessage msg is : " + msg.what);
            // msg.what is the raw display-event type or event id, copied unchanged by mCallback.
            switch (msg.what) {
                case 4001:
                    // Advertises at most 1920x1080 at 30 fps; setCapability ignores the fourth
                    // argument.
                    setCapability(1920,
                            1080, 30, 1);
                    setDiscoverable(true);
                    // Passing false makes setAuthMode build the one-argument AuthInfo, so the
                    // empty password is never sent.
                    setAuthMode(false, "", false);
                    break;

                case 4014:
                    DisplayInfo displayInfo = (DisplayInfo)msg.obj;
                    if (displayInfo != null) {
                        mProjectionDevice = displayInfo.getProjectionDevice();
                    } else {
                        Log.e("--==>", "displayInfo is null.");
                        return;
                    }
                    if (null == mProjectionDevice) {
                        Log.e("--==>", "displayInfo is null.");
                        return;
                    }
                    // An empty code is stored as pinCode, so a later allow broadcast leads
                    // showPinCode to skip the PIN screen for this request.
                    startAlertActivity("", getDeviceName());
                    break;

                case 4011:
                    if (mIsPinShown) {
                        sendBroadcastToActivity("castplus.intent.action.finishpinactivity");
                        mIsPinShown = false;
                    }
                    break;

                case 4010:
                    mIsPinShown = true;
                    DisplayInfo channelConnectInfo = (DisplayInfo)msg.obj;
                    if (null != channelConnectInfo) {
                        mProjectionDevice = channelConnectInfo.getProjectionDevice();
                        // startAlertActivity stores this pin, and showPinCode later reads it once
                        // the user allows the connection.
                        String pin = channelConnectInfo.getPinCode();
                        if(null != mProjectionDevice) {
                            startAlertActivity(pin, getDeviceName());
                            // Leaving here skips the error log below, which is reached only when
                            // the info or its device is null.
                            break;
                        }
                    }
                    Log.e("--==>", "displayInfo is null.");
                    break;

                case 4012:
                    // The PIN screen is closed before the play screen opens.
                    if (mIsPinShown) {
                        sendBroadcastToActivity("castplus.intent.action.finishpinactivity");
                        mIsPinShown = false;
                    }
                    DisplayInfo casrionfo = (DisplayInfo)msg.obj;
                    if(null != casrionfo) {
                        mProjectionDevice = casrionfo.getProjectionDevice();
                        startPlayActivity();
                    } else {
                        Log.e("--==>", "displayInfo is null.");
                    }
                    break;

                case 4004:
                    // Order: close the PIN screen, disconnect (which also re-advertises), then
                    // close the play screen.
                    if (mIsPinShown) {
                        sendBroadcastToActivity("castplus.intent.action.finishpinactivity");
                        mIsPinShown = false;
                    }
                    disconnectDevice();
                    sendBroadcastToActivity("castplus.intent.action.finishplayactivity");
                    break;

                case 4006:
                    mCastServiceReady = true;
                    // If PlayActivity's surface is not ready yet, the flag stays set and a later
                    // play broadcast starts playback instead.
                    startPlay();
                    break;

                default:
                    break;
            }
        }
    }

    private final IEventListener mCallback = new IEventListener.Stub() {
        @Override
        public boolean onDisplayEvent(int type, DisplayInfo displayInfo) {
            Log.e("--==>", "handleDisplayEvent: " + type);
            // obtainMessage binds the message to mCallbackHandler, so sendToTarget queues it
            // there, and the callbacks return without waiting.
            final Message message = mCallbackHandler.obtainMessage();
            message.what = type;
            message.obj = displayInfo;
            message.sendToTarget();
            return true;
        }

        @Override
        public boolean onEvent(Event event) {
            final int eventId = event.getEventId();
            Log.e("--==>", "eventId: " + eventId);
            final Message message = mCallbackHandler.obtainMessage();
            message.what = eventId;
            message.obj = event;
            message.sendToTarget();
            return true;
        }
    };

    /**
     * Uses whatever mProjectionDevice the last event set, and re-advertises even when the client
     * is missing.
     */
    private void disconnectDevice() {
        Log.d("--==>", "disconnectDevice() called.");
        if (null != mPlayerClient) {
            Log.i("--==>", "mProjectionDevice is : " + mProjectionDevice);
            mPlayerClient.disconnectDevice(mProjectionDevice);
        } else {
            Log.e("--==>", "mPlayerClient is null.");
        }

        setDiscoverable(true);
    }

    /**
     * A name saved in the key-value store wins. Otherwise the name is built from the first
     * interface key found, in the order wlan0, en0, vpn. For example, if the map holds both
     * "wlan0" and "vpn", only the wlan0 branch runs and the vpn address is ignored.
     */
    private String getDeviceName() {
        String deviceName;
        String cacheName = new FileKVStore(Utils.getApp(),"dlna_name_kv_store").getString(DLNA_NAME, "");
        // The store is read with "" as the default, so an absent entry and an empty entry both
        // fall through to the address lookup.
        if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
            return cacheName;
        }
        Map<String, String> localIp = GatewayUtil.getIp(Utils.getApp());
        String wlanIp = "";
        String lanIp = "";
        String vpnIp = "";
        if (localIp.containsKey("wlan0")) {
            wlanIp = localIp.get("wlan0");
            lanIp = IpFormat.plainIpv6(localIp.get("wlan0_ipv6"));
        } else if (localIp.containsKey("en0")) {
            wlanIp = localIp.get("en0");
            lanIp = IpFormat.plainIpv6(localIp.get("network_name"));
        } else if (localIp.containsKey("vpn")) {
            vpnIp = localIp.get("vpn");
        }

        // Prefer the interface address, fall back to the secondary value
        if (!TextUtils.isEmpty(wlanIp)) {
            deviceName = wlanIp;
        } else if (!TextUtils.isEmpty(vpnIp)) {
            deviceName = vpnIp;
        } else if (!TextUtils.isEmpty(lanIp)) {
            deviceName = lanIp;
        } else {
            deviceName = "";
        }
       // A fixed prefix is joined to GatewayUtil.extractLastSegment's result; with no address
       // found, that call gets "".
       return "小柚投屏_" + GatewayUtil.extractLastSegment(deviceName);
    }

    public void deInit() {
        Log.i("--==>", "Cast+ 销毁");
        // The receiver is unregistered only if init registered it, and the context is cleared so a
        // second deInit skips this step.
        if (null != mReceiverContext) {
            mReceiverContext.unregisterReceiver(mBroadcastReceiver);
            mReceiverContext = null;
        }
        if (null != mPlayerClient) {
            mPlayerClient.unregisterCallback(mCallback);
            mPlayerClient.deinit();
        }
        mTimer.stopTimer();
    }

    /**
     * Order matters. The handler must exist before registerCallback can deliver events, and the
     * receiver and timer start only after client init.
     */
    public void initHuaWeiCast(Context context) {
        Log.i("--==>", "Cast+ 初始化"+Utils.getApp().getPackageName());
        mCallbackHandler = new CallbackHandler(Looper.getMainLooper());
        mPlayerClient = PlayerClient.getInstance();
        mPlayerClient.registerCallback(mCallback);
        // The result of init is only logged; the following steps run whatever it returns.
        Log.i("--==>", "Cast+ 初始化" + mPlayerClient.init(context));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("castplus.intent.action.disconnect");
        intentFilter.addAction("castplus.intent.action.setdiscoverable");
        intentFilter.addAction("castplus.intent.action.setauthmode");
        intentFilter.addAction("castplus.intent.action.rejectconnection");
        intentFilter.addAction("castplus.intent.action.allowconnection.always");
        intentFilter.addAction("castplus.intent.action.allowconnection.once");
        intentFilter.addAction("castplus.intent.action.play");
        intentFilter.addAction("castplus.intent.action.pause");
        // Not exported on every version: below 13 only holders of the app's signature permission reach it.
        ContextCompat.registerReceiver(context, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Kept so deInit unregisters from the same context the receiver was registered with.
        mReceiverContext = context;

        mTimer.startTimer(() -> setDiscoverable(true));
    }

    /**
     * Dispatches on the action string alone, running at most one branch per broadcast.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("--==>", "Broadcast received, action: " + action);
            if ("castplus.intent.action.disconnect".equals(action)) {
                disconnectDevice();
            } else if ("castplus.intent.action.setdiscoverable".equals(action)) {
                // A broadcast without the "discoverable" extra makes the device discoverable.
                setDiscoverable(intent.getBooleanExtra("discoverable", true));
            } else if ("castplus.intent.action.setauthmode".equals(action)) {
                boolean needPassword = intent.getBooleanExtra("needpassword", false);
                // Null if the extra is absent, and passed on unchanged.
                String password = intent.getStringExtra("password");
                boolean isNewPassword = intent.getBooleanExtra("isnewpassword", false);
                setAuthMode(needPassword, password, isNewPassword);
            } else if ("castplus.intent.action.rejectconnection".equals(action)) {
                if (null != mPlayerClient) {
                    // Answers with choice 0 for the peer stored by the latest event; the allow
                    // branches send 2 or 1.
                    mPlayerClient.setConnectRequestChooseResult(
                            new ConnectRequestChoice(0, mProjectionDevice));
                } else {
                    Log.e("--==>", "mPlayerClient is null.");
                }

                // After a rejection the device is advertised again.
                setDiscoverable(true);
            } else if ("castplus.intent.action.allowconnection.always".equals(action)) {
                if (null != mPlayerClient) {
                    mPlayerClient.setConnectRequestChooseResult(
                            new ConnectRequestChoice(2, mProjectionDevice));
                    // Opens the PIN screen only when the code stored by startAlertActivity is
                    // non-empty.
                    showPinCode();
                } else {
                    Log.e("--==>", "mPlayerClient is null.");
                }
            } else if ("castplus.intent.action.allowconnection.once".equals(action)) {
                if (null != mPlayerClient) {
                    mPlayerClient.setConnectRequestChooseResult(
                            new ConnectRequestChoice(1, mProjectionDevice));
                    showPinCode();
                } else {
                    Log.e("--==>", "mPlayerClient is null.");
                }
            } else if ("castplus.intent.action.pause".equals(action)) {
                pause();
            }else if ("castplus.intent.action.play".equals(action)){
                startPlay();
                // Records 1 under "device-screen-number" even when startPlay returns without
                // playing.
                SharedPreferencesUtil.put(Utils.getApp(), "device-screen-number" ,1);
            }
        }
    };

    private void pause() {
        // Does nothing until a client exists and an event has set the peer.
        if (null != mPlayerClient && null != mProjectionDevice) {
            Log.d("--==>", "pause() called.");
            mPlayerClient.pause(new TrackControl(mProjectionDevice.getDeviceId()));
        }
    }

    private void sendBroadcastToActivity(String action) {
        Log.d("--==>", "sendBroadcastToActivity() called.");
        // The intent carries only an action, and the app context broadcasts it.
        final Intent intent = new Intent();
        intent.setAction(action);
        Utils.getApp().sendBroadcast(intent);
    }

    private void setAuthMode(boolean needPassword, String password, boolean isNewPassword) {
        Log.d("--==>", "setAuthMode() called.");
        AuthInfo authInfo;
        // A password request sends mode 2 with the password and the new-password flag; otherwise
        // only mode 1 is sent.
        if (needPassword) {
            Log.d("--==>", "password auth requested.");
            authInfo = new AuthInfo(2, password, isNewPassword);
        } else {
            authInfo = new AuthInfo(1);
        }

        if (null != mPlayerClient) {
            mPlayerClient.setAuthMode(authInfo);
        } else {
            Log.e("--==>", "mPlayerClient is null.");
        }
    }

    private void setCapability(int maxWidth, int maxHeight, int maxfps, int isSupportYUV420Sp) {
        Log.d("--==>", "setCapability() called.");
        // The width and height fill both pairs of size arguments.
        HiSightCapability capability = new HiSightCapability(maxWidth, maxHeight, maxWidth, maxHeight);
        capability.setVideoFps(maxfps);
        if (null != mPlayerClient) {
            mPlayerClient.setCapability(capability);
        } else {
            Log.e("--==>", "mPlayerClient is null.");
        }
    }

    private void setDiscoverable(boolean discoverable) {
        // A new DeviceInfo is built on every call, so a name saved in the store after init is
        // advertised the next time this runs.
        DeviceInfo deviceInfo = new DeviceInfo(
                getDeviceName(), 0x2e,
                0x20, "", "", 3);
        if (null != mPlayerClient) {
            mPlayerClient.setDiscoverable(discoverable, deviceInfo);
        } else {
            Log.e("--==>", "mPlayerClient is null.");
        }
    }

    private void showPinCode() {
        if (!TextUtils.isEmpty(pinCode)) {
            final Intent intent = new Intent(Utils.getApp(), PinActivity.class);
            intent.putExtra("pincode", pinCode);
            // Reads mProjectionDevice, which the 4010 branch sets before the allow broadcast can
            // lead here.
            intent.putExtra("devicename", "来源设备:" + mProjectionDevice.getDeviceName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().startActivity(intent);
        }
    }

    private void startAlertActivity(String code, String name) {
        Log.d("--==>", "startAlertActivity() called.");
        final Intent intent = new Intent(Utils.getApp(), AlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pincode", code);
        intent.putExtra("devicename", name);
        // This stored code decides whether showPinCode shows anything later.
        this.pinCode = code;
        Utils.getApp().startActivity(intent);
    }

    private void startPlayActivity() {
        Log.d("--==>", "startPlayActivity() called.");
        final Intent intent = new Intent(Utils.getApp(), PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    //启动播放
    private void startPlay() {
        // Both the 4006 message and a play broadcast call this, and only the call that finds both
        // flags set plays.
        if (mCastServiceReady && PlayActivity.surfaceReady) {
            Surface surface;
            if (null != mPlayerClient) {
                // Uses the surface from PlayActivity's static surface view.
                surface = PlayActivity.surfaceView.getHolder().getSurface();
                mPlayerClient.setHiSightSurface(surface);
                mPlayerClient.play(new TrackControl(mProjectionDevice.getDeviceId(),
                        255));
                // Cleared so further play broadcasts do nothing until the next 4006 message.
                mCastServiceReady = false;
            } else {
                Log.e("--==>", "mPlayerClient is null.");
            }
        }
    }
}
