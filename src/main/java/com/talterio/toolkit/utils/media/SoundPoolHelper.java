/*
 * Plays short sound effects from file paths through one shared SoundPool reached via get(),
 * caching the sound ID for each path so a file is loaded only on its first play. release() unloads
 * every cached sound and drops the pool, and the next playSound() builds a new pool and loads
 * files again.
 */
package com.talterio.toolkit.utils.media;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.talterio.toolkit.utils.log.SLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用SoundPool实现音效播放
 * 单例：SoundPoolHelper.get()
 */
public class SoundPoolHelper {
  private SoundPool soundPool;
  /**
   * Maps a file path to the ID that SoundPool.load returned; only IDs above zero are stored.
   */
  private final Map<String, Integer> soundIds = new HashMap<>();

  private SoundPoolHelper() {
    initSoundPool();
  }

  private void initSoundPool() {
    if (soundPool == null) {
      // API 21 and later get sonification audio attributes, while older devices use the system
      // stream; both allow 4 simultaneous streams.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        soundPool = new SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(attributes)
            .build();
      } else {
        soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
      }
    }
  }

  public static SoundPoolHelper get() {
    return SoundPoolCtlHolder.instance;
  }

  /**
   * The instance is created when get() first touches this holder class, so construction is lazy
   * and runs once under class-initialization locking.
   */
  private static final class SoundPoolCtlHolder {
    private static final SoundPoolHelper instance = new SoundPoolHelper();
  }

  public void playSound(String fileName) {
    if (SLog.DEBUG) SLog.logD("playSound: " + fileName);
    initSoundPool();
    Integer loadedId = soundIds.get(fileName);
    if (loadedId == null || loadedId <= 0) {
      int soundId = soundPool.load(fileName, 0);
      if (soundId <= 0) {
        SLog.logWF("load sound failure " + fileName);
        return;
      }
      soundIds.put(fileName, soundId);
    }
    // Left and right volume 1, priority 0, loop 0 (play once), rate 1 (normal speed).
    soundPool.play(
        soundIds.get(fileName),
        1, 1, 0, 0, 1);
  }

  public void release() {
    if (soundPool != null) {
      for (Integer vl : soundIds.values()) soundPool.unload(vl);
      soundPool.release();
      soundPool = null;
    }
    soundIds.clear();
  }
}
