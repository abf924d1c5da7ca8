/*
 * Bridges JS calls and JS events for two WebSocket paths. Per-socket calls (connect, send,
 * sendPing, isConnected, disconnect) go to a WebSocketHandler chosen by initHandler, either
 * running in EsWebSocketService or locally, and their callbacks return to JS as WebSocketEvents.
 * Bridge calls (start, stop, requestRebuild, getSnapshot) go to the WsBridge singleton, whose
 * output arrives over MessageBus in onMessage and leaves as ws_state, ws_message or ws_resync.
 * start registers with MessageBus and destroy unregisters.
 */
package dradelor.sdk.support.websocket;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import common.AppStateMonitor;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.PromiseHolder;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;
import dradelor.sdk.support.websocket.brigde.ExitMessageManager;
import dradelor.sdk.support.websocket.brigde.LocalWebSocketHandler;
import dradelor.sdk.support.websocket.brigde.ServiceWebSocketHandler;
import dradelor.sdk.support.websocket.brigde.WsBridge;
import dradelor.sdk.support.websocket.handle.BridgeMessage;
import dradelor.sdk.support.websocket.handle.MessageBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket module.
 *
 * Events sent to JS:
 *   ws_message      { seq, replay, payload }
 *   ws_state        { ...state fields, pluginReady }
 *   ws_resync       { droppedFrom, droppedTo }
 *   WebSocketEvents { id, type, data }
 */
public class WebSocketModule implements IEsModule, MessageBus.Listener {

    /**
     * Null until initHandler runs; connect, send, sendPing, isConnected and disconnect dereference
     * it, so initHandler must come first.
     */
    private WebSocketHandler handler;
    /**
     * Makes registration happen once however often start is called; destroy resets it so a later
     * start registers again.
     */
    private boolean registered = false;

    private void registerMessageBus() {
        if (registered) return;
        registered = true;
        MessageBus.get().register(this);
    }

    @Override
    public void init(Context context) {
        // Starts the service only in service mode; initHandler(true) comes after init (the module
        // is initialised when it is created), so it calls init again.
        if (handler instanceof ServiceWebSocketHandler) {
            Context app = context.getApplicationContext();
            Intent intent = new Intent(app, EsWebSocketService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a background app must use startForegroundService, and the service
                // then calls startForeground itself in onCreate.
                app.startForegroundService(intent);
            } else {
                app.startService(intent);
            }
        }
    }

    /**
     * true selects the service-backed handler and immediately calls init to launch
     * EsWebSocketService; false selects the local handler and starts no service. A second call
     * replaces the handler.
     */
    public void initHandler(boolean serviceMode) {
        if (serviceMode) {
            handler = new ServiceWebSocketHandler();
            init(Utils.getApp());
        } else {
            handler = new LocalWebSocketHandler();
        }
    }

    @Override
    public void destroy() {
        if (registered) {
            registered = false;
            MessageBus.get().unregister(this);
        }
    }

    // ================================
    // JS -> Native Methods
    // ================================

    public void start(EsMap map, EsPromise promise) {
        // Registration comes before the bridge starts, so from here on the bus messages the bridge
        // posts reach onMessage.
        registerMessageBus();
        String config = map != null ? map.getString("config") : null;
        // A null map starts the bridge with a null config and lastSeq 0.
        long lastSeq = map != null ? map.getLong("lastSeq") : 0;
        WsBridge.get().start(config, lastSeq, promise);
    }

    public void stop(EsMap map) {
        // A null map stops with an empty reason.
        String reason = map != null ? map.getString("reason") : "";
        WsBridge.get().stop(reason);
    }

    public void send(EsMap map) {
        // A null map is ignored; no error reaches JS.
        if (map != null) {
            handler.send(map.getInt("id"), map.getString("data"));
        }
    }

    public void sendPing(EsMap map) {
        if (map != null) {
            handler.sendPing(map.getInt("id"));
        }
    }

    public void isConnected(EsMap map, EsPromise promise) {
        if (map != null) {
            promise.resolve(handler.isConnected(map.getInt("id")));
        }
    }

    public void getExitMessage(EsPromise promise) {
        EsMap params = new EsMap();
        params.pushString("data", ExitMessageManager.getInstance().getMessage());
        // The message is resolved before clearing, so each stored exit message is handed out once.
        promise.resolve(params);
        ExitMessageManager.getInstance().clear();
    }

    public void requestRebuild(EsMap map) {
        String reason = map != null ? map.getString("reason") : "";
        WsBridge.get().requestRebuild(reason);
    }

    public void disconnect(EsMap map) {
        if (map != null) {
            handler.disconnect(map.getInt("id"));
        }
    }

    public void getSnapshot(EsPromise promise) {
        promise.resolve(WsBridge.get().getSnapshot());
    }

    // ================================
    // MessageBus -> JS Events
    // ================================

