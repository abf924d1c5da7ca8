package android.support.rastermill;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for AOSP's FrameSequenceDrawable (rastermill, native libframesequence). It draws the
 * sequence's first frame as a still picture; the loop behaviour is kept, but nothing animates.
 * getFramSequence (so spelt) hands back the sequence it shows. It is Animatable like the real one,
 * so Glide hands it to the view as it is instead of drawing it into a bitmap.
 */
public class FrameSequenceDrawable extends Drawable implements Animatable {

    private final FrameSequence frameSequence;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopBehavior;
    private boolean destroyed;

    public FrameSequenceDrawable(FrameSequence frameSequence) {
        if (frameSequence == null) {
            throw new IllegalArgumentException("no frame sequence");
        }
        this.frameSequence = frameSequence;
    }

    public FrameSequence getFramSequence() {
        return frameSequence;
    }

    public void setLoopBehavior(int loopBehavior) {
        this.loopBehavior = loopBehavior;
    }

    /** Lets go of the sequence's frame: the drawable draws nothing afterwards. */
    public void destroy() {
        destroyed = true;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!destroyed) {
            canvas.drawBitmap(frameSequence.getFirstFrame(), null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frameSequence.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frameSequence.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
