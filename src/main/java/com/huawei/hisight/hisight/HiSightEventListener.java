/*
 * Coordinates a sink's clients, its single projection session and the near-field listener through
 * shared volatile fields. A connect request arriving in DiscoveryCallback sets requesting and sets
 * requestStage to asked, then notifies the clients. setConnectRequestChooseResult moves the stage
 * to allowed or cleared, onPin moves allowed to cleared, and connect accepts only a cleared
 * request, consuming it and creating the session on its own thread if needed. The session reports
 * back through notifyStateChange, notifyEvent and notifyDisplayInfo, which fan out through
 * CallbackManager. Capability and AV-sync callbacks are stored so that a session created later
 * receives them.
 */
package com.huawei.hisight.hisight;

import android.content.Context;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.huawei.castpluskit.AuthInfo;
import com.huawei.castpluskit.ConnectRequestChoice;
import com.huawei.castpluskit.DeviceInfo;
import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.Event;
import com.huawei.castpluskit.HiSightCapability;
import com.huawei.castpluskit.IAvSyncCallback;
import com.huawei.castpluskit.IEventListener;
import com.huawei.castpluskit.IRemoteCtrlEventProcessor;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.castpluskit.RemoteCtrlEvent;
import com.huawei.castpluskit.RemoteCtrlKeyEvent;
import com.huawei.castpluskit.RemoteCtrlMotionEvent;
import com.huawei.connection.nearby.IDiscoveryCallback;
import com.huawei.connection.nearby.IEventListener2;
import com.huawei.connection.nearby.NearFieldManager;
import com.huawei.connection.nearby.ScanOption;
import com.huawei.connection.nearby.ServiceFilter;
import com.huawei.hisight.device.DeviceRegistry;
import com.huawei.hisight.util.HiSightLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sink controller behind PlayerSinkService. It keeps the clients' event listeners by pid, runs
 * the projection session with the source phone on a looper of its own, makes the sink discoverable
 * through the near-field service, and turns the session's states into the events its clients get.
 * One source projects at a time: the session is built on the first connect and kept for the next.
 * A source asks to connect over the near-field service; it connects only once the user allows
 * it and, in password mode, once it has given the password as its PIN.
 */
public class HiSightEventListener {
    private static final String TAG = "HiSight-SinkController";
    /**
     * Module id under which listening starts and stops; both calls must use the same id.
     */
    private static final String DISCOVERY_MODULE = "hisight";
    private static final String CAST_SERVICE = "castPlus";
    /**
     * The only session id; every event the clients get carries it.
     */
    private static final int SESSION_ID = 1;
    private static final int SESSION_TYPE_MIRROR = 1;
    /**
     * Codes shared with clients; 4012 goes out as a display event and 4004 also clears
     * connectedDevice.
     */
    private static final int EVENT_STATE_DISCONNECTED = 4004;
    private static final int EVENT_STATE_CONNECTING = 4012;
    private static final int EVENT_PIN_SHOWN = 4010;
    private static final int EVENT_PIN_DONE = 4011;
    private static final int EVENT_CONNECT_REQUEST = 4014;
    private static final int NEAR_FIELD_BOUND = 4001;
    /**
     * The AuthInfo mode value that makes a request need a PIN.
     */
    private static final int AUTH_PASSWORD = 2;
    /**
     * Stages of the pending request: asked waits for the user, allowed waits for the PIN, and
     * cleared may connect. A rejection or a wrong PIN nulls requesting instead of setting a stage.
     */
    private static final int REQUEST_ASKED = 1;
    private static final int REQUEST_ALLOWED = 2;
    private static final int REQUEST_CLEARED = 3;

