/*
 * Runs one incoming projection session as a hierarchical state machine that goes from disconnected
 * to connecting, then to connected (paused or playing), and back through disconnecting. Entry
 * methods such as connectDevice, play and setSurface check the current state on the caller's
 * thread and only post messages. The nested State classes handle those messages on the machine's
 * looper and drive the signaling, media, time-sync and remote-control controllers. Those
 * controllers report back through four listener classes, which also post messages, so module
 * results and disconnects are handled inside processMessage. The fields device, sessionParams,
 * connected and playing are set by state enter and exit hooks and read by the entry methods, while
 * transitionState forwards state changes to the HiSightEventListener and drops repeats.
 */
package com.huawei.hisight.hisight;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.Event;
import com.huawei.castpluskit.HiSightCapability;
import com.huawei.castpluskit.IAvSyncCallback;
import com.huawei.castpluskit.IRemoteCtrlEventProcessor;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.castpluskit.RemoteCtrlEvent;
import com.huawei.castpluskit.RemoteCtrlKeyEvent;
import com.huawei.hisight.device.DeviceRegistry;
import com.huawei.hisight.util.HiSightLog;
import com.huawei.hisight.util.NetworkUtils2;
import com.huawei.hisight.util.State;
import com.huawei.hisight.util.StateMachine;
import com.huawei.hisight.hisight.remotecontrol.RemoteControlCallback;
import com.huawei.hisight.hisight.remotecontrol.RemoteControlController;
import com.huawei.hisight.hisight.signaling.LatencyReportCallback;
import com.huawei.hisight.hisight.signaling.SignalingCallback;
import com.huawei.hisight.hisight.signaling.param.ParamInfo;
import com.huawei.hisight.hisight.signaling.controller.SetupController;
import com.huawei.hisight.hisight.signaling.controller.TsController;
import com.huawei.hisight.hisight.media.MediaCallback;
import com.huawei.hisight.hisight.media.MediaFormats;
import com.huawei.hisight.hisight.media.MediaManager;
import com.huawei.hisight.hisight.media.receiver.FtSocket;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HiSightSession extends StateMachine {
    private static final String TAG = "HiSight-HiSightSession";

    /**
     * Session-level state codes kept in currentState only for reporting to the listener; the live
     * state is the State object returned by getCurrentState().
     */
    private static final int STATE_DISCONNECTED = 100;
    private static final int STATE_CONNECTING = 101;
    private static final int STATE_CONNECTED = 102;
    private static final int STATE_PLAYING = 103;
    private static final int STATE_PAUSED = 104;
    private static final int STATE_DISCONNECTING = 105;

    /**
     * Message codes handled by the nested states; getWhatToString has no case for
     * MSG_SETUP_TIMEOUT or MSG_DESTROY, so those log as "unknown 15" and "unknown 21".
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_SETUP = 2;
    private static final int MSG_SETUP_SUCCESS = 3;
    private static final int MSG_SETUP_FAILED = 4;
    private static final int MSG_SETUP_DONE = 5;
    private static final int MSG_SET_SURFACE = 6;
    private static final int MSG_PLAY = 7;
    private static final int MSG_PAUSE = 8;
    private static final int MSG_SET_RC_PARA = 9;
    private static final int MSG_PLAY_REQ = 10;
    private static final int MSG_PLAY_RSP = 11;
    private static final int MSG_PAUSE_REQ = 12;
    private static final int MSG_PAUSE_RSP = 13;
    private static final int MSG_DISCONNECT = 14;
    private static final int MSG_SETUP_TIMEOUT = 15;
    private static final int MSG_NOTIFY_OFFSET = 16;
    private static final int MSG_STOP_VTP_DELAY = 18;
    private static final int MSG_DISCOVERY_START = 19;
    private static final int MSG_DISCOVERY_STOP = 20;
    private static final int MSG_DESTROY = 21;
    private static final int MSG_DETECTION_START = 22;
    private static final int MSG_HUAWEITV_ENTER_PIC_IN_PIC = 28;
    private static final int MSG_HUAWEITV_EXIT_PIC_IN_PIC = 29;

    /**
     * Module codes carried in arg1 of MSG_SETUP_SUCCESS and MSG_SETUP_FAILED, and passed as the
     * module argument of notifyEventChange and reportError.
     */
    private static final int MODULE_RTSP = 1000;
    private static final int MODULE_MEDIA = 1001;
    private static final int MODULE_REMOTE_CONTROL = 1002;
    private static final int MODULE_CAST_CONTROL = 1003;

    /**
     * Event codes sent to the HiSightEventListener: CONNECTING and MEDIA_STATUS go through
     * notifyEvent, DISPLAY_INFO through notifyDisplayInfo, and the other state events through
     * notifyStateChange.
     */
    private static final int EVENT_STATE_CONNECTED = 4003;
    private static final int EVENT_STATE_DISCONNECTED = 4004;
    private static final int EVENT_STATE_PLAYING = 4005;
    private static final int EVENT_STATE_PAUSED = 4006;
    private static final int EVENT_PLAY_WITHOUT_SURFACE = 4007;
    private static final int EVENT_STATE_CONNECTING = 4012;
    private static final int EVENT_MEDIA_STATUS = 4013;
    private static final int EVENT_DISPLAY_INFO = 4016;

    private Context context;
    private HiSightEventListener eventListener;
    private MediaManager mediaController;
    private RemoteControlController remoteControlController;
    private SetupController setupController;
    private TsController tsController;
    private ParamInfo sessionParams;
    private MediaFormats mediaParams;
    private ProjectionDevice device;
    /**
     * True only between ConnectedState enter and exit, which covers Paused and Playing because
     * they are its children; gates AV-sync data and remote key events.
     */
    private boolean connected;
    /**
     * True only while in PlayingState after mediaController.play() succeeded; sendRemoteCtrlEvent
     * is refused at any other time, including while paused.
     */
    private boolean playing;
    private DeviceRegistry projectionManager;
    /**
     * Stored by setCapability only while disconnected; it is read when the offer is built on
     * connect and again when negotiation completes in onSetupNegotiated.
     */
    private HiSightCapability capability;
    private final int sessionId;
    private final int sessionType;
    /**
     * Filled once by initFeatureSet and copied into every ParamInfo built by createSessionParams.
     */
    private Set<Integer> featureSet = new HashSet<>();
    private State DefaultState = new DefaultState();
    private State DisconnectedState = new DisconnectedState();
    private State ConnectingState = new ConnectingState();
    private State ConnectedState = new ConnectedState();
    private State PausedState = new PausedState();
    private State PlayingState = new PlayingState();
    private State DisconnectingState = new DisconnectingState();
    /**
     * Last state reported to the listener. It starts as DISCONNECTED, so a disconnected report is
     * suppressed until some other state has been reported first.
     */
    private int currentState = STATE_DISCONNECTED;
    /**
     * Milliseconds allowed between MSG_CONNECT and the negotiated MSG_SETUP; when 30 000 ms pass
     * without it, MSG_SETUP_TIMEOUT returns the session to Disconnected.
     */
    private final static int SETUP_TIME = 30 * 1000;
    /**
     * After a locally requested pause, VTP is stopped 60 000 ms later unless MSG_PLAY cancels the
     * timer first.
     */
    private final static int STOP_VTP_DELAY = 60 * 1000;
    /**
     * Nothing in this class changes it; while true, handleSetup starts the time-sync controller
     * whenever the negotiated AV-sync port is positive.
     */
    private boolean reportEnabled = true;

    /**
     * Each controller gets one of this class's listener objects, so every callback comes back into
     * this machine. The listener is dereferenced here, so a null listener throws even though later
     * code checks eventListener for null.
     */
    public HiSightSession(Context context, Looper looper, int sessionId, int sessionType, HiSightEventListener listener) {
        super(looper, "HiSight-" + sessionId);
        this.context = context;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.eventListener = listener;
        this.projectionManager = listener.getDeviceRegistry();
        this.mediaController = new MediaManager(context, sessionId, new MediaEventListener(), listener.getCallbackManager());
        this.remoteControlController = new RemoteControlController(new RemoteControlListener());
        this.setupController = new SetupController(new SignalingEventHandler());
        this.tsController = new TsController(new LatencyReportListener());
        initFeatureSet();
        // Paused and Playing are children of Connected, and all other states are children of
        // Default. A message that a state does not handle (processMessage returns false) moves up
        // to the parent, and DefaultState consumes whatever reaches it.
        addState(DefaultState);
        addChildState(DisconnectedState, DefaultState);
        addChildState(ConnectingState, DefaultState);
        addChildState(ConnectedState, DefaultState);
        addChildState(PausedState, ConnectedState);
        addChildState(PlayingState, ConnectedState);
        addChildState(DisconnectingState, DefaultState);
        // With device still null, the first entry into Disconnected only clears sessionParams and
        // stops media; nothing is reported.
        setInitialState(DisconnectedState);
    }

    /**
     * Builds the parameter offer for setup negotiation: version 1.1, the device type, the VTP flag
     * when allowed, the capability overrides, the feature ids, the remote-control fields, and then
     * the Wi-Fi frequency and media capability for this device type.
     */
    private ParamInfo createSessionParams(HiSightCapability capability, ProjectionDevice device) {
        ParamInfo info = new ParamInfo();
        info.setVersion(1.1);
        int deviceType = device.getDeviceType();
        info.setDeviceType(deviceType);
        HiSightLog.info(TAG, "init param device: " + info.getDeviceType());
        //如果VTP能力打开，且设备支持vtp，则修改ts flag
        if (FtSocket.isSupported() && !NetworkUtils2.isVtpRestricted(context)) {
            info.setVtpFlag(2);
            HiSightLog.info(TAG, "init sink support vtp flag " + info.getVtpFlag());
        }

        // A null capability leaves the ParamInfo defaults in place; see applyCapability.
        applyCapability(capability, info);

        for (int value : featureSet) {
            HiSightLog.info(TAG, "init feature set " + Integer.toString(value));
            info.getFeatureSet().add(value);
        }
        if (remoteControlController != null) {
            // The remote controller writes its own fields after the capability values have been
            // applied.
            remoteControlController.initParams(info);
        }
        if (mediaController != null && context != null) {
            // The frequency and media capability are added last; the media capability is chosen by
            // the same device type recorded above.
            int frequency = NetworkUtils2.getFrequency(context);
            info.setFrequency(frequency);
            info.setMediaCapability(mediaController.getMediaCapability(device.getDeviceType()));
            HiSightLog.info(TAG, "init frequency " + frequency + ",media capability " + info.getMediaCapability());
        }
        return info;
    }

    /**
     * Applies the four window values only when all four keys are present. Otherwise it logs the
     * first missing key, checked in the order width, height, X, Y. For example, a bundle holding
     * only winWidth and winHeight logs "unable to get winX" and changes nothing, so a partial
     * window is never applied.
     */
    private void applyWindowParams(Bundle data) {
        if (data.containsKey("winWidth")) {
            int winWidth = data.getInt("winWidth");
            if (data.containsKey("winHeight")) {
                int winHeight = data.getInt("winHeight");
                if (data.containsKey("winX")) {
                    int winX = data.getInt("winX");
                    if (data.containsKey("winY")) {
                        int winY = data.getInt("winY");
                        remoteControlController.setWindowParams(winWidth, winHeight, winX, winY);
                    } else {
                        HiSightLog.error(TAG, "MSG_SET_RC_PARA in, but unable to get winY");
                    }
                } else {
                    HiSightLog.error(TAG, "MSG_SET_RC_PARA in, but unable to get winX");
                }
            } else {
                HiSightLog.error(TAG, "MSG_SET_RC_PARA in, but unable to get winHeight");
            }
        } else {
            HiSightLog.error(TAG, "MSG_SET_RC_PARA in, but unable to get winWidth");
        }
    }

    /**
     * Overlays a caller capability onto the defaults. Width and height are taken only as a pair
     * with both values positive; 1920×0, for example, keeps both defaults. GOP and FPS are taken
     * only when non-zero.
     */
    private void applyCapability(HiSightCapability capability, ParamInfo info) {
        if (capability == null) {
            HiSightLog.info(TAG, "init using default value: " + info.getVideoInfo());
            return;
        }
        if (capability.getVideoWidth() > 0 && capability.getVideoHeight() > 0) {
            info.setVideoWidth(capability.getVideoWidth());
            info.setVideoHeight(capability.getVideoHeight());
        }
        if (capability.getVideoGop() != 0) {
            info.setVideoGop(capability.getVideoGop());
        }
        if (capability.getVideoFps() != 0) {
            info.setVideoFps(capability.getVideoFps());
        }
        // From here on, values are copied without checks, so zero or null fields in the capability
        // replace the ParamInfo defaults.
        info.setVideoCodecType(capability.getVideoCodecType());
        info.setScreenWidth(capability.getScreenWidth());
        info.setScreenHeight(capability.getScreenHeight());
        info.setDisplayDpi(capability.getDisplayDpi());
        info.setVideoBitrate(capability.getVideoBitrate());
        info.setMinVideoBitrate(capability.getMinVideoBitrate());
        info.setMaxVideoBitrate(capability.getMaxVideoBitrate());
        info.setMediaCodecConfigureFlag(capability.getMediaCodecConfigureFlag());
        info.setMediaFormatIntegerMap(capability.getMediaFormatIntegerMap());
        info.setMediaFormatFloatMap(capability.getMediaFormatFloatMap());
        info.setMediaFormatLongMap(capability.getMediaFormatLongMap());
        info.setMediaFormatStringMap(capability.getMediaFormatStringMap());
        HiSightLog.info(TAG, "init param: " + info.getVideoInfo());
    }

    /**
     * Called only after the media module has started in handleSetup. It checks the negotiated
     * feature set rather than the local featureSet, so the peer's answer decides whether
     * executeFeature runs.
     */
    private void executeFeatureSet(ParamInfo paramInfo) {
        HiSightLog.info(TAG, "execute feature set.");
        if (containsFeature(paramInfo.getFeatureSet(), 102)) {
            setupController.executeFeature();
        }
    }

    private boolean containsFeature(Set<Integer> featureSet, int feature) {
        // The empty check only short-cuts the search; contains would also return false for an
        // empty set.
        if (featureSet.isEmpty()) {
            return false;
        }
        return featureSet.contains(feature);
    }

    /**
     * Records the state and notifies the listener once for each change. A repeated state is
     * ignored, and when there is no listener currentState is left unchanged too. DISCONNECTING is
     * recorded but not sent. For example, Connected → Disconnecting → Disconnected produces
     * CONNECTED and then DISCONNECTED, and the DISCONNECTED report goes out because the recorded
     * DISCONNECTING differs from it.
     */
    private void transitionState(int state) {
        HiSightLog.info(TAG, "send state " + stateName(state) + ", lasted state: " + stateName(currentState));
        //如果状态没有变更 不要通知出去
        if (currentState == state) {
            return;
        }
        if (eventListener == null) {
            return;
        }
        currentState = state;
        switch (state) {
            case STATE_DISCONNECTED:
                eventListener.notifyStateChange(sessionId, EVENT_STATE_DISCONNECTED, device);
                break;
            case STATE_CONNECTING:
                eventListener.notifyEvent(sessionId, EVENT_STATE_CONNECTING, device, "", 0);
                break;
            case STATE_CONNECTED:
                eventListener.notifyStateChange(sessionId, EVENT_STATE_CONNECTED, device);
                break;
            case STATE_PLAYING:
                eventListener.notifyStateChange(sessionId, EVENT_STATE_PLAYING, device);
                break;
            case STATE_PAUSED:
                eventListener.notifyStateChange(sessionId, EVENT_STATE_PAUSED, device);
                break;
            default:
        }
    }

    /**
     * Used only to build log text in transitionState.
     */
    private String stateName(int state) {
        String ret;
        switch (state) {
            case STATE_DISCONNECTED:
                ret = "STATE_DISCONNECTED";
                break;
            case STATE_CONNECTING:
                ret = "STATE_CONNECTING";
                break;
            case STATE_CONNECTED:
                ret = "STATE_CONNECTED";
                break;
            case STATE_PLAYING:
                ret = "STATE_PLAYING";
                break;
            case STATE_PAUSED:
                ret = "STATE_PAUSED";
                break;
            case STATE_DISCONNECTING:
                ret = "STATE_DISCONNECTING";
                break;
            default:
                ret = "unknown " + state;
        }
        return ret;
    }

    @Override
    public String getWhatToString(int what) {
        String msg;
        switch (what) {
            case MSG_CONNECT:
                msg = "MSG_CONNECT";
                break;
            case MSG_SETUP:
                msg = "MSG_SETUP";
                break;
            case MSG_SETUP_SUCCESS:
                msg = "MSG_SETUP_SUCCESS";
                break;
            case MSG_SETUP_FAILED:
                msg = "MSG_SETUP_FAILED";
                break;
            case MSG_SETUP_DONE:
                msg = "MSG_SETUP_DONE";
                break;
            case MSG_SET_SURFACE:
                msg = "MSG_SET_SURFACE";
                break;
            case MSG_PLAY:
                msg = "MSG_PLAY";
                break;
            case MSG_PAUSE:
                msg = "MSG_PAUSE";
                break;
            case MSG_SET_RC_PARA:
                msg = "MSG_SET_RC_PARA";
                break;
            case MSG_PLAY_REQ:
                msg = "MSG_PLAY_REQ";
                break;
            case MSG_PLAY_RSP:
                msg = "MSG_PLAY_RSP";
                break;
            case MSG_PAUSE_REQ:
                msg = "MSG_PAUSE_REQ";
                break;
            case MSG_PAUSE_RSP:
                msg = "MSG_PAUSE_RSP";
                break;
            case MSG_DISCONNECT:
                msg = "MSG_DISCONNECT";
                break;
            case MSG_NOTIFY_OFFSET:
                msg = "MSG_NOTIFY_OFFSET";
                break;
            case MSG_STOP_VTP_DELAY:
                msg = "MSG_STOP_VTP_DELAY";
                break;
            case MSG_DISCOVERY_START:
                msg = "MSG_DISCOVERY_START";
                break;
            case MSG_DISCOVERY_STOP:
                msg = "MSG_DISCOVERY_STOP";
                break;
            case MSG_DETECTION_START:
                msg = "MSG_DETECTION_START";
                break;
            case MSG_HUAWEITV_ENTER_PIC_IN_PIC:
                msg = "MSG_HUAWEITV_ENTER_PIC_IN_PIC";
                break;
            case MSG_HUAWEITV_EXIT_PIC_IN_PIC:
                msg = "MSG_HUAWEITV_EXIT_PIC_IN_PIC";
                break;
            default:
                msg = "unknown " + what;
        }
        return msg;
    }

    /**
     * The check reads the state on the caller's thread, and the posted message is handled later by
     * whatever state is current then. If the session drops to Disconnected in between, a queued
     * MSG_SET_SURFACE passes unhandled through Disconnected and DefaultState discards it.
     */
    private boolean isStreaming() {
        return (getCurrentState() instanceof PlayingState)
                || (getCurrentState() instanceof PausedState)
                || (getCurrentState() instanceof ConnectedState);
    }

    /**
     * Adds Connecting, where window, play and pause messages are deferred until setup finishes.
     */
    private boolean isSessionActive() {
        return isStreaming() || (getCurrentState() instanceof ConnectingState);
    }

    /**
     * Feature ids offered to the peer on every connect.
     */
    private void initFeatureSet() {
        featureSet.add(101);
        featureSet.add(102);
        featureSet.add(103);
    }

    /**
     * Progress of each module during ConnectingState. IDLE means the module was never started: the
     * remote control stays IDLE when its port is -1 or its start fails, and isSetupDone accepts
     * that.
     */
    private enum ModuleState {
        STATE_IDLE,
        STATE_STARTING,
        STATE_START_SUCCESS,
        STATE_START_FAILED,
    }

    /**
     * No state other than DefaultState handles MSG_DESTROY, so it always reaches DefaultState,
     * which releases the media manager.
     */
    void destroy() {
        HiSightLog.info(TAG, "destroy");
        sendCommand(MSG_DESTROY);
        quit();
    }

    /**
     * Applied directly on the caller's thread, in any state, without going through the message
     * queue.
     */
    public void setRemoteCtrlProcessor(IRemoteCtrlEventProcessor p) {
        remoteControlController.setEventProcessor(p);
    }

    /**
     * Packs the window values into the Bundle keys that applyWindowParams reads. While Connecting
     * the message is deferred until Connected; a true return means only that the message was
     * posted.
     */
    boolean setWindowParams(int winWidth, int winHeight, int winX, int winY) {
        if (isSessionActive()) {
            Bundle data = new Bundle();
            data.putInt("winWidth", winWidth);
            data.putInt("winHeight", winHeight);
            data.putInt("winX", winX);
            data.putInt("winY", winY);
            sendCommandWithObject(MSG_SET_RC_PARA, data);
            return true;
        }
        HiSightLog.info(TAG, "state error . " + getCurrentStateName());
        return false;
    }


    /**
     * Event 0 posts the exit-picture-in-picture JSON, and a null json returns false; event 1 posts
     * enter; event 2 posts nothing and only reports whether the session is disconnected; any other
     * event returns false. Only ConnectedState handles the picture-in-picture messages, so in
     * other states they reach DefaultState and are dropped.
     */
    boolean inputJsonData(int event, String json) {
        HiSightLog.debug(TAG, "inputJsonDataForCast in, event is " + event + ", jsonData is " + json);
        boolean processed = false;
        if (event == 0) {
            if (json != null) {
                sendCommandWithObject(MSG_HUAWEITV_EXIT_PIC_IN_PIC, json);
                processed = true;
            }
        } else if (event == 1) {
            sendCommand(MSG_HUAWEITV_ENTER_PIC_IN_PIC);
            processed = true;
        } else if (event == 2) {
            if (getCurrentState() instanceof DisconnectedState) {
                processed = true;
            } else {
                HiSightLog.error(TAG, "inputJsonDataForCast return directly.");
                return false;
            }
        } else {
            HiSightLog.error(TAG, "ERROR : inputJsonDataForCast out without matched event");
        }
        return processed;
    }

    boolean setAvSyncData(int type, long[] times) {
        // Called directly on the media manager without the queue; it returns false whenever the
        // session is not connected.
        return connected ? mediaController.setFrameTimes(type, times) : false;
    }

    /**
     * Needs a valid Surface and a streaming state. The surface is set on the media manager by
     * ConnectedState, whether the session is paused or playing.
     */
    boolean setSurface(Surface surface) {
        HiSightLog.info(TAG, "setSurface  " + surface);
        if (!((surface != null) && surface.isValid())) {
            HiSightLog.info(TAG, "setSurface fail,because of invalid surface");
            return false;
        }
        if (isStreaming()) {
            sendCommandWithObject(MSG_SET_SURFACE, surface);
            return true;
        }
        HiSightLog.error(TAG, "setSurface return false. " + getCurrentStateName());
        return false;
    }

    /**
     * Allowed only while disconnected, so a new capability takes effect at the next connect.
     */
    boolean setCapability(HiSightCapability capability) {
        HiSightLog.info(TAG, "set capability " + capability);
        if (capability != null && getCurrentState() instanceof DisconnectedState) {
            this.capability = capability;
            return true;
        }
        HiSightLog.error(TAG, "setCapability return directly.");
        return false;
    }

    boolean setAvSyncCallback(IAvSyncCallback callback) {
        return mediaController.addAvSyncCallback(callback);
    }

    /**
     * The device is added to the registry before MSG_CONNECT is posted. If the message arrives
     * after the session has left Disconnected, it falls through to DefaultState, which removes the
     * device again.
     */
    boolean connectDevice(ProjectionDevice device) {
        HiSightLog.info(TAG, "connectDevice: " + device + ", state " + getCurrentStateName());
        if (device == null || !device.isValidDevice() || !(getCurrentState() instanceof DisconnectedState)) {
            HiSightLog.error(TAG, "connectDevice return directly.");
            return false;
        }
        projectionManager.addDevice(device);
        sendCommandWithObject(MSG_CONNECT, device);
        return true;
    }

    /**
     * Pointer-type events need the playing state, while key events below need only a connection
     * and so also work while paused.
     */
    public boolean sendRemoteCtrlEvent(RemoteCtrlEvent event) {
        if (playing) {
            return remoteControlController.sendEvent(event);
        }
        HiSightLog.info(TAG, "send remote ctrl event state error." + getCurrentStateName());
        return false;
    }

    boolean sendRemoteCtrlKeyEvent(RemoteCtrlKeyEvent event) {
        if (connected) {
            return remoteControlController.sendKeyEvent(event);
        }
        HiSightLog.info(TAG, "state error. " + getCurrentStateName());
        return false;
    }

    long[] getAvSyncData(int type) {
        // Returns null rather than an empty array when the session is not connected.
        return connected ? mediaController.getFrameTimes(type) : null;
    }

    boolean setAvSyncCallbackRemoved(IAvSyncCallback callback) {
        return mediaController.removeAvSyncCallback(callback);
    }

    /**
     * The device is only checked for null; it is not compared with the session's device. MSG_PLAY
     * acts only in Paused; in Playing it is unhandled and ends in DefaultState, and in Connecting
     * it is deferred.
     */
    boolean play(ProjectionDevice device) {
        HiSightLog.info(TAG, "play " + device);
        if (device == null) {
            HiSightLog.info(TAG, "play return directly. ");
            return false;
        }
        if (isStreaming()) {
            sendCommand(MSG_PLAY);
            return true;
        }
        HiSightLog.error(TAG, "play return false. " + getCurrentStateName());
        return false;
    }

    /**
     * The device travels as the message object, but PlayingState's MSG_PAUSE handler does not read
     * it; in Paused the message is unhandled and dropped by DefaultState.
     */
    boolean pause(ProjectionDevice device) {
        HiSightLog.info(TAG, "pause " + device);
        if (device == null) {
            HiSightLog.info(TAG, "pause return directly. ");
            return false;
        }
        if (isStreaming()) {
            sendCommandWithObject(MSG_PAUSE, device);
            return true;
        }
        HiSightLog.error(TAG, "pause return false. " + getCurrentStateName());
        return false;
    }

    /**
     * Refused while already disconnected or disconnecting, so a second disconnect posted during
     * teardown is not queued.
     */
    boolean disconnect(ProjectionDevice device) {
        HiSightLog.info(TAG, "disconnect " + device);
        if (device == null ||
                ((getCurrentState() instanceof DisconnectedState) || (getCurrentState() instanceof DisconnectingState))) {
            HiSightLog.info(TAG, "disconnect return directly. ");
            return false;
        }
        sendCommandWithObject(MSG_DISCONNECT, device);
        return true;
    }

    /**
     * Idle state between sessions. Its only jobs are to start a session on MSG_CONNECT and to stop
     * modules whose start reports arrive after the session has ended.
     */
    private class DisconnectedState extends State {
        private DisconnectedState() {
            super("HiSight-" + sessionId, "DisconnectedState");
        }

        @Override
        public void enter() {
            // device is non-null only when arriving from a session, so removing it from the
            // registry and reporting DISCONNECTED happen once per session. Media is stopped on
            // every entry.
            HiSightLog.info(TAG, "DisconnectedState enter.");
            sessionParams = null;
            if (device != null) {
                projectionManager.removeDevice(device);
                transitionState(STATE_DISCONNECTED);
                device = null;
            }
            mediaController.stop();
        }

        @Override
        public boolean processMessage(Message message) {
            HiSightLog.info(TAG, "DisconnectedState " + getWhatToString(message.what));
            switch (message.what) {
                // A module finished starting after the session had already ended. For example, a
                // media notifyStart that arrives after a setup timeout stops the media and
                // time-sync controllers here.
                case MSG_SETUP_SUCCESS:
                    int module = message.arg1;
                    if (module == MODULE_MEDIA) {
                        mediaController.stop();
                        tsController.stop();
                    } else if (module == MODULE_REMOTE_CONTROL) {
                        remoteControlController.stop();
                    }
                    break;
                // Order of steps: build the offer, start signaling, store the device, enable
                // media, arm the setup timeout, report CONNECTING, then enter Connecting.
                case MSG_CONNECT:
                    ProjectionDevice device = (ProjectionDevice) message.obj;
                    if (device != null) {
                        ParamInfo param = createSessionParams(capability, device);
                        setupController.setParams(param);
                        setupController.start(device.getLocalIpAddress(), device.getRemoteIpAddress(), device.getSocketPort(), device.getSessionKey());
                        HiSightSession.this.device = device;
                        mediaController.setEnabled(true);
                        // The timeout is cleared by MSG_SETUP, by all modules starting, or by a
                        // disconnect while still connecting.
                        sendMessageDelayed(obtainMessage(MSG_SETUP_TIMEOUT), SETUP_TIME);
                        transitionState(STATE_CONNECTING);
                        transitionTo(ConnectingState);
                    } else {
                        HiSightLog.error(TAG, "device missed, so bad.");
                        projectionManager.removeDevice(device);
                        transitionState(STATE_DISCONNECTED);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Transient teardown state. The MSG_DISCONNECT that led here was deferred by the state being
     * left and is handled here: all three controllers stop and the machine goes to Disconnected.
     */
    private class DisconnectingState extends State {
        private DisconnectingState() {
            super("HiSight-" + sessionId, "DisconnectingState");
        }

        @Override
        public void enter() {
            // Recorded as DISCONNECTING; transitionState sends nothing for this state.
            transitionState(STATE_DISCONNECTING);
        }

        @Override
        public boolean processMessage(Message message) {
            HiSightLog.info(TAG, "DisconnectingState " + getWhatToString(message.what));
            switch (message.what) {
                case MSG_DISCONNECT:
                    mediaController.stop();
                    tsController.stop();
                    remoteControlController.stop();
                    transitionTo(DisconnectedState);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    private class ConnectingState extends State {
        /**
         * Both module states are reset to IDLE on each entry, so reports from an earlier attempt
         * cannot count toward this one.
         */
        private ModuleState mediaModuleState;
        private ModuleState remoteCtrlModuleState;

        private ConnectingState() {
            super(TAG, "ConnectingState");
        }

        @Override
        public void enter() {
            HiSightLog.info(TAG, "ConnectingState enter.");
            mediaModuleState = ModuleState.STATE_IDLE;
            remoteCtrlModuleState = ModuleState.STATE_IDLE;
        }

        /**
         * Only a module in STARTING moves to START_SUCCESS, so late or duplicate reports change
         * nothing. Once setup is done, the timeout is cancelled and the machine goes to Paused
         * through Connected, which reports CONNECTED and then PAUSED. With a remote-control port
         * of -1, media success alone completes setup.
         */
        private void onModuleStarted(int module) {
            if (module == MODULE_MEDIA) {
                if (mediaModuleState == ModuleState.STATE_STARTING) {
                    mediaModuleState = ModuleState.STATE_START_SUCCESS;
                }
            }
            if (module == MODULE_REMOTE_CONTROL) {
                if (remoteCtrlModuleState == ModuleState.STATE_STARTING) {
                    remoteCtrlModuleState = ModuleState.STATE_START_SUCCESS;
                }
            }
            if (isSetupDone()) {//假设两个模块都启动自检完成
                removeMessages(MSG_SETUP_TIMEOUT);
                transitionTo(PausedState);
            }
        }

        /**
         * Stops the failed module and, if it had started, the other one. Signaling teardown and
         * the move to Disconnected run even when the reported module was not STARTING, so a
         * failure report for an IDLE remote control still ends the session. Disconnected's enter
         * then calls transitionState again, and that repeat is suppressed.
         */
        private void onModuleFailed(int module) {
            if (module == MODULE_MEDIA) {
                if (mediaModuleState == ModuleState.STATE_STARTING) {
                    HiSightLog.error(TAG, "media module setup error.");
                    mediaModuleState = ModuleState.STATE_START_FAILED;
                    mediaController.stop();
                    tsController.stop();
                    if ((remoteCtrlModuleState == ModuleState.STATE_STARTING)
                            || (remoteCtrlModuleState == ModuleState.STATE_START_SUCCESS)) {
                        remoteControlController.stop();
                    }
                }
            }
            if (module == MODULE_REMOTE_CONTROL) {
                if (remoteCtrlModuleState == ModuleState.STATE_STARTING) {
                    HiSightLog.error(TAG, "remote control module setup error.");
                    remoteCtrlModuleState = ModuleState.STATE_START_FAILED;
                    remoteControlController.stop();
                    if ((mediaModuleState == ModuleState.STATE_STARTING)
                            || (mediaModuleState == ModuleState.STATE_START_SUCCESS)) {
                        mediaController.stop();
                        tsController.stop();
                    }
                }
            }
            setupController.stop();
            transitionState(STATE_DISCONNECTED);
            transitionTo(DisconnectedState);
        }

        /**
         * arg1 is the media port, arg2 the remote-control port, and obj the negotiated ParamInfo
         * posted by onSetupNegotiated. Time sync is started first so that its handler can be
         * passed to the media start. Media is required: a port of -1 or a failed start2 stops time
         * sync and signaling and leaves for Disconnected. The remote control is optional.
         */
        private void handleSetup(Message message) {
            ParamInfo paramInfo = (ParamInfo) message.obj;
            mediaParams = paramInfo.getMediaFormats();
            HiSightLog.info(TAG, "MSG_SETUP negotiation result: " + paramInfo);
            device.setSocketPort(2000);
            Handler tsAvSyncHandler = null;
            if (paramInfo.getAvSyncPort() > 0 && reportEnabled) {
                tsController.start(device, paramInfo.getAvSyncPort(), paramInfo.getAvSyncMode(), false);
                tsAvSyncHandler = tsController.getHandler();
            }
            if (message.arg1 != -1 &&
                    mediaController.start2(device, message.arg1, paramInfo, tsAvSyncHandler)) {
                // sessionParams is set only when media started, and PausedState later reads it to
                // decide on VTP.
                sessionParams = paramInfo;
                mediaModuleState = ModuleState.STATE_STARTING;
                if (message.arg2 != -1) {
                    if (remoteControlController.start(device, mediaParams, message.arg2, paramInfo)) {
                        remoteCtrlModuleState = ModuleState.STATE_STARTING;
                    } else {
                        HiSightLog.error(TAG, "remote controller start failed.");
                    }
                } else {
                    HiSightLog.info(TAG, "rc port is -1");
                }
                // Once MSG_SETUP has been handled the setup timeout is already removed, so only
                // module reports or a disconnect move the session on from here.
                executeFeatureSet(paramInfo);
            } else {
                HiSightLog.error(TAG, "ts port is mandatory in sink.");
                tsController.stop();
                setupController.stop();
                transitionTo(DisconnectedState);
            }
        }

        /**
         * Media must have succeeded, and the remote control must be IDLE or have succeeded. A
         * STARTING remote control holds setup open; FAILED never gets here because onModuleFailed
         * has already left the state.
         */
        private boolean isSetupDone() {
            if (mediaModuleState == ModuleState.STATE_START_SUCCESS) {
                if (remoteCtrlModuleState == ModuleState.STATE_IDLE
                        || remoteCtrlModuleState == ModuleState.STATE_START_SUCCESS) {
                    HiSightLog.info(TAG, "setup done");
                    return true;
                }
            }
            HiSightLog.info(TAG, "setup not done");
            return false;
        }

        /**
         * Requests that need a connection are deferred. They are replayed in Paused when setup
         * succeeds, or, after a failure, they pass through Disconnected to DefaultState and are
         * dropped.
         */
        @Override
        public boolean processMessage(Message message) {
            HiSightLog.info(TAG, "ConnectingState " + getWhatToString(message.what));
            switch (message.what) {
                case MSG_SETUP:
                    removeMessages(MSG_SETUP_TIMEOUT);
                    handleSetup(message);
                    break;
                case MSG_SETUP_SUCCESS:
                    int module = message.arg1;
                    onModuleStarted(module);
                    break;
                case MSG_SETUP_FAILED:
                    onModuleFailed(message.arg1);
                    break;
                case MSG_SETUP_TIMEOUT:
                    // Only signaling is stopped here. Media is stopped by Disconnected's enter,
                    // and any module success that arrives later is stopped by Disconnected's
                    // MSG_SETUP_SUCCESS case.
                    setupController.stop();
                    transitionTo(DisconnectedState);
                    break;
                case MSG_DISCONNECT:
                    // The disconnect is deferred so that DisconnectingState stops all controllers,
                    // not just signaling.
                    removeMessages(MSG_SETUP_TIMEOUT);
                    setupController.stop();
                    deferMessage(message);
                    transitionTo(DisconnectingState);
                    break;
                case MSG_SET_SURFACE:
                case MSG_PLAY:
                case MSG_PAUSE:
                case MSG_SET_RC_PARA:
                case MSG_PLAY_REQ:
                case MSG_PAUSE_REQ:
                    deferMessage(message);
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            HiSightLog.info(TAG, "ConnectingState exit.");
        }
    }

    /**
     * Common parent of Paused and Playing. It is entered once per session when setup completes and
     * handles the messages both children share; exit clears connected when the session leaves for
     * Disconnecting.
     */
    private class ConnectedState extends State {
        private ConnectedState() {
            super("HiSight-" + sessionId, "ConnectedState");
        }

        @Override
        public void enter() {
            HiSightLog.info(TAG, "ConnectedState enter. ");
            connected = true;
            transitionState(STATE_CONNECTED);
        }

        @Override
        public boolean processMessage(Message message) {
            HiSightLog.info(TAG, "ConnectedState " + getWhatToString(message.what));
            switch (message.what) {
                case MSG_SET_SURFACE:
                    Surface surface = (Surface) message.obj;
                    mediaController.setSurface(surface);
                    break;
                case MSG_DISCONNECT:
                    // As in Connecting, the disconnect is deferred so that the full teardown runs
                    // in DisconnectingState.
                    setupController.stop();
                    deferMessage(message);
                    transitionTo(DisconnectingState);
                    break;
                case MSG_NOTIFY_OFFSET:
                    // The object is the Long boxed by LatencyReportListener.onOffset.
                    long offset = (Long) message.obj;
                    mediaController.setPlaybackTime(offset);
                    break;
                case MSG_SET_RC_PARA:
                    Bundle data = (Bundle) message.obj;
                    if (data != null) {
                        applyWindowParams(data);
                    } else {
                        HiSightLog.info(TAG, "SET_RC_PARA, bundle null.");
                    }
                    break;
                // obj is the threshold passed in notifyDetection. When isRecvPacketStale returns
                // true, the listener gets a media status event of -1, and signaling is stopped
                // unless it is keep-alive.
                case MSG_DETECTION_START:
                    long threadHold = (Long) message.obj;
                    HiSightLog.info(TAG, "packet recv time threshold " + threadHold);
                    if (mediaController.isRecvPacketStale(threadHold)) {
                        if (eventListener != null) {
                            eventListener.notifyEvent(sessionId, EVENT_MEDIA_STATUS, device, "", -1);
                        }
                        if (!setupController.isKeepAlive()) {
                            setupController.stop();
                        }
                    } else {
                        HiSightLog.info(TAG, "MSG_DETECTION_START audio stream is normal.");
                    }
                    break;
                case MSG_HUAWEITV_ENTER_PIC_IN_PIC:
                    mediaController.isStatusSupported(2);
                    break;
                case MSG_HUAWEITV_EXIT_PIC_IN_PIC:
                    // A missing key leaves its value at 0; for example {"width":640} reports
                    // 640×0. Malformed JSON is logged and nothing is reported.
                    int width = 0;
                    int height = 0;

                    try {
                        JSONObject jsonObject = new JSONObject((String) message.obj);
                        if (jsonObject.has("width")) {
                            width = jsonObject.getInt("width");
                        }
                        if (jsonObject.has("height")) {
                            height = jsonObject.getInt("height");
                        }
                    } catch ( JSONException exception) {
                        HiSightLog.error(TAG, "ERROR : MSG_HUAWEITV_EXIT_PIC_IN_PIC, JSONException : " + exception .toString());
                        break;
                    }
                    mediaController.reportStatus(width, height, 0);
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            HiSightLog.info(TAG, "ConnectedState exit.");
            connected = false;
        }
    }

    /**
     * Root state. It returns true for every message, so any message no state handles ends here and
     * is dropped after logging.
     */
    private class DefaultState extends State {
        private DefaultState() {
            super("HiSight-" + sessionId, "DefaultState");
        }

        @Override
        public boolean processMessage(Message message) {
            HiSightLog.info(TAG, "DefaultState " + getWhatToString(message.what));
            switch (message.what) {
                case MSG_CONNECT:
                    // A connect that arrives outside Disconnected is refused by undoing the
                    // registry addition made in connectDevice.
                    ProjectionDevice device = (ProjectionDevice) message.obj;
                    projectionManager.removeDevice(device);
                    break;
                case MSG_DESTROY:
                    mediaController.release();
                    break;
                default:
            }
            return true;
        }
    }

    /**
     * Entered from Paused on MSG_PLAY or a peer play request. The playing flag follows this
     * state's enter and exit.
     */
    private class PlayingState extends State {
        private PlayingState() {
            super("HiSight-" + sessionId, "PlayingState");
        }

        @Override
        public void enter() {
            HiSightLog.info(TAG, "PlayingState enter. ");
            // If play fails, the state stays Playing with playing false until the posted
            // disconnect is handled.
            if (mediaController.play()) {
                HiSightSession.this.playing = true;
                transitionState(STATE_PLAYING);
            } else {
                HiSightLog.error(TAG, "media manager play error, so disconnect.");
                sendCommand(MSG_DISCONNECT);
            }
        }

        @Override
        public void exit() {
            HiSightSession.this.playing = false;
            HiSightLog.info(TAG, "PlayingState exit.");
        }

        /**
         * Removing pending timers first keeps at most one VTP stop queued. The state then drops to
         * Paused, whose enter pauses the media.
         */
        private void scheduleVtpStop() {
            removeMessages(MSG_STOP_VTP_DELAY);
            sendMessageDelayed(
                    obtainMessage(MSG_STOP_VTP_DELAY),
                    STOP_VTP_DELAY);
            transitionTo(PausedState);
        }

        @Override
        public boolean processMessage(Message message) {
            HiSightLog.info(TAG, "PlayingState " + getWhatToString(message.what));
            switch (message.what) {
                // Consumed with no effect; the machine stays in Playing.
                case MSG_PAUSE_RSP:
                    break;
                // A local pause tells the peer and arms the delayed VTP stop.
                case MSG_PAUSE:
                    setupController.sendPause();
                    scheduleVtpStop();
                    break;
                // A pause requested by the peer only pauses locally; no pause is sent back and no
                // VTP timer is armed.
                case MSG_PAUSE_REQ:
                    transitionTo(PausedState);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    private class PausedState extends State {
        /**
         * Reset to false on each entry and set true only after the delayed VTP stop has run, which
         * is the only case in which MSG_PLAY sets up VTP again.
         */
        private boolean mediaPrepared;

        private PausedState() {
            super("HiSight-" + sessionId, "PausedState");
        }

        @Override
        public void enter() {
            HiSightLog.info(TAG, "PausedState enter. ");
            mediaPrepared = false;
            // A failed pause posts a disconnect, which Connected defers into Disconnecting.
            if (mediaController.pause()) {
                transitionState(STATE_PAUSED);
            } else {
                HiSightLog.error(TAG, "media manager pause error, so disconnect.");
                sendCommand(MSG_DISCONNECT);
            }
        }

        @Override
        public boolean processMessage(Message message) {
            HiSightLog.info(TAG, "PausedState " + getWhatToString(message.what));
            switch (message.what) {
                case MSG_PLAY:
                    // port stays -1 unless VTP is supported, the version is at least 1.1 and VTP
                    // was actually stopped. Example: play 10 s after a local pause finds the timer
                    // still pending and mediaPrepared false, so notifyPlay(-1) is sent and the
                    // timer is removed.
                    int port = -1;
                    if (sessionParams != null && sessionParams.isVtpSupported()
                            && mediaPrepared
                            && (sessionParams.getVersion() >= 1.1)) {
                        port = mediaController.allocatePorts(device, sessionParams.getVtpFlag());
                        //根据端口检查vtp是否正常
                        if (port != -1) {
                            mediaController.startVtp(device, port, sessionParams,
                                    tsController != null ? tsController.getHandler() : null);
                        }
                    }
                    setupController.notifyPlay(port);
                    removeMessages(MSG_STOP_VTP_DELAY);
                    break;
                case MSG_PLAY_REQ:
                    // A peer play request while paused reports EVENT_PLAY_WITHOUT_SURFACE, yet the
                    // break still leads to the transition into Playing below.
                    HiSightLog.error(TAG, "ERROR : play without setHiSightSurface");
                    CallbackManager callbackManager = eventListener.getCallbackManager();
                    if (callbackManager != null) {
                        callbackManager.sendEvent(sessionId, new Event(EVENT_PLAY_WITHOUT_SURFACE));
                    }
                    break;
                // Consumed with no transition; the session stays paused.
                case MSG_PLAY_RSP:
                    return true;
                case MSG_STOP_VTP_DELAY:
                    // Stays paused. VTP is stopped only under the same version and support checks
                    // as MSG_PLAY, and mediaPrepared records that it was stopped.
                    if (sessionParams != null
                            && sessionParams.isVtpSupported()
                            && sessionParams.getVersion() >= 1.1) {
                        mediaController.stopVtp();
                        mediaPrepared = true;
                        setupController.notifyVtpStop(101);
                    }
                    return true;
                default:
                    return false;
            }
            // Only MSG_PLAY and MSG_PLAY_REQ get this far; the other cases return early.
            transitionTo(PlayingState);
            return true;
        }
    }


    /**
     * Turns remote-control callbacks into messages: start success and failure carry
     * MODULE_REMOTE_CONTROL in arg1, and loss of the connection or bad data becomes
     * MSG_DISCONNECT.
     */
    private class RemoteControlListener implements RemoteControlCallback {
        private String logPrefix = "RemoteControl ";

        @Override
        public void onConnectedSuccess() {
            HiSightLog.info(TAG, logPrefix + "onConnectedSuccess.");
            sendCommandWithArg(MSG_SETUP_SUCCESS, MODULE_REMOTE_CONTROL);
        }

        @Override
        public void onConnectedFail() {
            HiSightLog.info(TAG, logPrefix + "media onConnectedFail.");
            sendCommandWithArg(MSG_SETUP_FAILED, MODULE_REMOTE_CONTROL);
        }

        @Override
        public void onDisconnected() {
            HiSightLog.info(TAG, logPrefix + "media onDisconnected.");
            sendCommand(MSG_DISCONNECT);
        }

        @Override
        public void onDataError() {
            HiSightLog.info(TAG, logPrefix + "onDataError ");
            sendCommand(MSG_DISCONNECT);
        }
    }

    /**
     * Turns media callbacks into messages. notifyStart is treated as setup success and notifyStop
     * as setup failure. Once the session is connected, MSG_SETUP_FAILED is handled by no connected
     * state and is dropped in DefaultState, so only notifyPause and notifyRelease, which post
     * MSG_DISCONNECT, end a running session from this side.
     */
    private class MediaEventListener implements MediaCallback {
        private String logPrefix = "Media ";

        @Override
        public void notifyStart() {
            HiSightLog.info(TAG, logPrefix + "onConnectedSuccess.");
            sendCommandWithArg(MSG_SETUP_SUCCESS, MODULE_MEDIA);
        }

        @Override
        public void notifyStop() {
            HiSightLog.info(TAG, logPrefix + "media onConnectedFail.");
            sendCommandWithArg(MSG_SETUP_FAILED, MODULE_MEDIA);
        }

        @Override
        public void notifyPause() {
            HiSightLog.info(TAG, logPrefix + "media onDisconnected.");
            sendCommand(MSG_DISCONNECT);
        }

        @Override
        public void notifyRelease() {
            HiSightLog.info(TAG, logPrefix + "onDataError ");
            sendCommand(MSG_DISCONNECT);
        }

        @Override
        public void notifyMessage(String message) {

        }

        @Override
        public void notifyError(int errCode, String exceptionMsg) {
            // Media errors are forwarded to signaling under MODULE_MEDIA; the session state does
            // not change.
            setupController.reportError(MODULE_MEDIA, errCode, exceptionMsg);
        }

        @Override
        public void notifyFrameInfo(int type, int playbackTime, int offset) {
        }

        @Override
        public void notifyStatus(int eventType) {
            // Forwards the raw status as EVENT_MEDIA_STATUS; ConnectedState uses the same event
            // with -1 when packets go stale.
            if (eventListener != null) {
                eventListener.notifyEvent(sessionId, EVENT_MEDIA_STATUS, device, "", eventType);
            }
        }

        @Override
        public void notifySize(int sourceWidth, int sourceHeight) {
            // Video size changes reach the remote controller for all device types except type 4.
            if (device != null && device.getDeviceType() != 4) {
                HiSightLog.info(TAG, "onMediaFormatChange , width:" + sourceWidth + "height:" + sourceHeight);
                remoteControlController.setVideoSize(sourceWidth, sourceHeight);
            }
        }

        @Override
        public void notifyResize(int width, int height) {

        }

        /**
         * Only the video size and rotation are passed on to the listener; expandDisplayMode and
         * displayModeChanged appear only in the log.
         */
        @Override
        public void notifySliceInfo(int expandDisplayMode, int videoWidth, int videoHeight,
                                    int rotation, boolean displayModeChanged) {
            HiSightLog.debug(TAG, "onHuaweiRtpExpandDisplayInfoChange, displayMode: " +
                    expandDisplayMode + " videoWidth: " + videoWidth + " videoHeight: " + videoHeight +
                    " rotation: " + rotation);
            DisplayInfo displayInfo = new DisplayInfo();
            displayInfo.setProjectionDevice(device);
            displayInfo.setVideoWidth(videoWidth);
            displayInfo.setVideoHeight(videoHeight);
            displayInfo.setDeviceRotation(rotation);
            eventListener.notifyDisplayInfo(sessionId, EVENT_DISPLAY_INFO, displayInfo);
        }

        @Override
        public void onPayload(byte[] payload) {

        }

        @Override
        public void onIntArray(int[] array) {

        }
    }

    /**
     * Callbacks from SetupController during negotiation and the session. The port callbacks answer
     * only while connecting and return -1 in any other state.
     */
    private class SignalingEventHandler implements SignalingCallback {
        @Override
        public int bindMediaSocket() {
            int socketPort = -1;
            if (getCurrentState() instanceof ConnectingState) {
                socketPort = mediaController.bindSockets(device.getLocalIpAddress());
            }
            return socketPort;
        }

        @Override
        public int allocateTsPort(int relayFlag) {
            int tsPort = -1;
            if (getCurrentState() instanceof ConnectingState) {
                tsPort = mediaController.allocatePorts(device, relayFlag);
            }
            return tsPort;
        }

        /**
         * Before MSG_SETUP is posted, the codec and format settings from the local capability are
         * written onto the negotiated parameters, so the media start uses the local values. The
         * ports travel in arg1 and arg2, and -1 marks a module that has no port.
         */
        @Override
        public boolean onSetupNegotiated(ParamInfo paramInfo, int mediaPort, int remoteCtrlPort) {
            if (getCurrentState() instanceof ConnectingState) {
                if (capability != null && paramInfo != null) {
                    paramInfo.setMediaCodecConfigureFlag(capability.getMediaCodecConfigureFlag());
                    paramInfo.setMediaFormatIntegerMap(capability.getMediaFormatIntegerMap());
                    paramInfo.setMediaFormatFloatMap(capability.getMediaFormatFloatMap());
                    paramInfo.setMediaFormatLongMap(capability.getMediaFormatLongMap());
                    paramInfo.setMediaFormatStringMap(capability.getMediaFormatStringMap());
                }

                sendMessage(obtainMessage(MSG_SETUP, mediaPort, remoteCtrlPort, paramInfo));
                return true;
            } else {
                HiSightLog.error(TAG, "state error, " + getCurrentState());
                return false;
            }
        }

        /**
         * Rejects a module or event of -1 and a null ext. Only MODULE_MEDIA leads to an action,
         * onRtspAction on the media manager; the other modules are only logged.
         */
        @Override
        public void notifyEventChange(int module, int event, String ext) {
            if (module == -1 || event == -1 || ext == null) {
                HiSightLog.error(TAG, "notify event change fail, module " + module + " event " + event + " param " + ext);
                return;
            }
            HiSightLog.info(TAG, "notify event change module " + module + " event " + event);
            switch(module) {
                case MODULE_CAST_CONTROL:
                    HiSightLog.info(TAG, "cast control notify event change, module " + module);
                    break;
                case MODULE_MEDIA:
                    if (mediaController != null) {
                        mediaController.onRtspAction(event, ext);
                    }
                    break;
                case MODULE_REMOTE_CONTROL:
                    if (remoteControlController != null) {
                        HiSightLog.info(TAG, "remote control notify event change, module " + module);
                    }
                    break;
                case MODULE_RTSP:
                    HiSightLog.info(TAG, "rtsp notify event change, module " + module);
                    break;
                default:
                    HiSightLog.error(TAG, "unknown module notify event change module " + module);
            }
        }

        @Override
        public boolean requestPlay() {
            // A peer play request is deferred while connecting and handled by Paused; in Playing
            // it is unhandled and ends in DefaultState.
            if (isSessionActive()) {
                sendCommand(MSG_PLAY_REQ);
                return true;
            }
            HiSightLog.info(TAG, "play request failed, state error: " + getCurrentStateName());
            return false;
        }

        @Override
        public boolean requestPause() {
            if (isSessionActive()) {
                sendCommand(MSG_PAUSE_REQ);
                return true;
            }
            HiSightLog.info(TAG, "pause request failed, state error: " + getCurrentStateName());
            return false;
        }

        @Override
        public void requestDisconnect() {
            // Posted in every state; Disconnected passes it unhandled to DefaultState, where it is
            // dropped.
            sendCommand(MSG_DISCONNECT);
        }

        @Override
        public void notifyError() {
            HiSightLog.error(TAG, "notifyError.");
            sendCommand(MSG_DISCONNECT);
        }

        @Override
        public void notifyDetection(long recvTimeThreshold) {
            HiSightLog.info(TAG, "notifyDetection.");
            // The threshold is boxed as a Long for ConnectedState; Connecting does not defer this
            // message, so a detection request before setup completes is dropped.
            sendCommandWithObject(MSG_DETECTION_START, recvTimeThreshold);
        }

        /**
         * Only tsParams is forwarded to signaling; the mediaParams argument is not used and hides
         * the field of the same name.
         */
        @Override
        public void notifyModuleCustomParamsNegotiation(String mediaParams, String tsParams) {
            HiSightLog.debug(TAG, "notifyModuleCustomParamsNegotiation in");
            if (mediaController != null) {
                HiSightLog.info(TAG, "notify media negotiation.");
                setupController.notifyNegotiation(tsParams);
            }
        }
    }

    /**
     * Only onOffset affects the session, by posting the offset that ConnectedState applies to
     * media playback time; reports and latency updates are only logged.
     */
    private class LatencyReportListener implements LatencyReportCallback {
        @Override
        public void onReport(double report) {
            HiSightLog.error(TAG, "onReport.");
        }

        @Override
        public void onOffset(long offset) {
            HiSightLog.info(TAG, "onOffset." + offset);
            sendCommandWithObject(MSG_NOTIFY_OFFSET, offset);
        }

        @Override
        public void onUpdateLatency(long latency) {
            HiSightLog.error(TAG, "onUpdateLatency." + latency);
        }
    }
}
