package event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's bus for MessageEvents within a process. Subscribers register with EventBus.
 */
public class MessageBus {

    private static final MessageBus INSTANCE = new MessageBus();

    private MessageBus() {
    }

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(MessageEvent event) {
        EventBus.getDefault().post(event);
    }
}