    private final Context context;
    private final DeviceRegistry deviceRegistry;
    private final CallbackManager callbackManager = new CallbackManager();
    private final List<IAvSyncCallback> avSyncCallbacks = new CopyOnWriteArrayList<>();
    private final IEventListener2 nearFieldListener = new NearFieldListener();
    private final IDiscoveryCallback discoveryCallback = new DiscoveryCallback();
    private HandlerThread sessionThread;
    /**
     * Created by session() when first needed and nulled only by release. Other methods read it
     * once into a local, so a concurrent release does not null it between their check and their
     * call.
     */
    private volatile HiSightSession session;
    private volatile HiSightCapability capability;
    private volatile AuthInfo authInfo;
    /**
     * Non-null while the sink should be discoverable; the bound event restarts listening only
     * then.
     */
    private volatile DeviceInfo discoverableInfo;
    /**
     * The source a connect succeeded for, nulled on the disconnected state; isSupportRemoteCtrl
     * reads its type.
     */
    private volatile ProjectionDevice connectedDevice;
    /**
     * Together with requestStage, the one pending request; a new request replaces any earlier one.
     */
    private volatile ProjectionDevice requesting;
    private volatile int requestStage;

    public HiSightEventListener(Context context, DeviceRegistry deviceRegistry) {
        this.context = context;
        this.deviceRegistry = deviceRegistry;
    }

