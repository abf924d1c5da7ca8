/*
 * Bridges one ExPlayer session to the screen, the speaker and the JS apps. Each callback updates
 * the player's own state, posts a view change through ThreadUtils.runOnUiThread, writes sound or
 * sends a JSON event. The session's view is looked up afresh on each call in the shared videoViews
 * map by play id, so a session without an entry skips its view work. One AudioTrack is held per
 * listener; opening, writing and closing it are synchronized on the listener. closeSession is the
 * only path that removes the view and may finish AirPlayActivity.
 */
package com.jalrevio.runtime.dlna;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ex.media.ExPlayer;
import com.jalrevio.runtime.dlna.activity.AirPlayActivity;
import com.jalrevio.runtime.dlna.view.AudioVideoView;
import com.jalrevio.runtime.dlna.view.ExVideoView;
import com.jalrevio.runtime.dlna.view.MirrorVideoView;
import com.jalrevio.runtime.dlna.view.VideoViewGroup;
import com.talterio.toolkit.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import dradelor.sdk.support.core.EsProxy;

/**
 * Plays one cast session. Mirroring (models 1, 4, 5) is decoded onto the session's
 * MirrorVideoView and AirPlay audio (10) shows on its AudioVideoView; the PCM sound of both goes
 * to an AudioTrack. URL sessions (AirPlay URL 6, DLNA URL 7, photo 11, music 15) have no view
 * here: each command of the sender goes to the JS apps as event ACTION_DLNA (a JSON text with
 * "action"), and the state they set (status, position, volume) answers the sender's queries.
 * The arguments are named as ExPlayerManager passes them.
 */
public class PlayerEventListener implements ExPlayer.EventListener {

    private static final String TAG = "PlayerEventListener";
    static final String EVENT = "ACTION_DLNA";
    static final int STATUS_STOPPED = 0;
    static final int STATUS_PLAYING = 1;
    static final int STATUS_PAUSED = 2;

    private final ExPlayer player;
    private final HashMap<Integer, ExVideoView> videoViews;
    private final LinearLayout loadViewBox;
    private AudioTrack audioTrack;
    /**
     * Kept on a 0–100 scale and applied to the AudioTrack as volume / 100f, so 40 gives a gain of
     * 0.4. A newly opened track starts with the current value.
     */
    private int volume = 100;
    /**
     * Set once, at the first mirror frame handed to a decoder, and never reset, so the loading box
     * is hidden only once per listener.
     */
    private boolean firstFrameShown;

    public PlayerEventListener(Context context, ExPlayer player, HashMap<Integer, ExVideoView> videoViews,
                               LinearLayout loadViewBox) {
        this.player = player;
        this.videoViews = videoViews;
        this.loadViewBox = loadViewBox;
    }

    /** The cast service names the device at an address: the session from there shows the name. */
    public void notifyDeviceInfo(String ip, String deviceName) {
        if (ip == null || !ip.equals(player.getPlayIp()) || deviceName == null) {
            return;
        }
        player.setDeviceName(deviceName);
        ExVideoView view = view();
        if (view != null) {
            ThreadUtils.runOnUiThread(() -> view.setTitle(deviceName));
        }
    }

    // ---- URL sessions ----

    @Override
    public int onStartVideoPlayback(ExPlayer player, String ip, String url, String dlnaInfo) {
        player.setPlayStatus(STATUS_PLAYING);
        // Resetting the position makes a position query right after a new URL answer 0 rather than
        // the previous media's position.
        player.setCurrentPosition(0);
        send("play", "url", url, "ip", ip, "metadata", dlnaInfo);
        return 0;
    }

    @Override
    public void onPauseVideoPlayback(ExPlayer player) {
        player.setPlayStatus(STATUS_PAUSED);
        send("pause");
    }

    @Override
    public void onResumeVideoPlayback(ExPlayer player) {
        player.setPlayStatus(STATUS_PLAYING);
        send("resume");
    }

    /** AirPlay URL positions come in milliseconds, DLNA ones in seconds. */
    @Override
    public void onSeekVideoBySec(ExPlayer player, long position) {
        // A DLNA seek to 90 becomes 90000 ms; an AirPlay URL seek to 90000 stays 90000.
        long ms = player.getModel() == ExPlayer.MODEL_TYPE_AIRPLAY_URL ? position : position * 1000;
        player.setCurrentPosition((int) ms);
        send("seek", "position", ms);
    }

    @Override
    public void onSetSpeedPlayback(ExPlayer player, float rate) {
        // Rate 0 counts as a pause; any other rate, e.g. 1.0 or 2.0, counts as playing.
        player.setPlayStatus(rate == 0 ? STATUS_PAUSED : STATUS_PLAYING);
        send("speed", "rate", rate);
    }

