/*
 * Keeps HTTP header fields in a map whose keys compare without regard to case, so "Content-Type"
 * and "content-type" name one field and a later set replaces the earlier value.
 */
package http;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class HeaderStore implements HeaderWriter {
    private byte[] body;

    /**
     * 忽略大小写的首部字段
     */
    private TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public boolean containsHeader(String name) {
        return headers.containsKey(name);
    }

    @Override
    public Iterator<String> headerNames() {
        // The iterator runs over a read-only view, so removing through it throws instead of
        // dropping a header.
        return Collections.unmodifiableSet(headers.keySet()).iterator();
    }

    /**
     * 根据http请求头部字段名称获取字段值
     */
    @Override
    public String getHeader(String name) {
        String value = headers.get(name);
        // An absent field reads as an empty string rather than null.
        return value == null ? "" : value;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

}