    public DeviceRegistry getDeviceRegistry() {
        return deviceRegistry;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Synchronized so two first callers do not build two sessions and two threads. A new session
     * is started and given the stored capability and every stored AV-sync callback before it is
     * published to the field.
     */
    private synchronized HiSightSession session() {
        if (session == null) {
            sessionThread = new HandlerThread("HiSightSession");
            sessionThread.start();
            HiSightSession created = new HiSightSession(context, sessionThread.getLooper(), SESSION_ID,
                    SESSION_TYPE_MIRROR, this);
            created.start();
            if (capability != null) {
                created.setCapability(capability);
            }
            for (IAvSyncCallback callback : avSyncCallbacks) {
                created.setAvSyncCallback(callback);
            }
            session = created;
        }
        return session;
    }

    public boolean registerCallback(int pid, IEventListener listener) {
        return callbackManager.register(pid, listener);
    }

    public boolean unregisterCallback(int pid, IEventListener listener) {
        return callbackManager.unregister(pid, listener);
    }

    public boolean addAvSyncCallback(int pid, IAvSyncCallback callback) {
        // Kept in the list even when a session exists, so a session rebuilt after release still
        // gets it. With no session yet, the method returns true.
        avSyncCallbacks.add(callback);
        HiSightSession current = session;
        return current == null || current.setAvSyncCallback(callback);
    }

    public boolean removeAvSyncCallback(int pid, IAvSyncCallback callback) {
        boolean removed = avSyncCallbacks.remove(callback);
        HiSightSession current = session;
        // With a session, the session's answer is returned and the list removal result is ignored.
        return current == null ? removed : current.setAvSyncCallbackRemoved(callback);
    }

    /**
     * Starts or stops listening for source phones on the near-field service under this sink's
     * name and type. The service binds asynchronously; listening starts once it is bound.
     */
    public boolean setDiscoverable(int pid, boolean discoverable, DeviceInfo deviceInfo) {
        NearFieldManager nearField = NearFieldManager.getInstance();
        // discoverableInfo is nulled first so that a late bound event does not restart listening.
        if (!discoverable) {
            discoverableInfo = null;
            return nearField.stopListen(DISCOVERY_MODULE);
        }
        if (deviceInfo == null) {
            return false;
        }
        discoverableInfo = deviceInfo;
        // Registered before init, so a bound event raised once init has started reaches the
        // listener.
        nearField.registerCallback(nearFieldListener);
        if (!nearField.init(context)) {
            return false;
        }
        // The result is ignored: if listening fails now, it is retried when the bound event
        // arrives.
        startListening();
        return true;
    }

    private boolean startListening() {
        // Reads the field once, because a concurrent stop may null it.
        DeviceInfo info = discoverableInfo;
        if (info == null) {
            return false;
        }
        NearFieldManager nearField = NearFieldManager.getInstance();
        nearField.setDeviceInfo(info.getDeviceName(), info.getDeviceType());
        boolean listening = nearField.startListen(DISCOVERY_MODULE, new ServiceFilter(CAST_SERVICE),
                new ScanOption(2), discoveryCallback);
        HiSightLog.info(TAG, "listening for sources: " + listening);
        return listening;
    }

    public boolean setAuthMode(int pid, AuthInfo authInfo) {
        this.authInfo = authInfo;
        // Only a null AuthInfo counts as failure; the mode is checked later, when requests,
        // answers and PINs arrive.
        return authInfo != null;
    }

    /** Taken now while no source is connected, else by the next session. */
    public boolean setCapability(int pid, HiSightCapability capability) {
        this.capability = capability;
        HiSightSession current = session;
        // With no session, success just means a non-null capability; with a session, the session
        // decides.
        return current == null ? capability != null : current.setCapability(capability);
    }

    private boolean isPasswordMode() {
        AuthInfo auth = authInfo;
        return auth != null && auth.getAuthMode() == AUTH_PASSWORD;
    }

    private boolean isRequesting(String deviceId, int stage) {
        ProjectionDevice asked = requesting;
        // Matches only the pending device in the given stage, compared by device id.
        return asked != null && requestStage == stage && asked.getDeviceId().equals(deviceId);
    }

    /** A source asks to connect: the user is asked (4014), in password mode with the PIN shown (4010). */
    private void onConnectRequest(ProjectionDevice device) {
        // Only the state change is locked; the clients are notified outside the lock.
        synchronized (this) {
            requesting = device;
            requestStage = REQUEST_ASKED;
        }
        boolean password = isPasswordMode();
        // In password mode the display info carries the PIN to show, otherwise null. For example,
        // auth mode 2 with password 1234 sends event 4010 carrying 1234.
        notifyDisplayInfo(SESSION_ID, password ? EVENT_PIN_SHOWN : EVENT_CONNECT_REQUEST,
                new DisplayInfo(device, password ? authInfo.getPassword() : null));
    }

    /**
     * The user's answer to a source's connect request: 0 rejects it, 1 and 2 connect the source, in
     * password mode once it gives the PIN.
     */
    public synchronized boolean setConnectRequestChooseResult(ConnectRequestChoice choice) {
        // False when that device has no request in the asked stage, for example on a second answer
        // to the same request.
        if (choice == null || choice.getProjectionDevice() == null
                || !isRequesting(choice.getProjectionDevice().getDeviceId(), REQUEST_ASKED)) {
            return false;
        }
        // Any choice other than 0 allows the request.
        if (choice.getChoice() == 0) {
            HiSightLog.info(TAG, "connect request rejected");
            requesting = null;
            return true;
        }
        if (isPasswordMode()) {
            requestStage = REQUEST_ALLOWED;
            return true;
        }
        requestStage = REQUEST_CLEARED;
        // Without a password the request is cleared and connected at once, and the connect result
        // is returned.
        return connect(requesting);
    }

    /** The PIN an allowed source gives: the PIN is done with (4011), and only the right one connects. */
    private synchronized void onPin(String deviceId, String pin) {
        // Read before the check so that the device that connects is the one the check matched.
        ProjectionDevice device = requesting;
        if (!isRequesting(deviceId, REQUEST_ALLOWED)) {
            return;
        }
        // Sent for right and wrong PINs alike.
        callbackManager.sendEvent(SESSION_ID, new Event(EVENT_PIN_DONE));
        // The mode is checked again because it can change after the request was allowed; a changed
        // mode drops the request just as a wrong PIN does.
        if (isPasswordMode() && pin.equals(authInfo.getPassword())) {
            requestStage = REQUEST_CLEARED;
            connect(device);
        } else {
            HiSightLog.info(TAG, "wrong PIN from " + deviceId);
            // The source must send a new connect request after a wrong PIN.
            requesting = null;
        }
    }

    public boolean connectDevice(int pid, ProjectionDevice device) {
        return connect(device);
    }

    /** Only the source whose request the user allowed (and whose PIN was right) connects. */
    private boolean connect(ProjectionDevice device) {
        // Public connectDevice also comes through here, so a client connects only a device the
        // user has cleared.
        if (device == null || !isRequesting(device.getDeviceId(), REQUEST_CLEARED)) {
            HiSightLog.error(TAG, "no allowed request from " + device);
            return false;
        }
        // Consumed before connecting, so a clearance is used once even if the connect fails.
        requesting = null;
        // session() builds the session on the first connect.
        boolean connecting = session().connectDevice(device);
        if (connecting) {
            connectedDevice = device;
        }
        return connecting;
    }

    public boolean disconnectDevice(int pid, ProjectionDevice device) {
        HiSightSession current = session;
        return current != null && current.disconnect(device);
    }

    public boolean play(int pid, ProjectionDevice device) {
        HiSightSession current = session;
        return current != null && current.play(device);
    }

    public boolean pause(int pid, ProjectionDevice device) {
        HiSightSession current = session;
        return current != null && current.pause(device);
    }

    public boolean setSurface(int pid, Surface surface) {
        HiSightSession current = session;
        return current != null && current.setSurface(surface);
    }

    /** A connected phone of a type other than 4 takes input back from the sink. */
    public boolean isSupportRemoteCtrl(int pid) {
        ProjectionDevice device = connectedDevice;
        // Type 4 is also the value a connect request gets when it omits deviceType.
        return device != null && device.getDeviceType() != 4;
    }

    public boolean sendKeyEvent(int pid, KeyEvent event) {
        HiSightSession current = session;
        return current != null && current.sendRemoteCtrlKeyEvent(new RemoteCtrlKeyEvent(event));
    }

    public boolean sendMotionEvent(int pid, MotionEvent event) {
        HiSightSession current = session;
        return current != null && current.sendRemoteCtrlEvent(new RemoteCtrlMotionEvent(event));
    }

    public boolean sendRemoteCtrlEvent(int pid, RemoteCtrlEvent event) {
        HiSightSession current = session;
        return current != null && current.sendRemoteCtrlEvent(event);
    }

    public void setRemoteCtrlEventProcessor(int pid, IRemoteCtrlEventProcessor processor) {
        // Unlike the other session calls, this one builds the session if none exists.
        session().setRemoteCtrlProcessor(processor);
    }

    public boolean setSinkPlayerParameters(int pid, int winWidth, int winHeight, int winX, int winY) {
        HiSightSession current = session;
        return current != null && current.setWindowParams(winWidth, winHeight, winX, winY);
    }

    public boolean inputJsonData(int pid, int type, String jsonData) {
        HiSightSession current = session;
        return current != null && current.inputJsonData(type, jsonData);
    }

    public long[] readAvSyncData(int pid, int trackType) {
        HiSightSession current = session;
        // Null, not an empty array, when there is no session.
        return current == null ? null : current.getAvSyncData(trackType);
    }

    public boolean writeAvSyncData(int pid, int trackType, long[] values) {
        HiSightSession current = session;
        return current != null && current.setAvSyncData(trackType, values);
    }

    /** A session state the clients hear of as an event; 4004 also ends the connected source. */
    public void notifyStateChange(int sessionId, int event, ProjectionDevice device) {
        // Only 4004 clears the connected source; other states pass through unchanged.
        if (event == EVENT_STATE_DISCONNECTED) {
            connectedDevice = null;
        }
        callbackManager.sendEvent(sessionId, new Event(event));
    }

    /** Connecting (4012) goes out as a display event naming the source; others as plain events. */
    public void notifyEvent(int sessionId, int event, ProjectionDevice device, String ext, int value) {
        // Of the arguments, only device is used, and only for 4012; ext and value are dropped for
        // every event.
        if (event == EVENT_STATE_CONNECTING) {
            DisplayInfo displayInfo = new DisplayInfo();
            displayInfo.setProjectionDevice(device);
            notifyDisplayInfo(sessionId, event, displayInfo);
            return;
        }
        callbackManager.sendEvent(sessionId, new Event(event));
    }

    public void notifyDisplayInfo(int sessionId, int event, DisplayInfo displayInfo) {
        callbackManager.sendDisplayEvent(sessionId, event, displayInfo);
    }

    /**
     * Synchronized with session(), so a release does not interleave with session creation.
     */
    public synchronized void release() {
        if (session != null) {
            session.destroy();
            // The looper stops after its queued messages run; the next session() call builds a new
            // thread.
            sessionThread.quitSafely();
            session = null;
        }
        // Listening is stopped only if it was started.
        if (discoverableInfo != null) {
            discoverableInfo = null;
            NearFieldManager.getInstance().stopListen(DISCOVERY_MODULE);
        }
        NearFieldManager.getInstance().unregisterCallback(nearFieldListener);
        // Kills the listener list, so listeners registered earlier get no further events.
        callbackManager.release();
    }

    private class NearFieldListener extends IEventListener2.EventListenerStub {
        @Override
        public boolean onEvent(com.huawei.connection.nearby.Event event) {
            // Restarts listening each time the service reports it is bound (4001) while the sink
            // is discoverable; other event types are ignored.
            if (event != null && event.getEventType() == NEAR_FIELD_BOUND && discoverableInfo != null) {
                startListening();
            }
            // Returns true whatever the event.
            return true;
        }
    }

    /**
     * This sink's own address on the route to the source (the session binds its media sockets to it).
     */
    private static String localAddressTowards(String remoteIp) throws IOException {
        // Connecting a UDP socket only selects a route and sends no packet; the port plays no part
        // in that choice.
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(InetAddress.getByName(remoteIp), 9);
            return probe.getLocalAddress().getHostAddress();
        }
    }

