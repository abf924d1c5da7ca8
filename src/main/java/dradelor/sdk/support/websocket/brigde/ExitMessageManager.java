package dradelor.sdk.support.websocket.brigde;

/**
 * Holds the exit message the cast plugin hands over when it binds or starts BridgeService (a JSON
 * text with actionType, id, ip and type), until JS takes it with getExitMessage.
 */
public final class ExitMessageManager {

    private static final ExitMessageManager INSTANCE = new ExitMessageManager();

    private volatile String message;

    private ExitMessageManager() {
    }

    public static ExitMessageManager getInstance() {
        return INSTANCE;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void clear() {
        message = null;
    }
}
