/*
 * Draws the track across the whole view, then paints the done part over it from the left edge,
 * both with the same corner radius. Attributes give max, progress, radius and the two colours;
 * setProgress clamps its value and redraws.
 */
package tv.huan.app_update.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.huan.app_update.R;

/**
 * A horizontal progress bar with rounded ends: a track in solidColor and the done part in
 * progressColor. The corner radius defaults to half the height.
 */
public class RadiusProgressBar extends View {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max;
    private int progress;
    private float radius;

    public RadiusProgressBar(Context context) {
        this(context, null);
    }

    public RadiusProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadiusProgressBar, defStyleAttr, 0);
        // max is at least 1, so the division in onDraw never divides by zero.
        max = Math.max(1, a.getInt(R.styleable.RadiusProgressBar_android_max, 100));
        progress = a.getInt(R.styleable.RadiusProgressBar_android_progress, 0);
        // -1 means no radius was set; onDraw then uses half the height.
        radius = a.getDimension(R.styleable.RadiusProgressBar_android_radius, -1);
        progressPaint.setColor(a.getColor(R.styleable.RadiusProgressBar_progressColor, 0xFF2979FF));
        solidPaint.setColor(a.getColor(R.styleable.RadiusProgressBar_solidColor, 0x55FFFFFF));
        a.recycle();
    }

    /** Values outside 0..max are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius < 0 ? getHeight() / 2f : radius;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, solidPaint);
        // E.g. width 400, progress 25 and max 100 give 100 px.
        float done = getWidth() * (float) progress / max;
        if (done > 0) {
            // The filled part is at least 2r wide, capped at the view width, so its rounded ends
            // do not collapse: with r 10, a progress worth 5 px draws 20 px.
            rect.set(0, 0, Math.max(done, Math.min(2 * r, getWidth())), getHeight());
            canvas.drawRoundRect(rect, r, r, progressPaint);
        }
    }
}
