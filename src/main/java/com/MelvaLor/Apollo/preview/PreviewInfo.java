/*
 * Describes preview frames. parseFromJson turns a JSON description in one of two layouts into a
 * list of entries, and generatePreviewOption turns one entry, plus an output image path and size,
 * into a JSON option string. Entries from the "path"/"infos" layout carry a byte position. Entries
 * from the "ts" layout carry a segment file path plus key and iv strings, which the option
 * includes only when they are non-empty.
 */
package com.MelvaLor.Apollo.preview;

import android.text.TextUtils;

import com.MelvaLor.Apollo.annotations.Keep;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PreviewInfo {
    /**
     * -1 marks a value that was never set. The key/iv constructor leaves mBytePosition at -1, so
     * its option sends "pos" as "-1".
     */
    public int mId = -1;

    public String mFilePath = null;
    public long mTimeMs = -1;
    public long mBytePosition = -1;

    public String mKey;
    public String mIv;

    public PreviewInfo(int previewId, String filePath, long timeMs, long byteSize) {
        mId = previewId;
        mFilePath = filePath;
        mTimeMs = timeMs;
        mBytePosition = byteSize;
    }

    public PreviewInfo(int previewId, String filePath, long timeMs, String key, String iv) {
        mId = previewId;
        mFilePath = filePath;
        mTimeMs = timeMs;
        mKey = key;
        mIv = iv;
    }

    /**
     * A missing or JSON-null "ts" selects the "path"/"infos" layout. A JSONException is printed,
     * and the entries parsed before it are returned, so bad input gives an empty or partial list
     * rather than null.
     */
    public static ArrayList<PreviewInfo> parseFromJson(String json) {
        ArrayList<PreviewInfo> previewInfoList = new ArrayList<>();

        try {
            JSONObject preview = new JSONObject(json);
            if (preview.isNull("ts")) {
                String filePath = preview.optString("path");
                JSONArray infoList = preview.optJSONArray("infos");
                if (infoList != null) {
                    for (int i = 0; i < infoList.length(); i++) {
                        JSONObject info = infoList.getJSONObject(i);
                        // The opt getters return 0 for missing numeric fields, so an entry without
                        // "id" or "pos" still gets added with zeros.
                        int id = info.optInt("id");
                        long timeMs = info.optLong("time");
                        long byteSize = info.optLong("pos");
                        PreviewInfo item = new PreviewInfo(id, filePath, timeMs, byteSize);
                        previewInfoList.add(item);
                    }
                }
            } else {
                String filePath = preview.optString("dir");
                JSONArray infoList = preview.optJSONArray("ts");
                if (infoList != null) {
                    for (int i = 0; i < infoList.length(); i++) {
                        JSONObject info = infoList.getJSONObject(i);
                        int id = info.optInt("no");
                        String fileName = info.optString("name");
                        long timeMs = info.optLong("start");
                        String key = info.optString("key");
                        String iv = info.optString("iv");
                        // The path is a plain concatenation, so "dir" must end with its own
                        // separator. For example, "seg/" plus "3.ts" gives "seg/3.ts". A missing
                        // "key" or "iv" becomes an empty string and is left out of the option
                        // later.
                        PreviewInfo item = new PreviewInfo(id, filePath + fileName, timeMs, key, iv);
                        previewInfoList.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return previewInfoList;
    }

    public String generatePreviewOption(String previewPath, int width, int height) {
        JSONObject option = new JSONObject();
        try {
            // Every number is written as a JSON string; for example, width 320 becomes "320".
            option.put("id", String.valueOf(mId));
            option.put("path", mFilePath);
            option.put("time", String.valueOf(mTimeMs));
            option.put("pos", String.valueOf(mBytePosition));
            option.put("image_path", previewPath);
            option.put("width", String.valueOf(width));
            option.put("height", String.valueOf(height));
            if (!TextUtils.isEmpty(mKey)) {
                option.put("key", mKey);
            }
            if (!TextUtils.isEmpty(mIv)) {
                option.put("iv", mIv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return option.toString();
    }
}
