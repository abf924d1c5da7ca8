/*
 * Builds an AAC decoder and a stream-mode PCM track in prepare, then starts both and a worker
 * thread in start. Stop ends the thread and releases both, so prepare must run again before the
 * next start. The worker takes encoded frames from the shared frame channel, feeds them to the
 * codec and writes each decoded PCM buffer straight into the track. The play clock is the track's
 * head position plus an atomic offset that callers' threads change, and stop resets that offset
 * and the first-frame timestamp to their starting values.
 */
package com.huawei.hisight.hisight.media.decoder.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.huawei.hisight.hisight.media.queue.EncodedFrame;
import com.huawei.hisight.hisight.media.queue.FrameChannel;
import com.huawei.hisight.util.HiSightLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decodes the audio stream of a projection session (AAC in ADTS frames, 48 kHz stereo, as the
 * audio queue is built for) and plays it. Its play position is the clock the AV-sync video
 * renderer follows; the renderer nudges that clock when video runs late or early.
 */
public class AudioDecoder {
    private static final String TAG = "HiSight-M-AudioDecoder";
    private static final int SAMPLE_RATE = 48000;
    /**
     * Each video drop or delay report moves the clock by this many µs (10 ms).
     */
    private static final long OFFSET_STEP_US = 10000L;

    private final FrameChannel frameChannel;
    /**
     * Correction added to the track position by getPositionUs; atomic because callers' threads
     * change it while others read the clock.
     */
    private final AtomicLong offsetUs = new AtomicLong();
    private MediaCodec codec;
    private AudioTrack track;
    private Thread thread;
    private volatile boolean running;
    /**
     * Volatile because the decode thread writes it and other threads read it; -1 means no frame
     * has been queued yet.
     */
    private volatile long firstFrameTimeUs = -1;

    /**
     * The context is not kept.
     */
    public AudioDecoder(Context context, FrameChannel frameChannel) {
        this.frameChannel = frameChannel;
    }

    public synchronized boolean prepare() {
        // Repeated calls while a codec exists return true without rebuilding anything.
        if (codec != null) {
            return true;
        }
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 2);
            // Marks the input as ADTS, so the decoder reads each frame's own header and configure
            // needs no separate codec data.
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, 0);
            // The track buffer is twice the larger of the platform minimum and 8192 bytes; e.g. a
            // minimum of 3840 gives 16384 bytes, about 85 ms of 16-bit stereo at 48 kHz.
            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 8192) * 2, AudioTrack.MODE_STREAM);
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            HiSightLog.error(TAG, "ERROR : prepare : " + e);
            // Frees whatever was built before the failure, so codec is null again and a later
            // prepare starts from scratch.
            releaseCodec();
            return false;
        }
    }

    public synchronized boolean start() {
        if (codec == null || track == null) {
            return false;
        }
        // A repeated start keeps the existing thread.
        if (running) {
            return true;
        }
        try {
            codec.start();
            track.play();
        } catch (IllegalStateException e) {
            HiSightLog.error(TAG, "ERROR : start : " + e);
            return false;
        }
        // Set before the thread starts so the decode loop does not exit on its first check.
        running = true;
        thread = new Thread(this::decode, "HiSightAudioDecoder");
        thread.start();
        return true;
    }

    public void stop() {
        Thread decodeThread;
        // Clearing running ends the loop at its next check; the join stays outside the lock so
        // synchronized callers are not held for up to a second.
        synchronized (this) {
            running = false;
            decodeThread = thread;
            thread = null;
        }
        if (decodeThread != null) {
            try {
                // Waits at most one second; the codec and track are released afterwards whether or
                // not the thread has finished.
                decodeThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            releaseCodec();
            firstFrameTimeUs = -1;
            offsetUs.set(0);
        }
    }

    private void releaseCodec() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }

    /** The play position in µs since the first audio frame, with the renderer's adjustments. */
    public long getPositionUs() {
        // Reads the field once so a concurrent stop cannot null it between the check and the call.
        AudioTrack audioTrack = track;
        if (audioTrack == null) {
            return 0;
        }
        // The head position is an unsigned 32-bit frame count, so the mask keeps it positive once
        // it passes Integer.MAX_VALUE.
        long frames = audioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
        // Example: 96000 frames at 48 kHz give 2000000 µs, to which the offset is added.
        return frames * 1000000L / SAMPLE_RATE + offsetUs.get();
    }

    /** The timestamp of the first audio frame decoded since start, -1 before one. */
    public long getFirstFrameTimeUs() {
        return firstFrameTimeUs;
    }

    /** Video is dropping frames behind the audio: the clock steps back for it to catch up. */
    public void onVideoDropped() {
        // Three drops in a row leave an offset of -30000 µs.
        offsetUs.addAndGet(-OFFSET_STEP_US);
    }

    /** Video frames are held back ahead of the audio: the clock steps forward. */
    public void onVideoDelayed() {
        offsetUs.addAndGet(OFFSET_STEP_US);
    }

    /** Sets the clock to a position reported for the audio now playing. */
    public void onAudioPosition(long positionUs) {
        // Adds the gap between the reported and current position; e.g. current 1000000 and
        // reported 1200000 add 200000, so the clock reads 1200000 at once.
        offsetUs.addAndGet(positionUs - getPositionUs());
    }

    private void decode() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // A frame that found no free input buffer is retried on the next pass before any new frame
        // is taken.
        EncodedFrame pending = null;
        while (running) {
            try {
                // The channel may return null or a frame without payload; then this pass only
                // drains output.
                EncodedFrame frame = pending != null ? pending : frameChannel.getFrameSink();
                pending = null;
                byte[] payload = frame == null ? null : frame.getPayloads();
                if (payload != null) {
                    int index = codec.dequeueInputBuffer(10000L);
                    if (index >= 0) {
                        ByteBuffer input = codec.getInputBuffer(index);
                        input.clear();
                        // A payload larger than the input buffer is cut to fit.
                        int size = Math.min(payload.length, input.remaining());
                        input.put(payload, 0, size);
                        codec.queueInputBuffer(index, 0, size, frame.getTimestamp(), 0);
                        if (firstFrameTimeUs < 0) {
                            firstFrameTimeUs = frame.getTimestamp();
                        }
                    } else {
                        pending = frame;
                    }
                }
                int index;
                // Timeout 0 drains only buffers already ready; format-change and try-again codes
                // are negative and end the drain.
                while ((index = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // The PCM is copied out so the codec buffer can be returned right after the
                    // write.
                    byte[] pcm = new byte[info.size];
                    output.position(info.offset);
                    output.get(pcm, 0, info.size);
                    track.write(pcm, 0, pcm.length);
                    codec.releaseOutputBuffer(index, false);
                }
            } catch (IllegalStateException e) {
                HiSightLog.error(TAG, "ERROR : decode : " + e);
                running = false;
                return;
            }
        }
    }
}
