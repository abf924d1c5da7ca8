/*
 * Draws a pill-shaped, focusable button by hand. onDraw fills a round rectangle whose corner
 * radius is half its height, adds a white 2 dp rim when focused, and centres the text. Setters and
 * focus changes only store values and invalidate, so every change in look comes from the next
 * onDraw.
 */
package tv.huan.app_update.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A focusable button with fully rounded ends and a centred text, for the TV remote. Focused it is
 * drawn in its full colour with a white rim; unfocused, half transparent.
 */
public class CornerButton extends View {

    private static final int DEFAULT_COLOR = 0xFF2979FF;

    /**
     * Paints and rects are made once and reused, since onDraw runs on every redraw.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Rect textBounds = new Rect();
    private int buttonColor = DEFAULT_COLOR;
    private String centerText = "";

    public CornerButton(Context context) {
        this(context, null);
    }

    public CornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Focusable so the D-pad can reach it; focus is what switches the drawing.
        setFocusable(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.WHITE);
        rimPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /**
     * A colour such as "#FF8800"; null or empty keeps the default blue.
     */
    public void setButtonColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a malformed string such as "#12".
        buttonColor = TextUtils.isEmpty(color) ? DEFAULT_COLOR : Color.parseColor(color);
        invalidate();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus changes only the drawing, so a redraw is all that is needed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the rect is inset by half the stroke width to keep
        // the rim inside the view: a 3 px stroke gives a 1.5 px inset.
        float inset = rimPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = rect.height() / 2;
        fillPaint.setColor(buttonColor);
        if (!isFocused()) {
            // setColor above resets the reused paint's alpha on every draw, so this halving to 128
            // never builds up.
            fillPaint.setAlpha(128);
        }
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (isFocused()) {
            canvas.drawRoundRect(rect, radius, radius, rimPaint);
        }
        textPaint.getTextBounds(centerText, 0, centerText.length(), textBounds);
        // exactCenterY of the text bounds is negative because glyphs sit above the baseline, so
        // subtracting it moves the baseline down until the text is vertically centred.
        canvas.drawText(centerText, getWidth() / 2f, getHeight() / 2f - textBounds.exactCenterY(), textPaint);
    }
}
