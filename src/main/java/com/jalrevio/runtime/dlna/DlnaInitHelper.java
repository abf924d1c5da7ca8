/*
 * Brings up the receiving side of screen casting. init picks an address from the gateway map and
 * builds a device name from the brand and that address. It then starts DLNA and AirPlay on one
 * ExPlayerController, starts a ScreenConnection, marks itself initialised, runs the queued
 * InitCallbacks, and registers with CastServiceManager. When the controller reports a player,
 * launchPlayerActivity opens AirPlayActivity, adds a view after 300 ms, and waits up to 3 seconds
 * on ViewSyncLock for the view-ready signal. A Cast+ path built on PlayerClient sends listener
 * events through EventHandler on the main looper and acts on castplus.* broadcasts; both share
 * projectionDevice, pinShown and playPending.
 */
package com.jalrevio.runtime.dlna;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ex.controller.ExPlayerController;
import com.ex.media.ExPlayer;
import com.jalrevio.runtime.dlna.activity.AirPlayActivity;
import com.jalrevio.runtime.dlna.cast.AlertActivity;
import com.jalrevio.runtime.dlna.cast.PinActivity;
import com.jalrevio.runtime.dlna.cast.PlayActivity;
import com.jalrevio.runtime.dlna.view.AudioVideoView;
import com.jalrevio.runtime.dlna.view.ExVideoView;
import com.jalrevio.runtime.dlna.view.MirrorVideoView;
import com.jalrevio.runtime.dlna.view.VideoItemView;
import com.jalrevio.runtime.dlna.view.VideoViewGroup;
import com.jalrevio.runtime.cast.GatewayUtil;
import com.jalrevio.runtime.cast.SharedPreferencesUtil;
import com.huawei.castpluskit.AuthInfo;
import com.huawei.castpluskit.ConnectRequestChoice;
import com.huawei.castpluskit.DeviceInfo;
import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.Event;
import com.huawei.castpluskit.HiSightCapability;
import com.huawei.castpluskit.IEventListener;
import com.huawei.castpluskit.PlayerClient;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.castpluskit.TrackControl;
import com.talterio.toolkit.utils.NetworkUtils;
import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.internal.CastServiceManager;
import dradelor.sdk.support.device.info.utils.IpFormat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import castevent.EventCallback;
import castsupport.ScreenConnection;
import util.ViewSyncLock;

/**
 * Implements EventCallback so that CastServiceManager can push device info, which is passed on to
 * the current PlayerEventListener.
 */
public class DlnaInitHelper implements EventCallback {

    private static final String TAG = "--==>";

    /**
     * Public even with the holder below, so an instance made here shares none of the singleton's
     * fields, callbacks or initialised flag.
     */
    public DlnaInitHelper() {
    }
    /**
     * Initialisation-on-demand holder: the JVM creates the instance when getInstance first touches
     * this class, and class loading makes that thread safe without locks.
     */
    private static final class InstanceHolder {
        /**
         * The static instance keeps references to an activity and its views in airPlayActivity and
         * videoViewGroup, which the lint check would flag.
         */
        @SuppressLint("StaticFieldLeak")
        static final DlnaInitHelper instance = new DlnaInitHelper();
    }

