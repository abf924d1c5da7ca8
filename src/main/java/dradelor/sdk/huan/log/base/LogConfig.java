package dradelor.sdk.huan.log.base;

import android.content.Context;
import android.text.TextUtils;

import dradelor.sdk.huan.log.HLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How HLog logs: the library (type), the level, the log server, where the files go and how long
 * and large they may grow. What the caller leaves unset (negative or empty) the log server's global
 * config may set, and then the defaults.
 */
public class LogConfig {

    private static final long DEFAULT_MAX_ALIVE_DAY = 7;
    /** In MB. */
    private static final long DEFAULT_MAX_FILE_SIZE = 10;
    /** In bytes: below this much free space nothing more is written. */
    private static final long DEFAULT_MIN_SPACE_SIZE = 50L * 1024 * 1024;
    /** Placeholders of the 16-character key and IV the log files are sealed with. */
    private static final String DEFAULT_KEY = "YOUR_LOG_KEY_16B";
    private static final String DEFAULT_IV = "YOUR_LOG_IV_016B";

    private int type = -1;
    private int level = -1;
    private String baseUrl;
    private boolean agreePrivate;
    private long maxAliveDay = -1;
    private long maxFileSize = -1;
    private long minSpaceSize = -1;
    /** A sub dir of the file and cache paths; null lets each library use its own. */
    private String subPath;
    private String cachePath;
    private String filePath;
    private String key;
    private String iv;

    /**
     * Takes the paths from the app (files and cache dir) where none are set, and drops a key or
     * IV that is not 16 characters long.
     */
    public void checkPrams(Context context) {
        if (TextUtils.isEmpty(filePath)) {
            filePath = context.getFilesDir().getAbsolutePath();
        }
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        if (key != null && key.length() != 16) {
            key = null;
        }
        if (iv != null && iv.length() != 16) {
            iv = null;
        }
    }

    /**
     * Sets the values the log server's global config gives ({"type", "level", "maxAliveDay",
     * "maxFileSize", "minSpaceSize"}) over the caller's; an empty or unreadable config sets none.
     */
    public static void fillNetWorkValue(LogConfig config, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject values = new JSONObject(json);
            config.type = values.optInt("type", config.type);
            config.level = values.optInt("level", config.level);
            config.maxAliveDay = values.optLong("maxAliveDay", config.maxAliveDay);
            config.maxFileSize = values.optLong("maxFileSize", config.maxFileSize);
            config.minSpaceSize = values.optLong("minSpaceSize", config.minSpaceSize);
        } catch (JSONException e) {
            // the caller's values stay
        }
    }

    /** Sets the defaults where nothing has set a value: xLog, level i, 7 days, 10 MB, 50 MB free. */
    public static void fillDefaultValue(LogConfig config) {
        if (config.type < 0) {
            config.type = HLog.LOG_TYPE_X_LOG;
        }
        if (config.level < 0) {
            config.level = 2;
        }
        if (config.maxAliveDay <= 0) {
            config.maxAliveDay = DEFAULT_MAX_ALIVE_DAY;
        }
        if (config.maxFileSize <= 0) {
            config.maxFileSize = DEFAULT_MAX_FILE_SIZE;
        }
        if (config.minSpaceSize < 0) {
            config.minSpaceSize = DEFAULT_MIN_SPACE_SIZE;
        }
        if (config.key == null) {
            config.key = DEFAULT_KEY;
        }
        if (config.iv == null) {
            config.iv = DEFAULT_IV;
        }
    }

    /** Whether the user agreed to the privacy policy, so that device ids may go to the log server. */
    public boolean isAgreePrivate() {
        return agreePrivate;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public long getMaxAliveDay() {
        return maxAliveDay;
    }

    /** In MB. */
    public long getMaxFileSize() {
        return maxFileSize;
    }

    /** In bytes. */
    public long getMinSpaceSize() {
        return minSpaceSize;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

    @Override
    public String toString() {
        return "LogConfig{type=" + type + ", level=" + level + ", baseUrl=" + baseUrl
                + ", agreePrivate=" + agreePrivate + ", maxAliveDay=" + maxAliveDay
                + ", maxFileSize=" + maxFileSize + ", minSpaceSize=" + minSpaceSize
                + ", subPath=" + subPath + ", cachePath=" + cachePath + ", filePath=" + filePath + "}";
    }

    public static class Builder {

        private final LogConfig config = new LogConfig();

        /** {@link HLog#LOG_TYPE_X_LOG} or {@link HLog#LOG_TYPE_LOG_AN}. */
        public Builder setType(int type) {
            config.type = type;
            return this;
        }

        public Builder setLevel(int level) {
            config.level = level;
            return this;
        }

        /** The log server, e.g. https://host/logapi; empty keeps the one HLog has. */
        public Builder setBaseUrl(String baseUrl) {
            config.baseUrl = baseUrl;
            return this;
        }

        public LogConfig build() {
            return config;
        }
    }
}
