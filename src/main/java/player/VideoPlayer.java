package player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Decodes the H.264 stream of a mirroring session (Annex-B access units, SPS/PPS sent in band)
 * with MediaCodec straight onto the view's Surface. The decoder is made on the first frame that
 * arrives while a Surface is set, and made again when the frame size changes.
 */
public class VideoPlayer {

    private static final String TAG = "VideoPlayer";
    private static final String MIME = "video/avc";
    private static final long TIMEOUT_US = 10_000;

    private Surface surface;
    private MediaCodec codec;
    private int width;
    private int height;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public synchronized void setSurface(Surface surface) {
        if (this.surface != surface) {
            stopCodec();
            this.surface = surface;
        }
    }

    /**
     * Queues one access unit and renders what the decoder has ready. Frames that come while no
     * Surface is set are dropped. Returns false when the frame could not be queued.
     */
    public synchronized boolean decode(byte[] data, int size, long ptsUs, int width, int height) {
        if (surface == null || !surface.isValid() || size <= 0) {
            return false;
        }
        try {
            if (codec == null || width != this.width || height != this.height) {
                startCodec(width, height);
            }
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return false;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(data, 0, size);
            codec.queueInputBuffer(index, 0, size, ptsUs, 0);
            int out;
            while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                codec.releaseOutputBuffer(out, true);
            }
            return true;
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "decode: " + e);
            stopCodec();
            return false;
        }
    }

    public synchronized void release() {
        stopCodec();
        surface = null;
    }

    private void startCodec(int width, int height) {
        stopCodec();
        MediaCodec decoder;
        try {
            decoder = MediaCodec.createDecoderByType(MIME);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("no " + MIME + " decoder", e);
        }
        decoder.configure(MediaFormat.createVideoFormat(MIME, width, height), surface, null, 0);
        decoder.start();
        codec = decoder;
        this.width = width;
        this.height = height;
    }

    private void stopCodec() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
