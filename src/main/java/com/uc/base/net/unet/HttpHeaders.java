package com.uc.base.net.unet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of HTTP header fields. Names compare ignoring case; a name may occur more than
 * once. A field can carry its raw bytes beside the decoded value.
 */
public class HttpHeaders {

    /**
     * Shared empty, unmodifiable instance.
     */
    public static final HttpHeaders EMPTY = new HttpHeaders(Collections.<Header>emptyList());

    public interface HeaderVisitor {
        void header(String key, String value);
    }

    private static final class Header {
        final String name;
        final String value;
        final byte[] raw;

        Header(String name, String value, byte[] raw) {
            this.name = name;
            this.value = value;
            this.raw = raw;
        }
    }

    private final List<Header> headers;

    public HttpHeaders() {
        this(new ArrayList<Header>());
    }

    private HttpHeaders(List<Header> headers) {
        this.headers = headers;
    }

    /**
     * With replace set, every field of that name is removed first.
     */
    public synchronized HttpHeaders add(String name, String value, boolean replace) {
        return addOrReplace(name, value, null, replace);
    }

    public synchronized HttpHeaders addOrReplace(String name, String value, byte[] raw, boolean replace) {
        if (name == null) {
            return this;
        }
        if (replace) {
            remove(name);
        }
        headers.add(new Header(name, value == null ? "" : value, raw));
        return this;
    }

    public synchronized void remove(String name) {
        Iterator<Header> it = headers.iterator();
        while (it.hasNext()) {
            if (it.next().name.equalsIgnoreCase(name)) {
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        headers.clear();
    }

    /**
     * The value of the first field with that name, or null.
     */
    public synchronized String find(String name) {
        for (Header header : headers) {
            if (header.name.equalsIgnoreCase(name)) {
                return header.value;
            }
        }
        return null;
    }

    /**
     * Visits a copy, so the visitor may change these headers.
     */
    public void forEach(HeaderVisitor visitor) {
        List<Header> copy;
        synchronized (this) {
            copy = new ArrayList<>(headers);
        }
        for (Header header : copy) {
            visitor.header(header.name, header.value);
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Header header : headers) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(header.name).append(": ").append(header.value);
        }
        return sb.append('}').toString();
    }
}
