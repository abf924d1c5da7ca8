/*
 * Adds a short status code and a text body to the case-insensitive header store; both are plain
 * fields set and read without checks.
 */
package http;

public class StatusMessage extends HeaderStore implements MutableBodyMessage {
    /**
     * 状态码
     */
    private short status;

    private String text;

    @Override
    public void setStatus(short status) {
        this.status = status;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String value) {
        this.text = value;
    }
}
