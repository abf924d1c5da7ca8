package http;

/**
 * 可修改请求头部
 */

public interface HeaderWriter extends HttpMessage {

    /**
     * 添加请求头部
     * @param name 头部字段名
     * @param value 头部字段值
     */
    void setHeader(String name, String value);

}
