package dradelor.sdk.support.websocket.handle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process bus between the WebSocket module, its handlers, WsBridge and BridgeService. A
 * posted message goes to every registered listener at once, on the posting thread; a listener
 * registered twice is called twice.
 */
public final class MessageBus {

    public interface Listener {
        void onMessage(BridgeMessage message);
    }

    private static final MessageBus INSTANCE = new MessageBus();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private MessageBus() {
    }

    public static MessageBus get() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void post(BridgeMessage message) {
        for (Listener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
