// Stand-in for the Hippy JS engine: a JS array value.
package com.tencent.mtt.hippy.common;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class HippyArray {

    private final List<Object> mDatas = new ArrayList<>();

    public int size() {
        return mDatas.size();
    }

    public Object get(int index) {
        return mDatas.get(index);
    }

    public String getString(int index) {
        Object value = mDatas.get(index);
        return value == null ? null : value.toString();
    }

    public void pushString(String value) {
        mDatas.add(value);
    }

    public void pushObject(Object value) {
        mDatas.add(value);
    }

    public JSONArray toJSONArray() {
        JSONArray json = new JSONArray();
        for (Object value : mDatas) {
            json.put(HippyMap.toJson(value));
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONArray().toString();
    }
}
