/*
 * Redraws the ring every frame for as long as the drawable is visible: draw works out the angle
 * from the time since startTime and invalidates itself again. setVisible(true, true) restarts the
 * turn from the beginning.
 */
package dradelor.sdk.support.component.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * The spinner of a loading cover: a three-quarter ring that turns once a second while the drawable
 * is visible.
 */
public class LoadingDrawable extends Drawable {

    private static final long TURN_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private long startTime = SystemClock.uptimeMillis();

    /**
     * @param view the view that shows it; the ring's width follows its density
     */
    public LoadingDrawable(View view) {
        // The stroke is 4 dp wide, e.g. 8 px at density 2.
        strokeWidth = 4 * view.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        oval.set(getBounds());
        // The stroke is centred on the oval, so insetting by half its width keeps it inside the
        // bounds; an 8 px stroke sits 4 px in from each edge.
        oval.inset(strokeWidth / 2, strokeWidth / 2);
        // Milliseconds into the current turn, scaled to degrees: 250 ms gives 90, and 1250 ms
        // gives 90 again.
        float angle = (SystemClock.uptimeMillis() - startTime) % TURN_MS * 360f / TURN_MS;
        canvas.drawArc(oval, angle, 270, false, paint);
        if (isVisible()) {
            invalidateSelf();
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (visible && restart) {
            startTime = SystemClock.uptimeMillis();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the ring leaves the rest of its bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