    @Override
    public void onStopVideoPlayback(ExPlayer player) {
        player.setPlayStatus(STATUS_STOPPED);
        // Only mirroring and AirPlay audio sessions have a view. URL sessions have none here, so
        // their stop goes to the JS apps instead.
        if (view() != null) {
            closeSession();
        } else {
            send("stop");
        }
    }

    @Override
    public int onGetVideoDurationMSec(ExPlayer player) {
        return player.getDuration();
    }

    @Override
    public int onGetVideoPositionMSec(ExPlayer player) {
        return player.getCurrentPosition();
    }

    @Override
    public int onGetVideoPlayerStatus(ExPlayer player) {
        return player.getPlayStatus();
    }

    @Override
    public void onSetVolume(ExPlayer player, int volume) {
        // Clamped to 0–100, so 150 becomes 100 and -5 becomes 0. The track gain is set under the
        // listener's lock, the same lock openAudio and writeAudio hold.
        this.volume = Math.max(0, Math.min(100, volume));
        synchronized (this) {
            if (audioTrack != null) {
                audioTrack.setVolume(this.volume / 100f);
            }
        }
        send("volume", "volume", this.volume);
    }

    @Override
    public int onGetVolume(ExPlayer player) {
        return volume;
    }

    @Override
    public void onError(ExPlayer player, int errorCode) {
        Log.e(TAG, "session " + player.getPlayId() + " error " + errorCode);
        send("error", "code", errorCode);
    }

    // ---- mirroring ----

    @Override
    public int onStartMirrorPlayer(ExPlayer player, String ip, String deviceModel, String deviceName, int unused,
                                   int width, int height) {
        player.setDeviceName(deviceName);
        resize(width, height);
        return 0;
    }

    @Override
    public int onStartHdmiInPlayer(ExPlayer player, String ip, String deviceModel, String deviceName, int unused,
                                   int width, int height) {
        return onStartMirrorPlayer(player, ip, deviceModel, deviceName, unused, width, height);
    }

    @Override
    public int onMirrorVideoData(ExPlayer player, byte[] data, int size, long ts, int isKeyFrame, int width,
                                 int height) {
        ExVideoView view = view();
        // Frames that arrive before the session has a MirrorVideoView with a video player are
        // dropped and reported as handled (0).
        if (!(view instanceof MirrorVideoView) || ((MirrorVideoView) view).getVideoPlayer() == null) {
            return 0;
        }
        // The loading box is hidden when the first frame goes to the decoder, whether or not that
        // decode succeeds.
        if (!firstFrameShown) {
            firstFrameShown = true;
            hideLoading();
        }
        return ((MirrorVideoView) view).getVideoPlayer().decode(data, size, ts, width, height) ? 0 : -1;
    }

    @Override
    public void onRotateMirrorVideo(ExPlayer player, int rotate, int width, int height) {
        ExVideoView view = view();
        if (view instanceof MirrorVideoView) {
            MirrorVideoView mirror = (MirrorVideoView) view;
            // The three view changes run together in one UI-thread task, in this order: angle,
            // rotation, then size.
            ThreadUtils.runOnUiThread(() -> {
                mirror.setAngle(rotate);
                mirror.rotateView(rotate);
                mirror.resetViewSize(width, height);
            });
        }
    }

    @Override
    public void onUpdateResolution(ExPlayer player, int width, int height) {
        resize(width, height);
    }

    @Override
    public void onStopMirrorPlayer(ExPlayer player) {
        closeSession();
    }

    // ---- sound ----

    @Override
    public void onNotifyMirrorAudioCodecInfo(ExPlayer player, int bits, int sampleRate, int channels) {
        // Both codec notices rebuild the track. openAudio reads the channels and sample rate from
        // the player, not from these arguments.
        openAudio();
    }

    @Override
    public void onNotifyAudioCodecInfo(ExPlayer player, int bits, int sampleRate, int channels) {
        openAudio();
    }

    @Override
    public int onMirrorAudioData(ExPlayer player, byte[] data, int size, long ts) {
        return writeAudio(data, size);
    }

    @Override
    public int onAudioData(ExPlayer player, byte[] data, int size, long ts) {
        return writeAudio(data, size);
    }

    @Override
    public int onStartAudioPlayer(ExPlayer player, String ip, String deviceModel, String deviceName) {
        player.setPlayingAudio(true);
        return 0;
    }

    @Override
    public int onConnectAudioPlayer(ExPlayer player, String ip, String deviceModel, String deviceName) {
        return 0;
    }

    @Override
    public void onDisconnectAudioPlayer(ExPlayer player) {
        // Only the sound is closed here; the view stays until onStopAudioPlayer closes the whole
        // session.
        closeAudio();
    }

    @Override
    public void onStopAudioPlayer(ExPlayer player) {
        closeSession();
    }

    /** AirPlay audio progress: position and length of the track, in milliseconds. */
    @Override
    public void onUpdateCursorPosition(ExPlayer player, int position, int total) {
        player.setCurrentPosition(position);
        player.setDuration(total);
    }

