package dradelor.sdk.support.player.ijk.player.third;

import com.MelvaLor.Apollo.MediaPlayer;

import dradelor.sdk.support.args.EsMap;

import java.util.HashMap;
import java.util.Map;

/**
 * MediaPlayer 的参数管理类
 * <p>
 * 全局选项通过静态方法读写; 实例选项在 {@link #player} == null 时不生效.
 */
public class MediaPlayerOptions {
    // 为null时，实例选项的读写不生效
    private final MediaPlayer player;

    /**
     * @param player 实例
     */
    public MediaPlayerOptions(MediaPlayer player) {
        this.player = player;
    }

    /**
     * 获取全局选项
     *
     * @param key 选项 key
     * @return 选项 value
     */
    public static String getGlobalOption(String key) {
        return MediaPlayer.getGlobalOption(key);
    }

    /**
     * 获取所有全局选项
     *
     * @return 选项 key -> value {@link Map}
     */
    public static Map<String, String> getGlobalOptions() {
        return MediaPlayer.getGlobalOptions();
    }


    /**
     * 设置全局选项
     *
     * @param key   选项 key
     * @param value 选项 value
     */
    public static void setGlobalOption(String key, String value) {
        MediaPlayer.setGlobalOption(key, value);
    }

    /**
     * 从 EsMap 中设置全局选项, 仅取值为字符串的项
     *
     * @param options 选项 EsMap
     */
    public static void setGlobalOptionsFromMap(EsMap options) {
        if (options == null || options.size() < 1) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : options.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value instanceof String) {
                map.put(key, (String) value);
            }
        }
        setGlobalOptions(map);
    }

    /**
     * 设置全局选项
     *
     * @param options 选项 {@link Map}
     */
    public static void setGlobalOptions(Map<String, String> options) {
        MediaPlayer.setGlobalOptions(options);
    }

    /**
     * 获取实例选项
     *
     * @param key 选项
     * @return 返回选项的值
     */
    public String getOption(String key) {
        if (null == player) {
            return null;
        } else {
            return player.getOption(key);
        }
    }

    /**
     * 获取所有实例选项
     *
     * @return 选项 key -> value {@link Map}
     */
    public Map<String, String> getOptions() {
        if (null == player) {
            return null;
        } else {
            return player.getOptions();
        }
    }

    /**
     * 设置实例选项
     *
     * @param key   选项 key
     * @param value 选项 value
     */
    public void setOption(String key, String value) {
        if (null == player) {
            return;
        }
        player.setOption(key, value);
    }

    /**
     * 设置实例选项
     *
     * @param options 选项 {@link Map}
     */
    public void setOptions(Map<String, String> options) {
        if (null == player) {
            return;
        }
        player.setOptions(options);
    }
}
