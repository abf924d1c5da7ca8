/*
 * Holds keys and values in a LinkedHashMap, so iteration and the JSON text follow the order in
 * which keys were first put, and putting a key again replaces its value in place. fromJson and
 * toJson convert between org.json values and these types, recursing through nested maps and
 * arrays, and EsArray uses them too.
 */
package dradelor.sdk.support.args;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JS object value: string keys in insertion order, values String, numbers, Boolean, EsMap,
 * EsArray or null. Getters of an absent or mistyped key give null, 0 or false.
 */
public class EsMap {

    /**
     * getData, keySet and entrySet hand out this map itself or its live views, so changes made
     * through them change the EsMap.
     */
    private final Map<String, Object> data = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        data.put(key, value);
    }

    public void pushInt(String key, int value) {
        data.put(key, value);
    }

    public void pushLong(String key, long value) {
        data.put(key, value);
    }

    public void pushDouble(String key, double value) {
        data.put(key, value);
    }

    public void pushBoolean(String key, boolean value) {
        data.put(key, value);
    }

    public void pushMap(String key, EsMap value) {
        data.put(key, value);
    }

    public void pushArray(String key, EsArray value) {
        data.put(key, value);
    }

    public void pushObject(String key, Object value) {
        data.put(key, value);
    }

    /** Puts every key of the JSON object, nested objects and arrays as EsMap and EsArray. */
    public void pushJSONObject(JSONObject json) {
        // A key already present in this map is overwritten by the JSON value.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, fromJson(json.opt(key)));
        }
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        // A value of any type comes back as its text; an absent key and a key stored with null
        // both give null.
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = data.get(key);
        // An absent key, a null or a non-number all give 0, the same as a stored 0; containsKey
        // tells them apart.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        // Only a Boolean true gives true; the string "true" gives false.
        return value instanceof Boolean && (Boolean) value;
    }

    public EsMap getMap(String key) {
        Object value = data.get(key);
        return value instanceof EsMap ? (EsMap) value : null;
    }

    public EsArray getArray(String key) {
        Object value = data.get(key);
        return value instanceof EsArray ? (EsArray) value : null;
    }

    public boolean containsKey(String key) {
        // True for a key stored with a null value too.
        return data.containsKey(key);
    }

    public Object remove(String key) {
        return data.remove(key);
    }

    public int size() {
        return data.size();
    }

    public Set<String> keySet() {
        return data.keySet();
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return data.entrySet();
    }

    public Map<String, Object> getData() {
        return data;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // org.json's put rejects a null key or a NaN or infinite number with
                // JSONException, which leaves this method as IllegalArgumentException.
                json.put(entry.getKey(), toJson(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /** A JSON value as a JS value: JSONObject to EsMap, JSONArray to EsArray, JSON null to null. */
    static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            EsMap map = new EsMap();
            map.pushJSONObject((JSONObject) value);
            return map;
        }
        if (value instanceof JSONArray) {
            EsArray array = new EsArray();
            array.pushJSONArray((JSONArray) value);
            return array;
        }
        // JSONObject.NULL is the JSON null marker; turning it into null keeps a JS null as a plain
        // Java null here. Strings, numbers and booleans pass through as they are.
        return value == JSONObject.NULL ? null : value;
    }

    /** A JS value as a JSON value; other objects keep their own value (org.json wraps them). */
    static Object toJson(Object value) {
        if (value instanceof EsMap) {
            return ((EsMap) value).toJSONObject();
        }
        if (value instanceof EsArray) {
            return ((EsArray) value).toJSONArray();
        }
        if (value == null) {
            // null maps to JSONObject.NULL so that the key or slot stays in the JSON output as
            // null; putting a plain null into a JSONObject would drop the key.
            return JSONObject.NULL;
        }
        // wrap turns collections, arrays, maps and boxed primitives into JSON values; when it
        // gives null, the object's toString text is stored instead, so an object it cannot wrap
        // becomes a string.
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? value.toString() : wrapped;
    }
}
