package com.huawei.hisight.hisight.media.ping;

import com.huawei.hisight.util.HiSightLog;
import com.huawei.hisight.hisight.media.MediaCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * media configure json tools class
 *
 */
public class MediaJsonTools {
    private static final String LOG_TAG = "HiSight-M-JsonTools";

    private final MediaCallback listener;

    public MediaJsonTools(MediaCallback mediaCallback) {
        if (mediaCallback == null) {
            HiSightLog.error(LOG_TAG, "ERROR : MediaListener is null");
        }
        // A null callback is only logged, not rejected, so the later notifyError calls throw
        // NullPointerException instead of returning false.
        this.listener = mediaCallback;
    }

    /**
     * use source resolution json string
     *
     * @param mode multi window mode
     * @return true use source resolution success, false otherwise
     */
    public boolean useSourceResolution(int mode) {
        HiSightLog.debug(LOG_TAG, "useSourceResolution in, multiWindowMode is " + mode);
        boolean ret = false;
        JSONObject params = new JSONObject();
        try {
            params.put("EVENT", "USE_SOURCE_RESOLUTION");
            params.put("WINDOW_MODE", mode);
            final String json = params.toString();
            HiSightLog.debug(LOG_TAG, "useSourceResolution, json string is " + json);
            // The JSON goes out through notifyError with code 10009; true only means the event was
            // handed to the callback.
            listener.notifyError(10009, json);
            ret = true;
        } catch (JSONException exception) {
            HiSightLog.error(LOG_TAG, "ERROR : useSourceResolution, JSONException : " + exception.toString());
        }
        return ret;
    }

    /**
     * change resolution while playing for reconfigure json string
     *
     * @param width  new screen width
     * @param height new screen height
     * @param mode   multi window mode
     * @return true change resolution success, false otherwise.
     */
    public boolean changeResolutionWhenPlaying(int width, int height, int mode) {
        HiSightLog.debug(LOG_TAG, "changeResolutionWhenPlaying in" + ", width is " + width + ", height is " + height
                + ", multiWindowMode is " + mode);
        boolean ret = false;
        // Both sides must be positive and even, e.g. 1280x720 passes but 1281x720 or 0x720 returns
        // false without notifying.
        if (height > 0 && width > 0 && (height & 1) == 0 && (width & 1) == 0) {
            JSONObject params = new JSONObject();
            try {
                params.put("EVENT", "CHANGE_RESOLUTION_WHILE_PLAYING");
                params.put("RESOLUTION_WIDTH", width);
                params.put("RESOLUTION_HEIGHT", height);
                params.put("WINDOW_MODE", mode);
                final String json = params.toString();
                HiSightLog.debug(LOG_TAG, "changeResolutionWhenPlaying, json string is " + json);
                // Code 10005 carries the reconfigure request; a JSONException before this line
                // skips the notification and returns false.
                listener.notifyError(10005, json);
                ret = true;
            } catch (JSONException exception) {
                HiSightLog.error(LOG_TAG, "ERROR : changeResolutionWhenPlaying, JSONException : " + exception.toString());
            }
        }
        return ret;
    }
}