    @Override
    public void onRefreshCoverArtFromBuffer(ExPlayer player, byte[] coverBuffer, int coverBufferSize) {
        ExVideoView view = view();
        if (view instanceof AudioVideoView) {
            ThreadUtils.runOnUiThread(() -> ((AudioVideoView) view).setAudioBg(coverBuffer, coverBufferSize));
        }
    }

    @Override
    public void onRefreshTrackInfo(ExPlayer player, String album, String title, String artist) {
        ExVideoView view = view();
        if (view instanceof AudioVideoView) {
            // Title "Song" with artist "Band" gives "Song - Band", a null title with "Band" gives
            // "Band", and neither gives an empty text.
            String text = title == null ? "" : title;
            if (artist != null && !artist.isEmpty()) {
                text = text.isEmpty() ? artist : text + " - " + artist;
            }
            String content = text;
            ThreadUtils.runOnUiThread(() -> ((AudioVideoView) view).setTvContent(content));
        }
    }

    // ---- helpers ----

    private ExVideoView view() {
        // The map comes from outside and is locked on itself for every read and change made here.
        synchronized (videoViews) {
            return videoViews.get(player.getPlayId());
        }
    }

    private void resize(int width, int height) {
        ExVideoView view = view();
        if (view instanceof MirrorVideoView) {
            ThreadUtils.runOnUiThread(() -> {
                ((MirrorVideoView) view).setSourceSize(width, height);
                ((MirrorVideoView) view).resetViewSize(width, height);
            });
        }
    }

    private void hideLoading() {
        if (loadViewBox != null) {
            ThreadUtils.runOnUiThread(() -> loadViewBox.setVisibility(View.GONE));
        }
    }

    /** Ends the session's picture and sound; the screen closes with its last session. */
    private void closeSession() {
        closeAudio();
        ExVideoView view;
        boolean last;
        synchronized (videoViews) {
            // Removal and the emptiness check happen under one lock, so when two sessions close
            // together, only the one that empties the map sees last as true.
            view = videoViews.remove(player.getPlayId());
            last = videoViews.isEmpty();
        }
        if (view == null) {
            // A second close, or a URL session with no view, stops here after its sound is closed.
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            view.release();
            ViewParent cell = view.getParent();
            // The view sits in a cell whose parent is the VideoViewGroup; the group's removeView
            // is called with the view.
            if (cell instanceof View && ((View) cell).getParent() instanceof VideoViewGroup) {
                ((VideoViewGroup) ((View) cell).getParent()).removeView(view);
            }
            AirPlayActivity activity = AirPlayActivity.getInstance();
            // The activity closes only with the session that emptied the map, and only if an
            // instance is registered.
            if (last && activity != null) {
                activity.finish();
            }
        });
    }

    private synchronized void openAudio() {
        // Any existing track is released first, so a repeated codec notice rebuilds the track
        // instead of leaving the old one open.
        closeAudio();
        // A single channel maps to mono and every other count to stereo. The encoding is always
        // 16-bit PCM.
        int channelMask = player.getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int minSize = AudioTrack.getMinBufferSize(player.getSampleRate(), channelMask, encoding);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, player.getSampleRate(), channelMask, encoding,
                Math.max(minSize, 4096) * 2, AudioTrack.MODE_STREAM);
        audioTrack.setVolume(volume / 100f);
        audioTrack.play();
    }

    private synchronized int writeAudio(byte[] data, int size) {
        if (audioTrack == null) {
            // Sound that arrives before any codec notice opens a track with the player's current
            // format.
            openAudio();
        }
        int written = audioTrack.write(data, 0, size);
        // A negative error code from write is passed on; any byte count, full or partial, becomes
        // 0.
        return written < 0 ? written : 0;
    }

    private synchronized void closeAudio() {
        if (audioTrack != null) {
            try {
                // stop throws IllegalStateException on a track that was never initialized. The
                // exception is ignored so that release still runs.
                audioTrack.stop();
            } catch (IllegalStateException ignored) {
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /** Sends {action, playId, model, key: value...} to the JS apps. */
    private void send(String action, Object... keyValues) {
        JSONObject message = new JSONObject();
        try {
            message.put("action", action);
            message.put("playId", player.getPlayId());
            message.put("model", player.getModel());
            // Keys and values alternate, and keys must be Strings. A trailing key without a value
            // is skipped by the i + 1 bound.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                message.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSON failure, such as a NaN or infinite rate, surfaces as an unchecked
            // IllegalArgumentException rather than a lost event.
            throw new IllegalArgumentException(e);
        }
        // For example, send("seek", "position", 90000L) produces
        // {"action":"seek","playId":…,"model":…,"position":90000} as the ACTION_DLNA event text.
        EsProxy.get().sendNativeEventAll(EVENT, message.toString());
    }
}
