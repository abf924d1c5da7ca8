/*
 * Abstract base of the media players: it holds one listener per playback event and forwards events
 * to them, and it declares the playback calls each engine must carry out. Callers register
 * listeners through the final setters, and an engine reports an event by calling the matching
 * protected notifyOn* method, which calls the registered listener synchronously on the calling
 * thread. An event with no listener set is dropped. The two events whose listener returns a
 * boolean, error and info, pass that answer back to the engine, and give false when no listener is
 * set.
 */
package dradelor.sdk.support.ijk.base;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import dradelor.sdk.support.ijk.base.misc.ITrackInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Base of the players: the playback calls each engine carries out, and the listeners it reports
 * to through the notifyOn* methods.
 */
public abstract class AbstractMediaPlayer {

    /**
     * Registered through setOnPreparedListener and called only from notifyOnPrepared.
     */
    public interface OnPreparedListener {
        void onPrepared(AbstractMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(AbstractMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbstractMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AbstractMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        /**
         * Receives the four values given to notifyOnVideoSizeChanged unchanged.
         */
        void onVideoSizeChanged(AbstractMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    public interface OnErrorListener {
        /**
         * The returned boolean tells the engine whether the error was handled; notifyOnError
         * passes it back as its own result.
         */
        boolean onError(AbstractMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        /**
         * Unlike OnErrorListener, the extra detail here is a String rather than an int.
         */
        boolean onInfo(AbstractMediaPlayer mp, int what, String extra);
    }

    public interface OnTimedTextListener {
        void onTimedText(AbstractMediaPlayer mp, IjkTimedText text);
    }

    public interface OnTimedBitmapListener {
        void onTimedBitmap(AbstractMediaPlayer mp, IjkTimedBitmap bitmap);
    }

    public interface OnCachedPositionsListener {
        void onCachedPositions(AbstractMediaPlayer mp, Map<Integer, Integer> positions);
    }

    /**
     * Each slot holds a single listener, so setting a second listener of the same kind replaces
     * the first rather than adding to it.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnTimedBitmapListener mOnTimedBitmapListener;
    private OnCachedPositionsListener mOnCachedPositionsListener;

    /**
     * Passing null clears the slot, and later notifyOnPrepared calls then do nothing. The setters
     * are final, so every engine stores listeners the same way.
     */
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public final void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    public final void setOnTimedBitmapListener(OnTimedBitmapListener listener) {
        mOnTimedBitmapListener = listener;
    }

    public final void setOnCachedPositionsListener(OnCachedPositionsListener listener) {
        mOnCachedPositionsListener = listener;
    }

    /**
     * Each notify method checks its slot for null before calling, so engines may report an event
     * whether or not anyone listens.
     */
    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * @return whether a listener handled the error
     */
    protected final boolean notifyOnError(int what, int extra) {
        // The && short-circuits: with no listener the result is false and onError is never called,
        // so the engine sees the error as unhandled.
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    /**
     * Follows the same rule as notifyOnError: false unless a listener is set and returns true.
     */
    protected final boolean notifyOnInfo(int what, String extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
    }

    protected final void notifyOnTimedText(IjkTimedText text) {
        if (mOnTimedTextListener != null) {
            mOnTimedTextListener.onTimedText(this, text);
        }
    }

    protected final void notifyOnTimedBitmap(IjkTimedBitmap bitmap) {
        if (mOnTimedBitmapListener != null) {
            mOnTimedBitmapListener.onTimedBitmap(this, bitmap);
        }
    }

    /**
     * The map is handed to the listener as the same object, not a copy, so changes made by either
     * side are visible to the other.
     */
    protected final void notifyOnCachedPositions(Map<Integer, Integer> positions) {
        if (mOnCachedPositionsListener != null) {
            mOnCachedPositionsListener.onCachedPositions(this, positions);
        }
    }

    /**
     * The rest of the class is the playback surface each engine implements; this base class holds
     * no playback state of its own.
     */
    public abstract void accSeekTo(long msec, boolean accurate);

    public abstract void deselectTrack(int track);

    public abstract int getAudioSessionId();

    public abstract long getCurrentPosition();

    public abstract String getDataSource();

    public abstract long getDuration();

    public abstract MediaInfo getMediaInfo();

    public abstract int getSelectedTrack(int trackType);

    public abstract float getSpeed();

    public abstract ITrackInfo[] getTrackInfo();

    public abstract int getVideoHeight();

    public abstract int getVideoSarDen();

    public abstract int getVideoSarNum();

    public abstract int getVideoWidth();

    public abstract boolean isLooping();

    public abstract boolean isPlayable();

    public abstract boolean isPlaying();

    /**
     * Like prepareAsync, seekTo, start and stop, pause declares the unchecked
     * IllegalStateException, so an engine may reject a call that comes in the wrong state.
     */
    public abstract void pause() throws IllegalStateException;

    public abstract void prepareAsync() throws IllegalStateException;

    public abstract void release();

    public abstract void reset();

    public abstract void seekTo(long msec) throws IllegalStateException;

    public abstract void selectTrack(int track);

    public abstract void setAudioStreamType(int streamType);

    /**
     * The four setDataSource overloads accept a Uri with or without headers, a FileDescriptor, or
     * a path, and each declares IOException for a source it cannot open.
     */
    public abstract void setDataSource(Context context, Uri uri) throws IOException;

    public abstract void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    public abstract void setDataSource(FileDescriptor fd) throws IOException;

    public abstract void setDataSource(String path) throws IOException;

    /**
     * setDisplay takes a SurfaceHolder, while setSurface takes a Surface directly.
     */
    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setInitPlayTime(long initPlayTime);

    public abstract void setKeepInBackground(boolean keepInBackground);

    public abstract void setLogEnabled(boolean enable);

    public abstract void setLooping(boolean looping);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setSpeed(float speed);

    public abstract void setSurface(Surface surface);

    /**
     * Left and right volumes are passed as separate values.
     */
    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setWakeMode(Context context, int mode);

    /**
     * start and stop declare the same IllegalStateException as pause.
     */
    public abstract void start() throws IllegalStateException;

    public abstract void stop() throws IllegalStateException;
}