    @Override
    public void onMessage(BridgeMessage message) {
        // Only messages from the DRADELOR source are forwarded to JS.
        if (message.getSource() != BridgeMessage.Source.DRADELOR) return;
        BridgeMessage.MessageBean msg = message.getMessageBean();
        // WS_STATE passes only the message text, which may be null; WS_MESSAGE and WS_RESYNC pass
        // the whole bean, and any other kind is dropped.
        switch (message.getWhat()) {
            case WS_STATE:
                sendStateEvent(msg == null ? null : msg.getMessage());
                break;
            case WS_MESSAGE:
                sendMessageEvent(msg);
                break;
            case WS_RESYNC:
                sendResyncEvent(msg);
                break;
            default:
                break;
        }
    }

    private void sendMessageEvent(BridgeMessage.MessageBean msg) {
        if (msg == null) return;
        EsMap map = new EsMap();
        map.pushLong("seq", msg.getSeq());
        map.pushBoolean("replay", msg.isReplay());
        map.pushString("payload", msg.getMessage());
        EsProxy.get().sendNativeEventTraceable(this, "ws_message", map);
    }

    private void sendResyncEvent(BridgeMessage.MessageBean msg) {
        if (msg == null) return;
        EsMap map = new EsMap();
        map.pushLong("droppedFrom", msg.getDroppedFrom());
        map.pushLong("droppedTo", msg.getDroppedTo());
        EsProxy.get().sendNativeEventTraceable(this, "ws_resync", map);
    }

    private void sendStateEvent(String rawJson) {
        // Empty or malformed JSON still yields an event, holding only pluginReady; a valid object
        // adds its fields next to pluginReady.
        EsMap map = parseEvent(rawJson);
        map.pushBoolean("pluginReady", WsBridge.get().isPluginReady());
        EsProxy.get().sendNativeEventTraceable(this, "ws_state", map);
    }

    private EsMap parseEvent(String json) {
        EsMap map = new EsMap();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            map.pushJSONObject(new JSONObject(json));
        } catch (JSONException e) {
            Log.w("--==>", "WebSocketModule parse ws event error", e);
        }
        return map;
    }

    // ================================
    // Connection
    // ================================

    public void connect(final EsMap map, final EsPromise promise) {
        Log.i("--==>", "WebSocketModule -> connect() -> url is : " + map.toString());
        final String url = map.getString("url");
        // A missing url resolves the promise successfully with code -1 instead of rejecting, so JS
        // must check code.
        if (TextUtils.isEmpty(url)) {
            PromiseHolder.create(promise).put("code", -1).put("reason", "缺少 'url' 参数").sendSuccess();
            return;
        }
        // Each connect builds its own listener that captures this promise; onOpened or onConnect
        // resolve it with code 0 and the socket id, while connect errors and disconnects only emit
        // events and do not resolve it.
        handler.connect(url, new WebSocketListener() {
            @Override
            public void onOpened(int id) {
                // onOpened emits a connect event with null data, whereas onConnect sends its msg
                // as data.
                sendSocketEvent(id, "connect", null);
                PromiseHolder.create(promise).put("code", 0).put("id", id).sendSuccess();
            }

            @Override
            public void onConnect(int id, String msg) {
                Log.i("--==>", "WebSocketModule -> onConnect() -> 发送给VUE数据 is：  -> msg is : " + msg + "  -> socketId is : " + id);
                sendSocketEvent(id, "connect", msg);
                PromiseHolder.create(promise).put("code", 0).put("id", id).put("data", msg).sendSuccess();
            }

            @Override
            public void onConnectError(int id, String msg) {
                EsMap params = new EsMap();
                params.pushString("reason", msg);
                sendSocketEvent(id, "connect_error", params);
            }

            @Override
            public void onDisconnect(int id, int code, String reason) {
                EsMap params = new EsMap();
                params.pushInt("code", code);
                params.pushString("reason", reason);
                sendSocketEvent(id, "disconnect", params);
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onPong(int id) {
                // A pong reaches JS as an onMessage event whose data is the string pong, not as an
                // event type of its own.
                sendSocketEvent(id, "onMessage", "pong");
            }

            @Override
            public void onMessage(int id, String msg) {
                // 应用不在前台时先拉起应用，消息暂存待投递
                if (AppStateMonitor.get().isForeground() != null && !AppStateMonitor.get().isForeground()) {
                    restartApp(Utils.getApp());
                    // The deferred entry keeps this listener, the socket id and the text.
                    AppStateMonitor.get().addPendingTask(new DeferredMessage(this, id, msg));
                }else{
                    sendSocketEvent(id, "onMessage", msg);
                }

            }
        });
    }
    // 辅助方法：拉起应用
    private void restartApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // The launch intent is null when the package has no launcher activity, and then nothing is
        // started.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // NEW_TASK is required when starting an activity from a non-activity context such as
            // the application; CLEAR_TOP with SINGLE_TOP brings an existing instance to the front
            // instead of stacking a new one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(launchIntent);
        }
    }

    /**
     * Every per-socket event uses the single name WebSocketEvents with id, type and data, where
     * data may be null, a string or an EsMap.
     */
    private void sendSocketEvent(int id, String event, Object data) {
        EsMap map = new EsMap();
        map.pushInt("id", id);
        map.pushString("type", event);
        map.pushObject("data", data);
        L.logIF("发送数据到VUE sendSocketEvent is：" + map.toString());
        EsProxy.get().sendNativeEventTraceable(this, "WebSocketEvents", map);
    }
}
