package com.uc.base.net.unet;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing and transfer figures of one request, keyed by short names ("qt", "ct", "tt", "rbc" ...).
 * Values may be null.
 */
public class HttpMetrics {
    private final Map<String, String> values = new HashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
