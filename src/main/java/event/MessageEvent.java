package event;

/**
 * A message posted on MessageBus, told apart by its code.
 */
public class MessageEvent {

    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
