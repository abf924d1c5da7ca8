/*
 * Keeps the main-process copy of the plugin's WebSocket snapshot and relays commands and events
 * over MessageBus. The plugin callbacks onPluginSnapshot and onPluginState refresh the cached
 * json, mark the plugin ready and publish the payload. The first transition to ready also posts a
 * sync, and any wanted start config not yet confirmed by markConfigSent is posted again.
 * onPluginLost hops to the main thread, replaces the cache with an unavailable snapshot and clears
 * readiness. start records the wanted config and sequence so they can be re-sent after the plugin
 * returns.
 */
package dradelor.sdk.support.websocket.brigde;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.websocket.handle.BridgeMessage;
import dradelor.sdk.support.websocket.handle.MessageBus;

import org.json.JSONException;
import org.json.JSONObject;

/// 主进程侧 WebSocket 状态的缓存与命令转发。
///
/// 单例模式——通过 [#get()] 访问。
///
/// 消息协议：
/// - 命令类（`start` / `stop` / `rebuild` / `sync`）通过 `MessageBus` 以 `Source.SERVICE` 的 `BridgeMessage` 发出。
/// - 事件类（`snapshot` / `state` / `message` / `resync`）以 `Source.DRADELOR` 的 `BridgeMessage` 发出，
///   snapshot / state 的 json 同时进缓存。
/// - 缓存可能是上一个插件会话遗留的，调用侧凭 `pluginReady` 自行判断。
public final class WsBridge {

    public static final int PROTOCOL_VERSION = 1;

    public static final int MSG_SNAPSHOT = 502;
    public static final int MSG_STATE = 503;
    public static final int MSG_MESSAGE = 504;
    public static final int MSG_RESYNC = 505;
    public static final int MSG_START = 510;
    public static final int MSG_STOP = 511;
    public static final int MSG_REBUILD = 512;
    public static final int MSG_SYNC = 513;

    private static final String TAG = "--==>";

    private static final WsBridge INSTANCE = new WsBridge();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays empty until the plugin sends a non-empty snapshot or state; it is volatile so that
     * readers on other threads see the latest value without locking.
     */
    private volatile String snapshotJson = "";
    private volatile boolean pluginReady = false;

    /// 业务侧最后一次请求的配置；未下发时在插件 ready 后由 postStart 下发。
    private String wantedConfigJson = "";
    private long wantedLastSeq = 0L;
    /**
     * Only markConfigSent sets this to true; start and handlePluginLost set it back to false,
     * which re-arms the resend in markPluginReady.
     */
    private boolean configSent = false;

    private WsBridge() {
    }

    /// 从缓存 snapshot json 读取 state，作为 unavailable 兜底的 `from` 记录。
    private String cachedState() {
        // Falls back to idle for an empty cache, unparseable json, or json without a state key;
        // for {"state":"open"} it returns open.
        if (TextUtils.isEmpty(snapshotJson)) return "idle";
        try {
            return new JSONObject(snapshotJson).optString("state", "idle");
        } catch (JSONException e) {
            return "idle";
        }
    }

    public static WsBridge get() {
        return INSTANCE;
    }

    private void handlePluginLost() {
        // Returns early when the plugin is already not ready, so repeated loss notifications
        // publish the fallback only once per ready period.
        if (!pluginReady) return;
        // This is read before snapshotJson is overwritten below; afterwards the cache would report
        // unavailable, and the from field would lose the real previous state.
        String from = cachedState();
        pluginReady = false;
        // Cleared so that the next markPluginReady posts the wanted start config again to the new
        // plugin session.
        configSent = false;
        snapshotJson = unavailableJson(from);
        // 推送一次兜底 snapshot 通知订阅方
        postEvent(BridgeMessage.What.WS_STATE, snapshotJson);
        Log.w(TAG, "plugin lost, last state " + from);
    }

    private void markPluginReady() {
        if (!pluginReady) {
            pluginReady = true;
            // 插件首次就绪，请求一次同步
            postSync();
        }
        // This runs on every snapshot or state callback, not only the first, so the start is
        // repeated until markConfigSent is called.
        if (!configSent && !TextUtils.isEmpty(wantedConfigJson)) {
            postStart();
        }
    }