    public static DlnaInitHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * @param mainApp main process Application
     * @param appId   current appId
     */
    public void init(Application mainApp, String appId) {
        L.logIF("init dlna");
        if (L.DEBUG) L.logD("debug_dlna init PID:" + android.os.Process.myPid());
        // The MAC goes into both the DLNA and the AirPlay init and is also kept in a field.
        final String wifiMac = NetworkUtils.getWifiMac();
        // Keys are tried in a fixed order: wlan0 first, then en0 (its IPv6 is read from the
        // network_name entry), then vpn, which gives IPv4 only; with none of these keys both
        // strings stay empty.
        Map<String, String> addressMap = GatewayUtil.getIp(mainApp.getApplicationContext());
        String ip = "";
        String wlan0Ipv6 = "";
        String ipKey = "", ipv6Key = "";
        if (addressMap.containsKey("wlan0")) {
            ipKey = "wlan0";
            ipv6Key = "wlan0_ipv6";
            ip = addressMap.get(ipKey);
            wlan0Ipv6 = IpFormat.plainIpv6(addressMap.get(ipv6Key));
        } else if (addressMap.containsKey("en0")) {
            ipKey = "en0";
            ipv6Key = "network_name";
            ip = addressMap.get(ipKey);
            wlan0Ipv6 = IpFormat.plainIpv6(addressMap.get(ipv6Key));
        } else if (addressMap.containsKey("vpn")) {
            ipKey = "vpn";
            ip = addressMap.get(ipKey);
        }
        String brand = Build.BRAND;
        String ipFinal = "";
        if (!TextUtils.isEmpty(ip) || !TextUtils.isEmpty(wlan0Ipv6)) {
            if (TextUtils.isEmpty(ip)) {
                if (!TextUtils.isEmpty(wlan0Ipv6)) {
                    ipFinal = wlan0Ipv6;
                }
            } else if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(wlan0Ipv6)) {
                ipFinal = ip;
            } else {
                ipFinal = ip;
            }
        }
        // This one name is used for DLNA, for AirPlay and for the Cast+ DeviceInfo built in
        // setDiscoverable.
        deviceName = "小柚投屏(" + brand + ")" + GatewayUtil.extractLastSegment(ipFinal);
        if (L.DEBUG) Log.d(TAG, "init:wifiMac -------------------------->" + wifiMac);
        if (L.DEBUG) Log.d(TAG, "init:品牌 -------------------------->" + brand);
        if (L.DEBUG) Log.d(TAG, "init:ip -------------------------->" + ip);
        if (L.DEBUG) Log.d(TAG, "init:ip -------------------------->" + GatewayUtil.extractLastSegment(ipFinal));
        if (L.DEBUG) Log.d(TAG, "init:ipFinal -------------------------->" + ipFinal);
        if (L.DEBUG) Log.d(TAG, "init:deviceName -------------------------->" + deviceName);
        L.logI("deviceName: ----------------->" + deviceName);
        // Both fields are stored before the try, so they are set even when cast setup throws.
        this.wifiMac = wifiMac;
        this.deviceNameCopy = this.deviceName;
        // An exception from setup, from the callback flush or from the AirPlay start is printed
        // and swallowed. A failure before notifyInitCallbacks leaves initialized false and the
        // callbacks queued, but registration with CastServiceManager below still runs.
        try {
            initDlnaAndAirPlay(mainApp, wifiMac, deviceName);
            // Cast+ is HuaweiCastManager's, in the main process: a second sink listener and
            // castplus.* receiver here would answer each request twice.
            notifyInitCallbacks();
            // startAirPlay stops any earlier connection first, so calling init again replaces the
            // connection rather than adding a second.
            startAirPlay(mainApp, deviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CastServiceManager.getInstance().register(this);
    }

    /**
     * True only after notifyInitCallbacks has finished, which means the DLNA and AirPlay init
     * returned without throwing.
     */
    public boolean isInit() {
        if (L.DEBUG) L.logD("debug_dlna isInit " + initialized);
        return initialized;
    }


    /**
     * Stops only the ScreenConnection and keeps the reference; the controller's DLNA and AirPlay
     * and the Cast+ client are left as they are.
     */
    public void release() {
        if (screenConnection != null) {
            screenConnection.stop();
        }
    }


    /**
     * One controller is reused across calls. DLNA and AirPlay get the same MAC and name, and the
     * listeners are attached only after both inits return.
     */
    private void initDlnaAndAirPlay(Application mainApp, String wifiMac, String deviceName) {
        if (L.DEBUG) L.logD("debug_dlna initDlnaAndAirPlay 0");
        if (controller == null) {
            controller = new ExPlayerController();
        }
        controller.initDlna(mainApp, wifiMac, deviceName, 0);
        controller.initAirplay(mainApp, wifiMac, deviceName, 0, 30, 0, "");
        if (L.DEBUG) L.logD("debug_dlna initDlnaAndAirPlay 1");
        setupViewListeners(mainApp);
        if (L.DEBUG) L.logD("debug_dlna initDlnaAndAirPlay 2");
    }

    /**
     * Posting defers makeDiscoverable to a later turn of the main loop; when this method runs on
     * the main thread, that turn comes after playerClient is set and initialised below, which
     * setDiscoverable needs to do anything but log.
     */
    private void initCastAndReceiver(Application mainApp) {
        // 回调时重新设置可被发现
        ThreadUtils.getMainHandler().post(this::makeDiscoverable);

        // 初始化 EventHandler
        eventHandler = new EventHandler(Looper.getMainLooper());

        // 获取播放器客户端并注册事件监听
        playerClient = PlayerClient.getInstance();
        // The callback is registered after eventHandler exists, because both listener methods call
        // eventHandler.obtainMessage.
        playerClient.registerCallback(castEventListener);
        playerClient.init(mainApp);

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // These eight actions match, one for one, the eight branches of actionReceiver.
        intentFilter.addAction("castplus.intent.action.disconnect");
        intentFilter.addAction("castplus.intent.action.setdiscoverable");
        intentFilter.addAction("castplus.intent.action.setauthmode");
        intentFilter.addAction("castplus.intent.action.rejectconnection");
        intentFilter.addAction("castplus.intent.action.allowconnection.always");
        intentFilter.addAction("castplus.intent.action.allowconnection.once");
        intentFilter.addAction("castplus.intent.action.play");
        intentFilter.addAction("castplus.intent.action.pause");
        // Not exported on every version: below 13 only holders of the app's signature permission reach it.
        ContextCompat.registerReceiver(mainApp, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void setupViewListeners(Context mainApp) {
        if (controller != null) {
            controller.setViewReadyListener(new ExPlayerController.ViewReadyListener() {
                @Override
                public void onViewReady() {
                    // Locks the same monitor that launchPlayerActivity waits on. Setting state 1
                    // before notify wakes that wait(3000), and it also stops any later state == 0
                    // check from waiting.
                    synchronized (ViewSyncLock.getInstance()) {
                        ViewSyncLock viewSyncLock = ViewSyncLock.getInstance();
                        viewSyncLock.setState(1);
                        viewSyncLock.notify();
                    }
                }
            });

            // Each player the controller reports goes to handleScreenChange with the Application
            // as context.
            controller.setScreenListener(player -> handleScreenChange(mainApp, player));
        }
    }

    private void handleScreenChange(Context mainApp, ExPlayer player) {
        // A new player is handled only when there is no AirPlayActivity or it reports inactive;
        // while one is active, the player is ignored here.
        if (AirPlayActivity.getInstance() == null || !AirPlayActivity.getInstance().isActive()) {
            launchPlayerActivity(mainApp, player);
        }
    }

    private void startAirPlay(Application mainApp, String deviceName) {
        if (screenConnection != null) {
            screenConnection.stop();
            screenConnection = null;
        }
        screenConnection = new ScreenConnection(mainApp, (success, isStarted) -> {
            onAirPlayCallback(mainApp, success, isStarted);
        });
        screenConnection.start();
    }

    private void makeDiscoverable() {
        setDiscoverable(true);
    }

    private void onAirPlayCallback(Application mainApp, boolean success, boolean isStarted) {
    }


    /**
     * Dropped until a player listener exists; after that it reaches only the newest player's
     * listener, since each launch replaces playerEventListener.
     */
    @Override
    public void onDeviceInfo(String ip, String deviceName) {
        if (playerEventListener != null) {
            playerEventListener.notifyDeviceInfo(ip, deviceName);
        }
    }

    /**
     * Runs entirely inside the ViewSyncLock monitor; reset clears what a previous launch left
     * before the model is checked.
     */
    private void launchPlayerActivity(Context mainApp, ExPlayer player) {
        synchronized (ViewSyncLock.getInstance()) {
            ViewSyncLock.getInstance().reset();
            // Models 1, 4 and 5 get a MirrorVideoView, model 10 gets an AudioVideoView, and 6, 7,
            // 11 and 15 get only an event listener; any other model does nothing.
            switch (player.getModel()) {
                case 1:
                case 4:
                case 5: {
                    Intent intent = new Intent(mainApp, AirPlayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainApp.startActivity(intent);
                    ViewSyncLock.getInstance().arm();
                    player.setPlayingAudio(true);
                    // These two fields are what addMirrorView and addAudioVideoView read when the
                    // delayed task runs.
                    airPlayActivity = AirPlayActivity.getInstance();
                    videoViewGroup = airPlayActivity.getPlayerView();
                    // State 0 means the view is not ready yet; onViewReady sets it to 1.
                    ViewSyncLock.getInstance().setState(0);
                    // The view is added on the UI thread 300 ms later. Meanwhile this thread parks
                    // in wait below, which releases the monitor so onViewReady can take it.
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        addMirrorView(player, mainApp);
                    }, 300);
                    try {
                        // 视图尚未就绪时最多等待 3 秒
                        if (ViewSyncLock.getInstance().state == 0) {
                            // A timeout or an interrupt returns quietly, so the method finishes
                            // even if onViewReady never fires; the caught interrupt is not
                            // restored.
                            ViewSyncLock.getInstance().wait(3000);
                        }
                    } catch (InterruptedException ignored) {
                    }

                    break;
                }
                // Same flow as the mirror case, except that the delayed task adds an
                // AudioVideoView.
                case 10: {
                    Intent intent = new Intent(mainApp, AirPlayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainApp.startActivity(intent);
                    ViewSyncLock.getInstance().arm();
                    player.setPlayingAudio(true);
                    airPlayActivity = AirPlayActivity.getInstance();
                    videoViewGroup = airPlayActivity.getPlayerView();
                    ViewSyncLock.getInstance().setState(0);
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        addAudioVideoView(player, mainApp);
                    }, 300);
                    try {
                        if (ViewSyncLock.getInstance().state == 0) {
                            ViewSyncLock.getInstance().wait(3000);
                        }
                    } catch (InterruptedException ignored) {
                    }
                    break;
                }
                case 6:
                case 7:
                case 11:
                case 15:
                    // No activity and no view: the listener gets the shared view map and a null
                    // load box, and nothing waits on the state set here.
                    ViewSyncLock.getInstance().setState(0);
                    playerEventListener = new PlayerEventListener(mainApp, player, videoViews, null);
                    player.setOnEventListener(playerEventListener);
                    break;
            }
        }
    }

    /**
     * Runs from the delayed UI task. The view is keyed by play id both as its tag and in
     * videoViews, so a second view for the same id replaces the first in the map.
     */
    private void addMirrorView(ExPlayer currentPlayer, Context mainApp) {
        MirrorVideoView mirrorVideoView = new MirrorVideoView(airPlayActivity);
        mirrorVideoView.setPlayerId(currentPlayer.getPlayId());
        mirrorVideoView.setTag(currentPlayer.getPlayId());
        mirrorVideoView.setPlayerId(currentPlayer.getPlayId());
        mirrorVideoView.setViewModel(currentPlayer.getModel());
        videoViewGroup.addView(mirrorVideoView);
        mirrorVideoView.setRenderView(1);
        videoViews.put(currentPlayer.getPlayId(), mirrorVideoView);
        // The new listener replaces the previous one, so onDeviceInfo reaches only this player
        // from now on.
        playerEventListener = new PlayerEventListener(mainApp, currentPlayer, videoViews, airPlayActivity.getLoadViewBox());
        currentPlayer.setOnEventListener(playerEventListener);
        // Unmutes each child whose ExVideoView belongs to this player; the cast expects every
        // child of the group to be a VideoItemView and throws ClassCastException otherwise.
        for (int i = 0; i < videoViewGroup.getChildCount(); i++) {
            VideoItemView itemView = (VideoItemView) videoViewGroup.getChildAt(i);
            if (itemView.getExVideoView() != null) {
                if (itemView.getExVideoView().getPlayerId() == currentPlayer.getPlayId()) {
                    itemView.getExVideoView().setMute(false);
                }
            }
        }
    }

    /**
     * Same steps as addMirrorView, but with an AudioVideoView and no setRenderView call.
     */
    private void addAudioVideoView(ExPlayer currentPlayer, Context mainApp) {
        AudioVideoView mirrorVideoView = new AudioVideoView(airPlayActivity);
        mirrorVideoView.setPlayerId(currentPlayer.getPlayId());
        mirrorVideoView.setTag(currentPlayer.getPlayId());
        mirrorVideoView.setViewModel(currentPlayer.getModel());
        videoViewGroup.addView(mirrorVideoView);
        videoViews.put(currentPlayer.getPlayId(), mirrorVideoView);
        playerEventListener = new PlayerEventListener(mainApp, currentPlayer, videoViews, airPlayActivity.getLoadViewBox());
        currentPlayer.setOnEventListener(playerEventListener);
        for (int i = 0; i < videoViewGroup.getChildCount(); i++) {
            VideoItemView itemView = (VideoItemView) videoViewGroup.getChildAt(i);
            if (itemView.getExVideoView() != null) {
                if (itemView.getExVideoView().getPlayerId() == currentPlayer.getPlayId()) {
                    itemView.getExVideoView().setMute(false);
                }
            }
        }
    }

    /**
     * Synchronized with addInitCallback, so each callback is either queued before this loop runs
     * or finds initialized true and runs at once.
     */
    private synchronized void notifyInitCallbacks() {
        if (L.DEBUG) L.logD("debug_dlna notifyInitCallback 0");
        for (InitCallback callback : initCallbacks) {
            callback.onInitialized();
        }
        if (L.DEBUG) L.logD("debug_dlna notifyInitCallback 1");
        // Set after the loop, so if a callback throws, the flag stays false and the exception
        // reaches init's catch.
        initialized = true;
    }

    // 播放已连接的设备方法
    private void sendPlayToSurface() {
        // Both a pending play request and a ready PlayActivity surface are needed; whichever of
        // event 4006 or the play broadcast comes second sends the play. The surface is set before
        // play, and the pending flag clears only after a send.
        if (playPending && PlayActivity.surfaceReady) {
            if (playerClient != null) {
                playerClient.setHiSightSurface(PlayActivity.surfaceView.getHolder().getSurface());
                playerClient.play(new TrackControl(projectionDevice.getDeviceId(), 0xff));
                playPending = false;
            } else {
                Log.e(TAG, "mPlayerClient is null.");
            }
        }
    }

    // 暂停播放方法
    private void pausePlayback() {
        // Does nothing, not even a log, when either the client or the device is missing.
        if (playerClient != null && projectionDevice != null) {
            Log.d(TAG, "pause() called.");
            playerClient.pause(new TrackControl(projectionDevice.getDeviceId()));
        }
    }

    // 匹配设备连接（设置能力参数）方法
    private void setCapability2(int width, int height, int protocol, int authentication) {
        Log.d(TAG, "setCapability() called.");
        HiSightCapability hiSightCapability = new HiSightCapability(
                width, height,
                width, height
        );
        hiSightCapability.setVideoFps(protocol);
        if (playerClient != null) {
            playerClient.setCapability(hiSightCapability);
        } else {
            Log.e(TAG, "mPlayerClient is null.");
        }
    }

    // 匹配设备连接（设置发现能力）方法
    private void setDiscoverable(boolean disconnect) {
        Log.d(TAG, "setDiscoverable() called.");
        DeviceInfo deviceInfo = new DeviceInfo(deviceName, 46, 32, "", "", 3);
        if (playerClient != null) {
            playerClient.setDiscoverable(disconnect, deviceInfo);
        } else {
            Log.e(TAG, "mPlayerClient is null.");
        }
    }

    // 匹配设备连接（断开连接）方法
    private void disconnectDevice2() {
        Log.d(TAG, "disconnectDevice() called.");
        if (playerClient != null) {
            Log.i(TAG, "mProjectionDevice is : " + projectionDevice);
            playerClient.disconnectDevice(projectionDevice);
        } else {
            Log.e(TAG, "mPlayerClient is null.");
        }
        // 设置能够被发现
        setDiscoverable(true);
    }

    // 匹配设备连接（设置握手秘钥）方法
    private void setAuthMode2(boolean isNew, String pinCode, boolean serverProvide) {
        Log.d(TAG, "setAuthMode() called.");
        AuthInfo authInfo;
        if (isNew) {
            Log.d(TAG, "password: $***$");
            authInfo = new AuthInfo(2, pinCode, serverProvide);
        } else {
            authInfo = new AuthInfo(1);
        }
        if (playerClient != null) {
            playerClient.setAuthMode(authInfo);
        } else {
            Log.e(TAG, "mPlayerClient is null.");
        }
    }

    private void startPlayActivity2() {
        Log.d(TAG, "startPlayActivity() called.");
        // Started from the Application returned by Utils.getApp(), so the handler and the receiver
        // can call this without an Activity.
        Intent intent = new Intent(Utils.getApp(), PlayActivity.class);
        // 所有Activity默认需要加上以下标签，否则会提示异常并且闪退
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    // 获取验证码并显示验证码Activity方法
    private void startAlertActivity2(String pinCode, String deviceName) {
        Log.d(TAG, "startAlertActivity() called.");
        Intent intent = new Intent(Utils.getApp(), AlertActivity.class);
        // 所有Activity默认需要加上以下标签，否则会提示异常并且闪退
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pincode", pinCode);
        intent.putExtra("devicename", deviceName);
        this.pinCode = pinCode;
        Utils.getApp().startActivity(intent);
    }

    /**
     * Runs only when a non-empty PIN was saved; it names the sender from projectionDevice, which a
     * display event must have set first.
     */
    private void showPinActivity() {
        if (!TextUtils.isEmpty(pinCode)) {
            Intent intent = new Intent(Utils.getApp(), PinActivity.class);
            intent.putExtra("pincode", pinCode);
            Log.i(TAG, "deviceName is : " + deviceName);
            intent.putExtra("devicename", "来源设备:" + projectionDevice.getDeviceName());
            // 所有Activity默认需要加上以下标签，否则会提示异常并且闪退
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().startActivity(intent);
        }
    }


    // 发送广播
    private void sendBroadcastAction(String action) {
        Log.d(TAG, "sendBroadcastToActivity() called.");
        Intent intent = new Intent();
        intent.setAction(action);
        Utils.getApp().sendBroadcast(intent);
    }

    /**
     * Runs on the main looper, which is also where the registered receiver is called, so events
     * and broadcasts change projectionDevice, pinShown and playPending on one thread.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                return;
            }
            Log.d(TAG, "handleMessage msg is : " + message.what);
            switch (message.what) {
                // Sets the capability to 1920 by 1080 at 30 fps, makes the sink discoverable and
                // picks the no-PIN auth form, in that order.
                case 4001: {
                    setCapability2(1920, 1080, 30, 1);
                    setDiscoverable(true);
                    setAuthMode2(false, "", false);
                    break;
                }
                case 4010: {
                    // Set before the null checks, so it stays true even when the event carries no
                    // device.
                    pinShown = true;
                    DisplayInfo displayInfo = (DisplayInfo) message.obj;
                    if (displayInfo == null) {
                        Log.e(TAG, "displayInfo is null.");
                        return;
                    }
                    projectionDevice = displayInfo.getProjectionDevice();
                    if (projectionDevice == null) {
                        Log.e(TAG, "displayInfo is null.");
                        return;
                    }
                    String pinCode = displayInfo.getPinCode();
                    // Passes this sink's own deviceName, not the sender's.
                    startAlertActivity2(pinCode, deviceName); // 传递设备名称
                    break;
                }
                // Like the case above but with an empty PIN and pinShown left unchanged, so the
                // allow actions then skip the PIN screen.
                case 4014: {
                    DisplayInfo displayInfo = (DisplayInfo) message.obj;
                    if (displayInfo == null) {
                        Log.e(TAG, "displayInfo is null.");
                        return;
                    }
                    projectionDevice = displayInfo.getProjectionDevice();
                    if (projectionDevice == null) {
                        Log.e(TAG, "displayInfo is null.");
                        return;
                    }
                    startAlertActivity2("", deviceName);
                    break;
                }
                // Closes the PIN screen only if the PIN case opened it, and clears the flag so the
                // close is sent once.
                case 4011:
                    if (pinShown) {
                        sendBroadcastAction("castplus.intent.action.finishpinactivity");
                        pinShown = false;
                    }
                    break;
                case 4012:
                    if (pinShown) {
                        sendBroadcastAction("castplus.intent.action.finishpinactivity");
                        pinShown = false;
                    }
                    DisplayInfo displayInfo1 = (DisplayInfo) message.obj;
                    if (displayInfo1 == null) {
                        Log.e(TAG, "displayInfo is null.");
                        return;
                    }
                    // Updates the device that play, pause and disconnect use, then opens
                    // PlayActivity; playback itself starts later through sendPlayToSurface.
                    projectionDevice = displayInfo1.getProjectionDevice();
                    startPlayActivity2();
                    break;
                case 4006:
                    // Marked pending first, so the play goes out now if the surface is ready, or
                    // later from the play broadcast.
                    playPending = true;
                    sendPlayToSurface();
                    break;
                // Closes any PIN screen, disconnects the current device (which also turns
                // discovery back on), then broadcasts finishplayactivity.
                case 4004:
                    if (pinShown) {
                        sendBroadcastAction("castplus.intent.action.finishpinactivity");
                        pinShown = false;
                    }
                    disconnectDevice2();
                    sendBroadcastAction("castplus.intent.action.finishplayactivity");
                    break;
            }
        }
    }

    // IEventListener 实现类
    private IEventListener castEventListener = new IEventListener.Stub() {

        @Override
        public boolean onDisplayEvent(int eventId, DisplayInfo displayInfo) {
            // 将展示事件发送到 EventHandler 处理
            Log.e(TAG, "handleDisplayEvent: " + eventId);
            // Moves the callback onto the main looper: the event id becomes what and the
            // DisplayInfo becomes obj, which the display cases cast back.
            Message msg = eventHandler.obtainMessage();
            msg.what = eventId;
            msg.obj = displayInfo;
            msg.sendToTarget();
            return true;
        }

        @Override
        public boolean onEvent(Event event) {
            // 将事件发送到 EventHandler 处理
            int eventId = event.getEventId();
            Log.e(TAG, "eventId: " + eventId);
            // Generic events share the same id space; the cases for 4001, 4006, 4011 and 4004
            // never read obj.
            Message msg = eventHandler.obtainMessage();
            msg.what = eventId;
            msg.obj = event;
            msg.sendToTarget();
            return true;
        }
    };

    // 广播接收器
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Broadcast received, action: " + action);
            // Each branch handles one of the eight actions in the filter; any other action is
            // ignored.
            if ("castplus.intent.action.disconnect".equals(action)) {
                // 断开连接逻辑
                disconnectDevice2();
            } else if ("castplus.intent.action.setdiscoverable".equals(action)) {
                // 设置是否可被发现
                boolean disconnect = intent.getBooleanExtra("discoverable", true);
                // The extra defaults to true, so a broadcast without it turns discovery on.
                setDiscoverable(disconnect);
            } else if ("castplus.intent.action.setauthmode".equals(action)) {
                // 配置验证模式
                boolean isNew = intent.getBooleanExtra("needpassword", false);
                // needpassword chooses the PIN form, password is the PIN, and isnewpassword
                // becomes serverProvide; missing booleans default to false.
                String pinCode = intent.getStringExtra("password");
                boolean serverProvide = intent.getBooleanExtra("isnewpassword", false);
                setAuthMode2(isNew, pinCode, serverProvide);
            } else if ("castplus.intent.action.allowconnection.always".equals(action)) {
                // 总是允许连接
                if (playerClient != null) {
                    // Choice 2 is sent with the stored device, then the PIN screen opens if a PIN
                    // was saved.
                    playerClient.setConnectRequestChooseResult(new ConnectRequestChoice(2, projectionDevice));
                    showPinActivity();
                } else {
                    Log.e(TAG, "mPlayerClient is null.");
                }
            } else if ("castplus.intent.action.allowconnection.once".equals(action)) {
                // 一次允许连接
                if (playerClient != null) {
                    // Same as the always branch, but with choice 1.
                    playerClient.setConnectRequestChooseResult(new ConnectRequestChoice(1, projectionDevice));
                    showPinActivity();
                } else {
                    Log.e(TAG, "mPlayerClient is null.");
                }
            } else if ("castplus.intent.action.rejectconnection".equals(action)) {
                // 拒绝连接
                if (playerClient != null) {
                    // Choice 0; discovery is turned back on below even when the client is null.
                    playerClient.setConnectRequestChooseResult(new ConnectRequestChoice(0, projectionDevice));
                } else {
                    Log.e(TAG, "mPlayerClient is null.");
                }
                // 设置能够被发现
                setDiscoverable(true);
            } else if ("castplus.intent.action.pause".equals(action)) {
                // 执行暂停控制
                pausePlayback();
            } else if ("castplus.intent.action.play".equals(action)) {
                // 执行播放控制
                sendPlayToSurface();
                // 保存屏幕数量
                SharedPreferencesUtil.put(Utils.getApp(), "device-screen-number", 1);
            }
        }
    };

    /**
     * A late registrant runs at once on the caller's thread while this object's lock is held.
     * Earlier ones go into a HashSet, so the same callback added twice before init runs only once.
     */
    public synchronized void addInitCallback(InitCallback initCallback) {
        if (initialized) {
            initCallback.onInitialized();
        } else {
            initCallbacks.add(initCallback);
        }
    }

    /**
     * Null until init has reached initDlnaAndAirPlay.
     */
    public ExPlayerController getController() {
        return controller;
    }

    public interface InitCallback {
        void onInitialized();
    }

    private String wifiMac = "";
    /**
     * Null until init builds it; setDiscoverable puts this value into DeviceInfo.
     */
    private String deviceName;

    // 动态变量
    private String deviceNameCopy = "";
    /**
     * Set by event 4006 and cleared only after a play is sent to the surface.
     */
    private boolean playPending = false;
    private PlayerClient playerClient;
    /**
     * Set by display events and read by play, pause, disconnect, the connection choices and
     * showPinActivity.
     */
    public ProjectionDevice projectionDevice;
    /**
     * The last PIN given to startAlertActivity2; it can be empty.
     */
    private String pinCode;

    /**
     * True while a PIN screen opened by the PIN case may still be showing.
     */
    private boolean pinShown = false;
    private EventHandler eventHandler;
    private final Set<InitCallback> initCallbacks = new HashSet<>();

    private boolean initialized;

    private ExPlayerController controller;
    private AirPlayActivity airPlayActivity;
    private VideoViewGroup videoViewGroup;
    /**
     * Keyed by play id and handed to each PlayerEventListener, so all listeners work on this one
     * map.
     */
    private final HashMap<Integer, ExVideoView> videoViews = new HashMap<>();
    private PlayerEventListener playerEventListener;
    private ScreenConnection screenConnection;
    private final boolean enabled = false;
}
