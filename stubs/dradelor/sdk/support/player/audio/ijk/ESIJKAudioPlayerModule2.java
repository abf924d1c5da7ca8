// Stand-in for the ijkplayer-based audio module (ijkplayer is a native library that can't be had
// here). It plays through android.media.MediaPlayer instead.
package dradelor.sdk.support.player.audio.ijk;

import android.content.Context;
import android.media.MediaPlayer;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.module.IEsModule;

/**
 * JS audio player: play(url), pause(), resume(), stop(), seekTo(ms), and the promises
 * getDuration / getCurrentPosition / isPlaying. One sound at a time; play() replaces the last.
 */
public class ESIJKAudioPlayerModule2 implements IEsModule {

    private MediaPlayer player;
    private boolean prepared;

    @Override
    public void init(Context context) {
    }

    public synchronized void play(String url) {
        release();
        prepared = false;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(p -> {
                synchronized (ESIJKAudioPlayerModule2.this) {
                    if (player == p) {
                        prepared = true;
                        p.start();
                    }
                }
            });
            mp.setOnErrorListener((p, what, extra) -> {
                L.logE("ESIJKAudioPlayerModule2 error what=" + what + ", extra=" + extra);
                return false;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            L.logE("ESIJKAudioPlayerModule2 play " + url, e);
            release();
        }
    }

    public synchronized void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void resume() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void stop() {
        release();
    }

    public synchronized void seekTo(int positionMs) {
        if (prepared) {
            player.seekTo(positionMs);
        }
    }

    public synchronized void getDuration(EsPromise promise) {
        promise.resolve(prepared ? player.getDuration() : 0);
    }

    public synchronized void getCurrentPosition(EsPromise promise) {
        promise.resolve(prepared ? player.getCurrentPosition() : 0);
    }

    public synchronized void isPlaying(EsPromise promise) {
        promise.resolve(prepared && player.isPlaying());
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public synchronized void destroy() {
        release();
    }
}
