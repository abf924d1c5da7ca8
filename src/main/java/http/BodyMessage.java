package http;

/**
 * 读取http请求主体
 */
public interface BodyMessage extends HttpMessage {

    /**
     * 获取请求主体的字符串
     */
    String getText();

}
