package http;

/**
 * 可变更的http 请求
 */
public interface MutableBodyMessage extends HeaderWriter, BodyMessage {

    /**
     * 设置状态码
     */
    void setStatus(short status);

    /**
     * 设置请求主体的字符串
     */
    void setText(String value);

}
