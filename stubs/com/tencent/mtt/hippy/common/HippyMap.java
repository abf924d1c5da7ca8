// Stand-in for the Hippy JS engine: a JS object value (string keys, insertion order).
package com.tencent.mtt.hippy.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HippyMap {

    private final Map<String, Object> mDatas = new LinkedHashMap<>();

    public boolean containsKey(String key) {
        return mDatas.containsKey(key);
    }

    public Set<String> keySet() {
        return mDatas.keySet();
    }

    public Object get(String key) {
        return mDatas.get(key);
    }

    public boolean getBoolean(String key) {
        Object value = mDatas.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getInt(String key) {
        Object value = mDatas.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = mDatas.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public void pushString(String key, String value) {
        mDatas.put(key, value);
    }

    public void pushInt(String key, int value) {
        mDatas.put(key, value);
    }

    public void pushObject(String key, Object value) {
        mDatas.put(key, value);
    }

    public void pushMap(String key, HippyMap value) {
        mDatas.put(key, value);
    }

    public void pushArray(String key, HippyArray value) {
        mDatas.put(key, value);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : mDatas.entrySet()) {
                json.put(entry.getKey(), toJson(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static Object toJson(Object value) {
        if (value instanceof HippyMap) {
            return ((HippyMap) value).toJSONObject();
        }
        if (value instanceof HippyArray) {
            return ((HippyArray) value).toJSONArray();
        }
        return value == null ? JSONObject.NULL : value;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
