/*
 * Relays messages between this app and a separate plugin process over Android Messengers, with the
 * plugin binding to this service and sending to the binder returned from onBind. Each message from
 * the plugin records its replyTo Messenger as the channel back, and a death link clears that
 * channel when the plugin process dies. Plugin messages become native events or WsBridge
 * callbacks. Traffic the other way comes from SERVICE-source MessageBus messages, the app-close
 * and resume local broadcasts, and remote events from EsContext, and is sent only once the plugin
 * has sent at least one message carrying replyTo.
 */
package dradelor.sdk.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.support.IEsRemoteEventCallback;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.websocket.brigde.ExitMessageManager;
import dradelor.sdk.support.websocket.brigde.WsBridge;
import dradelor.sdk.support.websocket.handle.BridgeMessage;
import dradelor.sdk.support.websocket.handle.MessageBus;

import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IEsRemoteEventCallback lets EsContext push remote events here once onCreate
 * registers this instance.
 */
public class BridgeService extends Service implements IEsRemoteEventCallback {
    /**
     * The plugin sends to this Messenger, and its Handler runs on the looper of the thread that
     * constructs the service.
     */
    private final Messenger serviceMessenger = new Messenger(new PluginHandler());
    /**
     * Built once in the constructor so onDestroy can unregister the same listener instance that
     * onCreate registered.
     */
    private final MessageBus.Listener busListener;
    private BroadcastReceiver appCloseReceiver, appResumeReceiver;
    /**
     * Static so the static PluginHandler and death recipient can set and clear it; null means no
     * plugin channel yet, or the plugin died.
     */
    private static Messenger pluginMessenger;
    /**
     * Kept to tell whether a newly seen replyTo is a different binder, and to unlink the death
     * recipient from the old one.
     */
    private static IBinder pluginBinder;
    /**
     * A single static recipient, so the unlinkToDeath call in bindPluginMessenger matches the
     * earlier linkToDeath call.
     */
    private static final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // plugin process killed; drop the channel to the plugin
            L.logWF("BridgeService 插件进程已退出");
            pluginMessenger = null;
            pluginBinder = null;
            WsBridge.get().onPluginLost();
        }
    };

    public BridgeService() {
        busListener = message -> dispatchBridgeMessage(message);
    }

    /**
     * Commands are dropped rather than queued while no plugin channel exists. MSG_START carries
     * the config and the last sequence, MSG_STOP and MSG_REBUILD carry a reason, and any other
     * code sends an empty bundle.
     */
    private void sendToPlugin(int what, BridgeMessage.MessageBean messageBean) {
        // Reads the static field once, so the null check and the send use the same reference even
        // if the death callback clears the field in between.
        Messenger messenger = pluginMessenger;
        if (messenger == null) {
            L.logIF("BridgeService 丢弃传输层命令，插件未就绪: " + what);
            return;
        }
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        // For example, a START bean with message "{...}" and seq 42 yields a bundle with config
        // "{...}" and lastSeq 42.
        if (what == WsBridge.MSG_START) {
            data.putString("config", messageBean.getMessage());
            data.putLong("lastSeq", messageBean.getSeq());
        } else if (what == WsBridge.MSG_STOP || what == WsBridge.MSG_REBUILD) {
            data.putString("reason", messageBean.getMessage());
        }
        msg.setData(data);
        try {
            messenger.send(msg);
            // WsBridge is told the config went out only after send returns without throwing.
            if (what == WsBridge.MSG_START) {
                WsBridge.get().markConfigSent();
            }
        } catch (RemoteException e) {
            L.logIF("BridgeService 传输层命令发送失败: " + e);
            // A failed send is reported to WsBridge as a lost plugin, the same signal the death
            // recipient gives.
            WsBridge.get().onPluginLost();
        }
    }

    private void dispatchBridgeMessage(BridgeMessage message) {
        // Only messages from the SERVICE source go to the plugin. Other sources are ignored here,
        // and so is every command while no plugin channel exists.
        if (message.getSource() != BridgeMessage.Source.SERVICE) {
            return;
        }
        // The check is needed here too, because the status and TAG_BRIDGE cases send directly
        // instead of going through sendToPlugin.
        Messenger messenger = pluginMessenger;
        if (messenger == null) {
            L.logIF("BridgeService 丢弃传输层命令，插件未就绪: " + message.getWhat());
            return;
        }
        // The four WS_* cases map one to one onto WsBridge command codes. CONNECTED, DISCONNECT,
        // ISCONNECTED and MESSAGE all use one fixed code and differ only in their bundle.
        switch (message.getWhat()) {
            case WS_START:
                sendToPlugin(WsBridge.MSG_START, message.getMessageBean());
                break;
            case WS_STOP:
                sendToPlugin(WsBridge.MSG_STOP, message.getMessageBean());
                break;
            case WS_REBUILD:
                sendToPlugin(WsBridge.MSG_REBUILD, message.getMessageBean());
                break;
            case WS_SYNC:
                sendToPlugin(WsBridge.MSG_SYNC, message.getMessageBean());
                break;
            case CONNECTED:
                // CONNECTED, DISCONNECT and ISCONNECTED put "connect", "disconnect" or
                // "isConnected" in the "state" key, so the plugin can tell them apart under the
                // shared code.
                Message messageConnect = Message.obtain(null, 501);
                Bundle dataConnect = new Bundle();
                dataConnect.putString("state", "connect");
                dataConnect.putString("message", message.getMessageBean().getMessage());
                messageConnect.setData(dataConnect);
                try {
                    messenger.send(messageConnect);
                } catch (RemoteException e) {
                    L.logIF("CONNECTED is error is : " + e);
                }
                break;
            case DISCONNECT:
                Message messageDisConnect = Message.obtain(null, 501);
                Bundle dataDisConnect = new Bundle();
                dataDisConnect.putString("state", "disconnect");
                dataDisConnect.putString("message", message.getMessageBean().getMessage());
                messageDisConnect.setData(dataDisConnect);
                try {
                    messenger.send(messageDisConnect);
                } catch (RemoteException e) {
                    L.logIF("DISCONNECT is error is : " + e);
                }
                break;
            case ISCONNECTED:
                Message messageIsConnect = Message.obtain(null, 501);
                Bundle dataIsConnect = new Bundle();
                dataIsConnect.putString("state", "isConnected");
                dataIsConnect.putString("message", message.getMessageBean().getMessage());
                messageIsConnect.setData(dataIsConnect);
                try {
                    messenger.send(messageIsConnect);
                } catch (RemoteException e) {
                    L.logIF("ISCONNECTED is error is : " + e);
                }
                break;
            case MESSAGE:
                Message messageReceive = Message.obtain(null, 501);
                Bundle dataReceive = new Bundle();
                dataReceive.putString("status", "message");
                dataReceive.putString("message", message.getMessageBean().getMessage());
                messageReceive.setData(dataReceive);
                try {
                    messenger.send(messageReceive);
                } catch (RemoteException e) {
                    L.logIF("MESSAGE is error is : " + e);
                }
                break;
            case TAG_BRIDGE:
                L.logIF("BridgeService 监听来自 LocalWebSocketHandler 的消息: " + message.getMessageBean().getMessage());
                // The bridge text is relayed under its own code, with only a "message" entry in
                // the bundle.
                Message messageReply = Message.obtain(null, 901);
                Bundle dataReply = new Bundle();
                dataReply.putString("message", message.getMessageBean().getMessage());
                messageReply.setData(dataReply);
                try {
                    messenger.send(messageReply);
                } catch (RemoteException e) {
                    L.logIF("replyMsg is error is : " + e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static, so it touches only static state and holds no reference to the service instance.
     */
    private static final class PluginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every incoming message refreshes the channel from replyTo before the code is
            // handled. A message without replyTo keeps the previous channel.
            bindPluginMessenger(msg.replyTo);
            switch (msg.what) {
                case 200:
                    String dlnaMessage = msg.getData().getString("params");
                    L.logIF("BridgeService 收到 200 DLNA数据: " + dlnaMessage);
                    EsProxy.get().sendNativeEventAll("ACTION_DLNA", dlnaMessage);
                    // Only code 200 data can change the stored exit message. Code 300 data is just
                    // forwarded as a status event.
                    updateExitMessageIfNeed(dlnaMessage);
                    break;
                case 300:
                    String dlnaState = msg.getData().getString("params");
                    L.logIF("BridgeService 收到 300 DLNA数据: " + dlnaState);
                    EsProxy.get().sendNativeEventAll("ACTION_DLNA_STATUS", dlnaState);
                    break;
                case WsBridge.MSG_SNAPSHOT:
                    WsBridge.get().onPluginSnapshot(msg.getData().getString("snapshot"));
                    break;
                case WsBridge.MSG_STATE:
                    WsBridge.get().onPluginState(msg.getData().getString("snapshot"));
                    break;
                case WsBridge.MSG_MESSAGE:
                    // Bundle getters fall back to defaults when a key is missing: 0 for seq, false
                    // for replay, null for payload.
                    WsBridge.get().onPluginMessage(msg.getData().getLong("seq"),
                            msg.getData().getString("payload"),
                            msg.getData().getBoolean("replay", false));
                    break;
                case WsBridge.MSG_RESYNC:
                    WsBridge.get().onPluginResync(msg.getData().getLong("droppedFrom"),
                            msg.getData().getLong("droppedTo"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only rewrites a stored showAuth exit message when a new showAuth message brings a different
     * nonzero-replacing id. For example, old {"actionType":"showAuth","id":3,"x":1} and new
     * {"actionType":"showAuth","id":7,"ip":"h","type":2} store
     * {"actionType":"showAuth","id":7,"x":1,"ip":"h","type":2}.
     */
    private static void updateExitMessageIfNeed(String newMessage) {
        String oldMessage = ExitMessageManager.getInstance().getMessage();
        // With no stored message or no new data there is nothing to merge. Null and "" both count
        // as empty.
        if (TextUtils.isEmpty(oldMessage) || TextUtils.isEmpty(newMessage)) {
            return;
        }

        L.logI("BridgeService updateExitMessageIfNeed " + oldMessage + "\n" + "params" + newMessage);

        try {
            JSONObject oldObj = new JSONObject(oldMessage);
            JSONObject newObj = new JSONObject(newMessage);

            String oldAction = oldObj.optString("actionType");
            String newAction = newObj.optString("actionType");

            // Both messages must be showAuth; any other action on either side leaves the stored
            // message untouched.
            if (!TextUtils.equals("showAuth", oldAction) || !TextUtils.equals("showAuth", newAction)) {
                return;
            }

            int oldId = oldObj.optInt("id");
            int newId = newObj.optInt("id");
            String authIp = newObj.optString("ip");
            int authType = newObj.optInt("type");

            // optInt returns 0 when "id" is missing or not numeric, so an old message without an
            // id is never rewritten. Equal ids mean there is nothing to change.
            if (oldId == 0 || oldId == newId) {
                return;
            }

            // Only id, ip and type are taken from the new message; every other field of the old
            // message is kept. A missing ip becomes "" and a missing type becomes 0.
            oldObj.put("id", newId);
            oldObj.put("ip", authIp);
            oldObj.put("type", authType);
            L.logW("BridgeService updateExitMessage oldId " + oldId + " newId " + newId + " authIp " + authIp + " authType " + authType);
            ExitMessageManager.getInstance().setMessage(oldObj.toString());
        } catch (JSONException e) {
            // Malformed JSON in either message leaves the stored exit message as it was.
            L.logE("BridgeService updateExitMessage" + e);
        }
    }

    /**
     * Called for every plugin message. It re-links the death recipient only when the binder behind
     * replyTo changes.
     */
    private static void bindPluginMessenger(Messenger messenger) {
        if (messenger == null) return;
        // The Messenger is replaced even when it wraps the same binder, so the latest replyTo is
        // always the one used.
        pluginMessenger = messenger;
        IBinder binder = messenger.getBinder();
        // Same binder as before means the death link is already in place, and linking again would
        // register the recipient twice.
        if (binder == pluginBinder) return;
        if (pluginBinder != null) {
            try {
                // unlinkToDeath throws NoSuchElementException when the recipient is not linked to
                // that binder. The failure is only logged, and the new binder is still linked.
                pluginBinder.unlinkToDeath(deathRecipient, 0);
            } catch (NoSuchElementException ignored) {
                L.logWF("BridgeService 解绑插件存活监听失败");
            }
        }
        pluginBinder = binder;
        try {
            // linkToDeath throws RemoteException when the binder is already dead. The catch then
            // treats this exactly like binderDied.
            pluginBinder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            // plugin died before bind finished
            L.logWF("BridgeService 插件进程已不可达");
            pluginMessenger = null;
            pluginBinder = null;
            WsBridge.get().onPluginLost();
        }
    }

    /**
     * Compares the app channel with a fixed value, ignoring case and surrounding spaces. A null or
     * empty channel, or any Throwable from EsContext, yields false, so the close receiver cannot
     * fail here.
     */
    private static boolean isKonkaPureChannel() {
        try {
            String channel = EsContext.get().getAppChannel();
            if (TextUtils.isEmpty(channel)) {
                return false;
            }
            return "konkapure".equalsIgnoreCase(channel.trim());
        } catch (Throwable e) {
            L.logIF("isKonkaPureChannel error: " + e);
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The "data" extra of the bind intent becomes the exit message. A missing extra stores
        // null, which updateExitMessageIfNeed treats as nothing to merge.
        if (intent != null) {
            String message = intent.getStringExtra("data");
            L.logIF("BridgeService 启动时收到 data: " + message);
            ExitMessageManager.getInstance()
                    .setMessage(message);
        }
        // The plugin gets the binder of serviceMessenger, so its messages reach PluginHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.logIF("BridgeService onCreate");
        // 监听EsApp 关闭的消息
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(appCloseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        L.logIF("收到关闭EsApp广播 is : " + intent.getStringExtra("pkg"));
                        String replyMsg;
                        Messenger messenger = pluginMessenger;
                        if (messenger != null) {
                            // Pages are finished only while a plugin channel exists. Without one
                            // the close broadcast is just logged.
                            EsViewManager.get().finish(intent.getStringExtra("pkg"));

                            // konkapure 渠道：非首页应用关闭时一并结束所有页面
                            if (isKonkaPureChannel() && !intent.getBooleanExtra("isHomePage", false)) {
                                L.logIF("konkapure app closed, finish all pages");
                                EsViewManager.get().finishAllApp();
                            }

                            // The plugin is told which package exited, in a bundle with reply
                            // "esAppExit" and the package name.
                            Message message = Message.obtain(null, 101);
                            Bundle data = new Bundle();
                            data.putString("reply", "esAppExit");
                            data.putString("pkg", intent.getStringExtra("pkg"));
                            message.setData(data);
                            try {
                                messenger.send(message);
                            } catch (RemoteException e) {
                                replyMsg = "replyMsg is error" + e;
                                L.logIF(replyMsg);
                            }
                            return;
                        } else {
                            replyMsg = "replyMsg is null";
                        }
                        L.logIF(replyMsg);
                    }
                }, new IntentFilter("dradelor.sdk.ACTION_APP_CLOSE"));

        // 监听进程重启事件
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(appResumeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        L.logIF("收到进程重启广播");
                        String replyMsg;
                        Messenger messenger = pluginMessenger;
                        if (messenger != null) {
                            // A resume is passed on as reply "esAppOpen" with no other data.
                            Message message = Message.obtain(null, 301);
                            Bundle data = new Bundle();
                            data.putString("reply", "esAppOpen");
                            message.setData(data);
                            try {
                                messenger.send(message);
                            } catch (RemoteException e) {
                                replyMsg = "replyMsg is error" + e;
                                L.logIF(replyMsg);
                            }
                            return;
                        } else {
                            replyMsg = "replyMsg is null";
                        }
                        L.logIF(replyMsg);
                    }
                }, new IntentFilter("ACTION_APP_RESUME"));

        // From here on, SERVICE-source bus messages reach dispatchBridgeMessage until onDestroy
        // unregisters the listener.
        MessageBus.get()
                .register(busListener);
        // Routes EsContext remote events to onReceiveEvent. onDestroy resets it to null.
        EsContext.get().setRemoteEventCallback(this);
    }

    @Override
    public void onDestroy() {
        // Without unregistering, the bus and the broadcasts would keep calling into this
        // destroyed instance.
        MessageBus.get()
                .unregister(busListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appCloseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appResumeReceiver);
        EsContext.get().setRemoteEventCallback(null);
        super.onDestroy();
    }

    @Override
    public void onReceiveEvent(String eventName, String params) {
        L.logIF("onReceiveEvent 收到事件: " + eventName + ", " + params);
        String replyMsg;
        Messenger messenger = pluginMessenger;
        if (messenger != null) {
            Message message = Message.obtain(null, 201);
            Bundle data = new Bundle();
            data.putString("eventName", eventName);
            data.putString("eventData", params);
            message.setData(data);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                replyMsg = "replyMsg is error is : " + e;
                L.logIF(replyMsg);
            }
            return;
        } else {
            replyMsg = "replyMsg is null";
        }
        L.logIF(replyMsg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.logIF("BridgeService onStartCommand");

        // 非多进程模式下用 data 覆盖退出消息
        if (intent != null && !InitConfig.getDefault().isMultiprocess()) {
            String data = intent.getStringExtra("data");
            L.logIF("BridgeService onStartCommand 收到 data: " + data);
            ExitMessageManager.getInstance().setMessage(data);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start intent arrives.
        return Service.START_NOT_STICKY;
    }
}
