/*
 * Animates by redrawing every frame. onDraw paints the shadow arcs and then the coloured arcs at
 * the current angle, advances the angle and asks for the next frame, so the spin lasts only while
 * loading is true. onSizeChanged fits both arc rectangles to the view before drawing uses them.
 */
package com.jalrevio.runtime.views.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.huan.xiaoyoucast.R;

/**
 * Spinner shown while a mirroring session starts: two opposite arcs turning round, each with a
 * dim copy (its shadow) drawn a few pixels lower. Styled by RotateLoading: loading_color,
 * loading_speed (degrees a frame), loading_width and shadow_position (the shadow's offset).
 */
public class AirPlayLoadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final RectF shadowArc = new RectF();
    private final int color;
    private final int speed;
    private final float width;
    private final int shadowPosition;
    private float angle;
    private boolean loading;

    public AirPlayLoadView(Context context) {
        this(context, null);
    }

    public AirPlayLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading);
        color = a.getColor(R.styleable.RotateLoading_loading_color, Color.WHITE);
        speed = a.getInt(R.styleable.RotateLoading_loading_speed, 10);
        width = a.getDimension(R.styleable.RotateLoading_loading_width, 6 * density);
        shadowPosition = a.getInt(R.styleable.RotateLoading_shadow_position, 2);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
    }

    public void startLoading() {
        loading = true;
        // stopLoading does not hide the view again; it only stops drawing the arcs, so the view
        // stays visible but blank.
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset is the stroke width plus the shadow offset, so the shifted shadow still fits
        // inside the view. For example, at density 2 with the default width of 12px and offset 2,
        // the inset is 14: in a 200px view the arc spans 14..186 and the shadow spans 16..188.
        float inset = width + shadowPosition;
        arc.set(inset, inset, w - inset, h - inset);
        shadowArc.set(arc);
        shadowArc.offset(shadowPosition, shadowPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) {
            return;
        }
        // The shadow is drawn first so that the coloured arcs paint over it; its alpha is 80 of
        // 255.
        paint.setColor(Color.argb(80, 0, 0, 0));
        canvas.drawArc(shadowArc, angle, 90, false, paint);
        canvas.drawArc(shadowArc, angle + 180, 90, false, paint);
        paint.setColor(color);
        canvas.drawArc(arc, angle, 90, false, paint);
        canvas.drawArc(arc, angle + 180, 90, false, paint);
        // Keeps the angle in 0..359. With speed 10, an angle of 350 becomes 0.
        angle = (angle + speed) % 360;
        // This call is reached only while loading, because of the early return above, so
        // stopLoading's redraw ends the animation loop.
        postInvalidateOnAnimation();
    }
}
