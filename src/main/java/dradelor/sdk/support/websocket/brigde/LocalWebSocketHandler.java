/*
 * Adapts WebSocketHandler calls into BridgeMessage posts on the shared MessageBus, and turns
 * incoming bus messages back into listener callbacks. The constructor registers onBridgeMessage,
 * and connect stores the listener that later CONNECTED, MESSAGE and DISCONNECT events are routed
 * to. Outgoing requests reuse one MessageBean: each call clears it, fills in the socket id or
 * text, and hands it to sendToService, which tags it with the SERVICE source.
 */
package dradelor.sdk.support.websocket.brigde;

import android.util.Log;

import dradelor.sdk.support.websocket.WebSocketListener;
import dradelor.sdk.support.websocket.WebSocketHandler;
import dradelor.sdk.support.websocket.handle.BridgeMessage;
import dradelor.sdk.support.websocket.handle.MessageBus;

/**
 * Carries WebSocketHandler calls over MessageBus: requests go out as SERVICE messages, and only
 * DRADELOR messages are passed on to the listener.
 */
public class LocalWebSocketHandler implements WebSocketHandler {

    private static final String TAG = "--==>";

    /**
     * Only connect sets this, so bus events that arrive before the first connect reach no
     * listener, and a later connect replaces the earlier listener.
     */
    private WebSocketListener mListener;
    /**
     * One bean is shared by every outgoing request; connect, disconnect and send each call clean
     * on it first so that a socket id or message from the previous request is not carried along.
     */
    BridgeMessage.MessageBean mMessageBean;

    public LocalWebSocketHandler() {
        mMessageBean = new BridgeMessage.MessageBean();
        Log.i(TAG, "初始化 LocalWebSocketHandler");
        // Each instance registers its own method reference, so every handler that is constructed
        // gets its own bus subscription.
        MessageBus.get().register(this::onBridgeMessage);
    }

    private void onBridgeMessage(BridgeMessage message) {
        // 只处理来自 DRADELOR 的消息
        if (message.getSource() == BridgeMessage.Source.DRADELOR) {
            Log.d(TAG, "收到来自 DRADELOR 的消息: " + message.toString());
            switch (message.getWhat()) {
                case CONNECTED:
                    Log.i(TAG, "连接成功");
                    if (mListener != null) {
                        mListener.onConnect(message.getMessageBean().getSocketId(), message.getMessageBean().getMessage());
                    }
                    break;
                case MESSAGE:
                    Log.i(TAG, "收到来自 DRADELOR 的消息: " + message.getMessageBean());
                    if (mListener != null) {
                        mListener.onMessage(message.getMessageBean().getSocketId(), message.getMessageBean().getMessage());
                    }
                    break;
                case DISCONNECT:
                    Log.i(TAG, "断开连接");
                    if (mListener != null) {
                        // The close code handed to the listener is the fixed value 1000, not one
                        // read from the message.
                        mListener.onDisconnect(message.getMessageBean().getSocketId(), 1000, message.getMessageBean().getMessage());
                    }
                    break;
            }

        }
    }

    @Override
    public void connect(String url, WebSocketListener listener) {
        mListener = listener;
        mMessageBean.clean();
        // For connect, the url travels in the message field and no socket id is set.
        mMessageBean.setMessage(url);
        mMessageBean.setWhat(BridgeMessage.What.CONNECTED);
        sendToService(BridgeMessage.What.CONNECTED, mMessageBean);
    }

    @Override
    public void disconnect(int socketId) {
        mMessageBean.clean();
        mMessageBean.setSocketId(socketId);
        sendToService(BridgeMessage.What.DISCONNECT, mMessageBean);
    }

    @Override
    public boolean isConnected(int socketId) {
        return true;
    }

    @Override
    public void send(int socketId, String message) {
        mMessageBean.clean();
        mMessageBean.setSocketId(socketId);
        mMessageBean.setMessage(message);
        sendToService(BridgeMessage.What.MESSAGE, mMessageBean);
    }

    @Override
    public void sendPing(int socketId) {

    }


    public void sendToService(BridgeMessage.What what, BridgeMessage.MessageBean bean) {
        Log.d(TAG, "发送消息到 Service: " + bean.toString());
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.SERVICE, what, bean));
    }
}