    /// 通过 MessageBus 以 DRADELOR 来源发布事件消息。
    private void postEvent(BridgeMessage.What what, String payload) {
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        bean.setMessage(payload);
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.DRADELOR, what, bean));
    }

    /// 通过 MessageBus 下发 start（BridgeMessage.What.WS_START）。
    private void postStart() {
        // Skips the post when no config is wanted, for example after start was called with null or
        // an empty string.
        if (TextUtils.isEmpty(wantedConfigJson)) return;
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        bean.setMessage(wantedConfigJson);
        // The last sequence recorded by start is sent along with the config.
        bean.setSeq(wantedLastSeq);
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.SERVICE, BridgeMessage.What.WS_START, bean));
    }

    /// 通过 MessageBus 下发 sync。
    private void postSync() {
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.SERVICE, BridgeMessage.What.WS_SYNC, bean));
    }

    /// 基础字段，未收到 snapshot 时读者拿到的默认值。
    private void pushDefaults(EsMap snap) {
        snap.pushInt("protocolVersion", PROTOCOL_VERSION);
        snap.pushString("state", "idle");
        snap.pushString("reason", "");
        snap.pushInt("socketId", 0);
        snap.pushLong("sinceMs", 0L);
        snap.pushLong("lastPongAt", 0L);
        snap.pushLong("lastMessageAt", 0L);
        snap.pushLong("lastSeq", 0L);
        snap.pushInt("queued", 0);
        snap.pushInt("reconnectCount", 0);
        snap.pushLong("nextRetryInMs", 0L);
        snap.pushBoolean("degraded", false);
        snap.pushInt("closeCode", 0);
        snap.pushString("closeReason", "");
    }


    /// 兜底 snapshot。在缓存基础上返回 `state = unavailable, reason = plugin_lost` + `from` 记录丢失前状态。
    private String unavailableJson(String from) {
        org.json.JSONObject json;
        try {
            // Starting from the cached json keeps fields not overwritten below, such as
            // lastMessageAt and lastSeq, at their last known values; an empty or unparseable cache
            // starts from an empty object.
            json = TextUtils.isEmpty(snapshotJson) ? new org.json.JSONObject() : new org.json.JSONObject(snapshotJson);
        } catch (org.json.JSONException e) {
            json = new org.json.JSONObject();
        }
        // 移除 attach / replayFrom 字段
        json.remove("attach");
        json.remove("replayFrom");
        try {
            json.put("protocolVersion", PROTOCOL_VERSION);
            json.put("pluginReady", false);
            json.put("state", "unavailable");
            json.put("reason", "plugin_lost");
            json.put("from", from);
            json.put("socketId", 0);
            // sinceMs becomes the moment of loss rather than a value reported by the plugin.
            json.put("sinceMs", System.currentTimeMillis());
            json.put("lastPongAt", 0);
            json.put("queued", 0);
            json.put("reconnectCount", 0);
            json.put("nextRetryInMs", 0);
            json.put("degraded", false);
            json.put("closeCode", 0);
            json.put("closeReason", "");
            json.put("tvCode", "");
        } catch (org.json.JSONException ignored) {
        }
        return json.toString();
    }

    /// @说明 返回缓存快照。从未收到 snapshot 时返回默认值（state=idle）。
    public EsMap getSnapshot() {
        EsMap snap = new EsMap();
        pushDefaults(snap);
        // Copied to a local once so that the emptiness check and the parse see the same string,
        // even if a plugin callback replaces the field in the meantime.
        String json = snapshotJson;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Cached fields are pushed after the defaults; on a parse failure the map keeps
                // only the defaults plus pluginReady.
                snap.pushJSONObject(new JSONObject(json));
            } catch (JSONException e) {
                Log.w(TAG, "WsBridge getSnapshot parse error", e);
            }
        }
        // 显式写 pluginReady，业务端据此区分"缓存是最新的"和"可能是前一个插件会话遗留"
        snap.pushBoolean("pluginReady", pluginReady);
        return snap;
    }

    /// @说明 插件侧是否就绪。
    public boolean isPluginReady() {
        return pluginReady;
    }

    /// @说明 标记配置已下发，避免重复下发。
    public void markConfigSent() {
        this.configSent = true;
    }

    /// @说明 插件断开时调用，切回主线程处理：清除就绪状态、缓存兜底快照并通知订阅方。
    public void onPluginLost() {
        // Callable from any thread, but the state change runs later on the main looper, so
        // isPluginReady may still return true right after this call.
        mainHandler.post(this::handlePluginLost);
    }

    /// @说明 转发插件侧文字消息。
    public void onPluginMessage(long seq, String message, boolean replay) {
        // Text messages only pass through; they change neither the cache nor readiness.
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        bean.setSeq(seq);
        bean.setMessage(message);
        bean.setReplay(replay);
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.DRADELOR, BridgeMessage.What.WS_MESSAGE, bean));
    }

    /// @说明 插件侧触发重同步通知。
    public void onPluginResync(long droppedFrom, long droppedTo) {
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        bean.setDroppedFrom(droppedFrom);
        bean.setDroppedTo(droppedTo);
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.DRADELOR, BridgeMessage.What.WS_RESYNC, bean));
    }

    /// @说明 插件侧 snapshot 更新。非空时刷新缓存。
    public void onPluginSnapshot(String json) {
        // An empty payload leaves the previous cache in place, but the plugin is still marked
        // ready and the empty payload is still published.
        if (!TextUtils.isEmpty(json)) snapshotJson = json;
        // The cache is updated first, so getSnapshot already returns the new json when the sync,
        // start or event is posted.
        markPluginReady();
        postEvent(BridgeMessage.What.WS_SNAPSHOT, json);
    }

    /// @说明 插件侧状态切换。payload 同 snapshot，非空时刷新缓存。
    public void onPluginState(String json) {
        if (!TextUtils.isEmpty(json)) snapshotJson = json;
        markPluginReady();
        postEvent(BridgeMessage.What.WS_STATE, json);
    }

    /// @说明 请求重建，通过 MessageBus 下发。
    public void requestRebuild(String configJson) {
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        // The rebuild config is not stored as the wanted config, so a later resend after readiness
        // still uses the config passed to start.
        bean.setMessage(configJson == null ? "" : configJson);
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.SERVICE, BridgeMessage.What.WS_REBUILD, bean));
    }

    /// @说明 注册期望配置并通过 MessageBus 下发；configSent 重置为 false，
    ///      未标记下发前，插件 ready 时会再次下发。
    public void start(String configJson, long lastSeq, EsPromise promise) {
        // A null or empty config still replaces the previous wanted one, which stops any pending
        // resend; start(null, 5, p) resolves with accepted=false and rejectReason config_empty,
        // and posts nothing.
        this.wantedConfigJson = configJson == null ? "" : configJson;
        this.wantedLastSeq = lastSeq;
        this.configSent = false;
        if (promise != null) {
            EsMap ack = new EsMap();
            ack.pushInt("protocolVersion", PROTOCOL_VERSION);
            // 只表达配置是否为空
            boolean valid = !TextUtils.isEmpty(this.wantedConfigJson);
            ack.pushBoolean("accepted", valid);
            if (!valid) ack.pushString("rejectReason", "config_empty");
            // The promise is resolved before the start is posted, whether or not the plugin is
            // ready.
            promise.resolve(ack);
        }
        // 下发不区分 pluginReady
        postStart();
    }

    /// @说明 请求停止插件侧连接，通过 MessageBus 下发。
    public void stop(String sessionId) {
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        // The wanted config is left in place, so if configSent is still false, the next snapshot
        // or state callback posts start again.
        bean.setMessage(sessionId == null ? "" : sessionId);
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.SERVICE, BridgeMessage.What.WS_STOP, bean));
    }

}
