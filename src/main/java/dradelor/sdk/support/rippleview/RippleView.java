/*
 * A view that draws three stroked circles, centered on the view, which grow and fade in a loop.
 * Each RippleCircle owns an endlessly repeating animator; on every frame it resizes its bounds,
 * sets its paint alpha and asks the view to redraw. draw() then paints every circle over the
 * normal view content. Ripples are rebuilt on attach, on size change and when the view becomes
 * visible, and they stop on detach or when hidden. init must run before ripples are created,
 * because each circle copies the color into its paint once.
 */
package dradelor.sdk.support.rippleview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import dradelor.sdk.support.component.IEsComponentView;

import java.util.ArrayList;
import java.util.List;

/**
* 声波组件
*
*/
public class RippleView extends View implements IEsComponentView {

    /**
     * rippleCount indexes the three-entry arrays in createRipples, so any value above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int rippleCount = 3;
    /**
     * This stays 0, a fully transparent color, until init runs. Circles read it only in their
     * constructor, so a later init affects only ripples created afterwards.
     */
    private int color;

    private List<RippleCircle> ripples;
    private static final String TAG = RippleView.class.getSimpleName();

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void tryStartRipples() {
        startRipples();
    }

    /**
     * 创建波纹
     */
    protected void createRipples() {
        // The old circles are stopped before they are dropped, so their animators stop calling
        // back.
        if (ripples != null) stopRipples();

        ripples = new ArrayList<>(rippleCount);
        // Start delays of 0, 500 and 1000 ms over a 2200 ms cycle stagger the circles. The delay
        // applies only to the first run, and RESTART repeats keep that offset afterwards.
        int delays[] = {0, 500, 1000};
        int ids[] = {0, 1, 2};
        int duration[] = {2200, 2200, 2200};
        for (int i = 0; i < rippleCount; i++) {
            RippleCircle r = new RippleCircle(this, delays[i], ids[i], duration[i]);
            ripples.add(r);
            r.start();
        }
    }

    /**
     * 开始显示波纹
     */
    void startRipples() {
        int currVisibility = getVisibility();
        // Ripples are skipped while the view is hidden or fully transparent. They are also skipped
        // before layout, because each animator grows to the view's current width.
        if (currVisibility != View.VISIBLE || getAlpha() == 0.0f) {
            return;//ignore
        }

        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) return;

        // createRipples stops and replaces any running circles, so repeated triggers such as a
        // size change followed by becoming visible restart the ripples instead of stacking them.
        createRipples();

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The view is drawn first, so the circles appear on top of its background.
        super.draw(canvas);
        if (ripples != null) {
            for (int i = 0; i < ripples.size(); i++) {
                RippleCircle r = ripples.get(i);
                r.draw2(canvas);
            }
        }
    }

    /**
     * 停止动画
     */
    void stopRipples() {
        if (ripples != null) {
            for (int i = 0; i < ripples.size(); i++) {
                RippleCircle r = ripples.get(i);
                r.stop();
            }
        }
        // Clearing the list makes draw() stop painting circles, and the next start builds new
        // ones.
        ripples = null;
    }

    public void init(String color, String style) {
        // parseColor throws IllegalArgumentException for a string it cannot read.
        this.color = Color.parseColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startRipples();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopRipples();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Ripples restart on resize because each animator's end size was taken from the width when
        // it started.
        tryStartRipples();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The change may come from this view or from an ancestor (changedView), and both cases
        // start or stop the ripples here.
        if (visibility == View.VISIBLE) {
            tryStartRipples();
        } else {
            stopRipples();
        }

    }

    /**
     * 绘制单个波纹圆圈
     */
    class RippleCircle implements ValueAnimator.AnimatorUpdateListener {
        float alpha = 1.0f;
        Paint paint;
        RectF bounds;

        int startDelay;
        int index;
        int duration;
        View view;
        Animator animator;

        RippleCircle(View view, int startDelay, int index, int duration) {
            this.view = view;
            this.startDelay = startDelay;
            this.index = index;
            this.duration = duration;
            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            bounds = new RectF();
        }

        /**
         * 绘制
         *
         * @param canvas
         */
        void draw2(Canvas canvas) {
            if (bounds == null) return;

            canvas.save();
            // bounds spans (0,0) to (s,s), so this shift puts its center at the view's center. For
            // a 200×100 view and s = 50 the shift is (75, 25), which centers the circle at (100,
            // 50).
            canvas.translate(getWidth() * 0.5f - bounds.width() * 0.5f,
                    getHeight() * 0.5f - bounds.height() * 0.5f);
            canvas.drawArc(bounds, 0L, 360, true, paint);
            canvas.restore();
        }

        void start() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }

            //创建动画
            ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("", 0.0f, getWidth()),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
            anim.setDuration(duration);
            anim.setStartDelay(startDelay);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatMode(ObjectAnimator.RESTART);
            // Each cycle restarts from size 0 and alpha 1 and repeats until stop() cancels it.
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.addUpdateListener(this);
            anim.start();

            animator = anim;
        }

        public void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            //改变画笔 alpha 和圆圈大小
            float radius = (float) animation.getAnimatedValue();
            alpha = (float) animation.getAnimatedValue("alpha");

            // Alpha runs from 1 down to 0 and maps onto 255..0 for the paint; halfway, 0.5 gives
            // 127.
            paint.setAlpha((int) (255 * alpha));

            bounds.left = 0;
            bounds.top = 0;
            // The side length equals the animated value, growing from 0 up to the view's width.
            bounds.right = radius;
            bounds.bottom = radius;

            // This asks the outer RippleView to redraw about one frame (16 ms) later, on its UI
            // thread.
            view.postInvalidateDelayed(16L);
        }
    }
}
