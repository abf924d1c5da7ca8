/*
 * Read-only view of an HTTP message: header lookup by name, iteration over header names, and the
 * raw body bytes.
 */
package http;

import java.util.Iterator;

public interface HttpMessage {

    /**
     * 是否包含某HTTP头部字段
     *
     * @param name 头部的字段名
     */
    boolean containsHeader(String name);

    /**
     * 获取http请求头部字段名的迭代器
     */
    Iterator<String> headerNames();

    /**
     * 根据http请求头部字段名称获取字段值
     */
    String getHeader(String name);

    byte[] getBody();
}
