/*
 * Holds the elements in a list in push order, and every push method appends. JSON arrays are
 * converted on the way in through EsMap.fromJson and on the way out through EsMap.toJson, and
 * toString gives the JSON text.
 */
package dradelor.sdk.support.args;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A JS array value: String, numbers, Boolean, EsMap, EsArray or null. Getters of a mistyped entry
 * give null, 0 or false; an index out of range throws.
 */
public class EsArray {

    private final List<Object> data = new ArrayList<>();

    public void pushString(String value) {
        data.add(value);
    }

    public void pushInt(int value) {
        data.add(value);
    }

    public void pushLong(long value) {
        data.add(value);
    }

    public void pushDouble(double value) {
        data.add(value);
    }

    public void pushBoolean(boolean value) {
        data.add(value);
    }

    public void pushMap(EsMap value) {
        data.add(value);
    }

    public void pushArray(EsArray value) {
        data.add(value);
    }

    public void pushObject(Object value) {
        data.add(value);
    }

    /** Adds every element of the JSON array, nested objects and arrays as EsMap and EsArray. */
    public void pushJSONArray(JSONArray json) {
        // Each element goes through EsMap.fromJson, so a JSON null becomes null and nested objects
        // and arrays are converted all the way down.
        for (int i = 0; i < json.length(); i++) {
            data.add(EsMap.fromJson(json.opt(i)));
        }
    }

    public Object get(int index) {
        // The raw element; an index below 0, or at size or above, throws
        // IndexOutOfBoundsException.
        return data.get(index);
    }

    public String getString(int index) {
        Object value = data.get(index);
        // Any non-null element is turned into its text, e.g. 3 gives "3" and an EsMap gives its
        // JSON.
        return value == null ? null : value.toString();
    }

    public int getInt(int index) {
        Object value = data.get(index);
        // Any Number is narrowed, so a pushed long 5000000000 gives 705032704 and a double 2.9
        // gives 2.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(int index) {
        Object value = data.get(index);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(int index) {
        Object value = data.get(index);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public boolean getBoolean(int index) {
        Object value = data.get(index);
        // Only a Boolean true gives true; the string "true" gives false.
        return value instanceof Boolean && (Boolean) value;
    }

    public EsMap getMap(int index) {
        Object value = data.get(index);
        return value instanceof EsMap ? (EsMap) value : null;
    }

    public EsArray getArray(int index) {
        Object value = data.get(index);
        return value instanceof EsArray ? (EsArray) value : null;
    }

    public int size() {
        return data.size();
    }

    public JSONArray toJSONArray() {
        JSONArray json = new JSONArray();
        for (Object value : data) {
            // Each element is converted by EsMap.toJson, so a null becomes JSONObject.NULL and
            // keeps its slot.
            json.put(EsMap.toJson(value));
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONArray().toString();
    }
}
