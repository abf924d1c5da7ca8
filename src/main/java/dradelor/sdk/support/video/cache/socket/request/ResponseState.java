package dradelor.sdk.support.video.cache.socket.request;

/**
 * The status of a response of the local proxy: its HTTP code and reason phrase.
 */
public enum ResponseState implements Describable {

    OK(200, "OK"),
    NOT_FOUND(404, "Not Found");

    private final int code;
    private final String description;

    ResponseState(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
