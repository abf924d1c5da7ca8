package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for AOSP's FrameSequence (rastermill), whose GIF and WebP decoding runs in the native
 * libframesequence (not available here). It takes the same formats, but holds only the first
 * frame, decoded by the platform.
 */
public class FrameSequence {

    private final Bitmap firstFrame;

    private FrameSequence(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    /** The sequence in the stream; null when it is no GIF or WebP, or can't be decoded. */
    public static FrameSequence decodeStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        byte[] data = out.toByteArray();
        String head = new String(data, 0, Math.min(12, data.length), "ISO-8859-1");
        boolean gif = head.startsWith("GIF87a") || head.startsWith("GIF89a");
        boolean webp = head.startsWith("RIFF") && head.endsWith("WEBP");
        Bitmap bitmap = gif || webp ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        return bitmap == null ? null : new FrameSequence(bitmap);
    }

    public int getWidth() {
        return firstFrame.getWidth();
    }

    public int getHeight() {
        return firstFrame.getHeight();
    }

    Bitmap getFirstFrame() {
        return firstFrame;
    }
}
