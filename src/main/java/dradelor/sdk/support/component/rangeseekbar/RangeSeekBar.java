package dradelor.sdk.support.component.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A seek bar whose progress line fills the view inside its padding; the thumb stands at its share
 * of maxProgress (ms) along the line. Its PreviewHelper draws the frame of that time above it.
 */
public class RangeSeekBar extends View {

    final Thumb thumb = new Thumb();
    final PreviewHelper previewHelper;
    long maxProgress;
    private final Paint paint = new Paint();

    public RangeSeekBar(Context context) {
        super(context);
        previewHelper = new PreviewHelper(this);
    }

    float getProgressLeft() {
        return getPaddingLeft();
    }

    float getProgressWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    float getProgressTop() {
        return getPaddingTop();
    }

    float getProgressBottom() {
        return getHeight() - getPaddingBottom();
    }

    long getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        thumb.bottom = getProgressBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        previewHelper.drawCurrent(canvas, paint);
    }

    static class Thumb {
        float percent;
        float bottom;
    }
}