    /**
     * A source's messages over the near-field service, JSON texts: a connect request (deviceName,
     * deviceType, ip and port of its signaling, sessionKey) or the PIN it gives ({"pin": ...}).
     */
    private class DiscoveryCallback extends IDiscoveryCallback.DiscoveryCallbackStub {
        @Override
        public void onDataReceived(String networkId, int dataType, byte[] data, int dataLength, String peerDeviceData) {
            HiSightLog.info(TAG, "data from " + networkId + ", type " + dataType + ", " + dataLength + " bytes");
            try {
                // Decodes only the first dataLength bytes, as UTF-8.
                JSONObject message = new JSONObject(new String(data, 0, dataLength, StandardCharsets.UTF_8));
                // A message with a pin key is a PIN; any other message is treated as a connect
                // request.
                if (message.has("pin")) {
                    onPin(networkId, message.getString("pin"));
                    return;
                }
                // getString and getInt throw JSONException when ip, deviceName or port is missing,
                // and the message is then dropped. deviceType defaults to 4 and sessionKey to an
                // empty string.
                String ip = message.getString("ip");
                // The near-field network id becomes the device id, which later PIN messages must
                // match. An unresolvable ip makes localAddressTowards throw, and the request is
                // dropped.
                onConnectRequest(new ProjectionDevice(networkId, message.getString("deviceName"),
                        message.optInt("deviceType", 4), localAddressTowards(ip), ip, message.getInt("port"),
                        message.optString("sessionKey")));
            } catch (JSONException | IOException e) {
                HiSightLog.error(TAG, "bad message from " + networkId + ": " + e);
            }
        }

        @Override
        public void onDeviceLost(String deviceId) {
            HiSightLog.info(TAG, "device lost " + deviceId);
        }

        @Override
        public void onDevicesFound(List<com.huawei.connection.nearby.DeviceInfo> deviceInfoList) {
            HiSightLog.info(TAG, "devices found " + deviceInfoList);
        }

        @Override
        public void onDiscoveryStopped(String namespace) {
            HiSightLog.info(TAG, "discovery stopped " + namespace);
        }

        @Override
        public String queryCustomInfo(String key) {
            // No custom info is offered: every key gets an empty string.
            return "";
        }
    }
}
