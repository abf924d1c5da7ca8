/*
 * Animated voice-input indicator view that switches among five drawing modes held in status: a
 * pulsing static image (INIT), three sine-bent bitmap meshes sized by volume (WAVE), a shrinking
 * lens of gradient curves (FOCUS), a dot sweeping across the width with a gradient trail
 * (LOADING), and nothing (END). setStatus drives mode changes: it cancels running animators,
 * prepares bitmaps and paints for the new mode, and starts that mode's animator. The animator's
 * update callback then mutates shared fields such as phase, amplitude, barWidth, mainRect and the
 * gradients, and invalidates. Each ValueAnimator update callback ignores frames unless status
 * matches its own mode, and onDraw dispatches on status to one draw helper. Sizes come from
 * computeLayout, which runs with zero width in the constructor and again from onSizeChanged with
 * the real size; setVolume feeds volume into either the WAVE amplitude or a horizontal scale of
 * the INIT image.
 */
package dradelor.sdk.support.voice.wave;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import net.jafama.FastMath;

public class ESVoiceWaveView extends View {
    /**
     * In FOCUS this is half the lens width, because mainRect spans width/2 ± barWidth; in LOADING
     * it is reset to dotSize and is the width of the dot rect.
     */
    public int barWidth;
    public int dotSize;
    /**
     * Extra distance the FOCUS glow lens reaches past its computed overhang at each end; LOADING
     * keeps it at 0.
     */
    public int trailOffset;
    public int strokeWidth;
    public int waveSpacing;
    public int maxScale;
    public int expandLimit;
    public int shiftLimit;
    public int flowDistance;
    /**
     * A tenth of the view height once onSizeChanged runs; it scales the amplitude target in
     * updateWaveLevel and is the amplitude that reset restores.
     */
    public int maxAmplitudeInt = 120;
    public int loadingX = 0;
    /**
     * Dot x from the previous LOADING frame, compared with loadingX to pick the trail side;
     * onSizeChanged sets it to width so the first frame, at width/2, counts as not increasing.
     */
    public int lastLoadingX = 0;
    /**
     * Divisor of the FOCUS glow overhang; a larger value gives a shorter overhang.
     */
    public float extent;
    public float scale = 1.2f;
    /**
     * In LOADING, the trail length behind the dot, recomputed on each frame.
     */
    public float maxAmplitude;
    /**
     * Divisor of barWidth that sets how far the FOCUS curve control points sit inside the lens
     * ends; larger values pull them toward the ends.
     */
    public float scaleFactor;
    private final Context context;
    /**
     * Set by the first setVolume call at volume 4 or more; until then quieter volumes are dropped,
     * and reset clears it again.
     */
    private boolean active;
    private boolean useScale = true;
    private boolean movingRight = true;
    private float phase;
    private float amplitude = 30.0f;
    /**
     * Radians of wave per pixel of x, 4.5π/width, so the view width holds 2.25 sine periods.
     */
    private float phaseStep;
    private float centerY;
    private float[] gradientStops;
    private int[] gradientColors;
    /**
     * Same RGB values as gradientColors with low alpha bytes (0x15 here, 0x11 for haloColors), for
     * the fainter layers.
     */
    private int[] glowColors;
    private int[] haloColors;
    private Paint primaryPaint;
    private Paint secondaryPaint;
    private Paint tertiaryPaint;
    private LinearGradient primaryGradient;
    private LinearGradient secondaryGradient;
    private LinearGradient tertiaryGradient;
    private Path mainPath;
    private Path secondaryPath;
    private RectF mainRect;
    private RectF secondaryRect;
    private int width;
    private int halfBitmapHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap idleBitmap;
    private Bitmap primaryMeshBitmap;
    private Bitmap secondaryMeshBitmap;
    private Bitmap tertiaryMeshBitmap;
    /**
     * Each vertex array holds (meshColumns+1)*(meshRows+1) x,y pairs row by row, the layout
     * drawBitmapMesh reads; baseVertices keeps the undeformed grid and the other three are bent
     * per layer.
     */
    private int meshRows;
    private int meshColumns;
    private int meshVertexCount;
    private float[] baseVertices;
    private float[] primaryVertices;
    private float[] secondaryVertices;
    private float[] tertiaryVertices;
    private Rect idleRect;
    private ValueAnimator phaseAnimator;
    private ValueAnimator amplitudeAnimator;
    private ValueAnimator expandAnimator;
    private ValueAnimator loadingAnimator;
    private ObjectAnimator scaleAnimator;
    private LinearInterpolator phaseInterpolator;
    private LinearInterpolator amplitudeInterpolator;
    private LinearInterpolator scaleInterpolator;
    private LinearInterpolator loadingInterpolator;
    private DecelerateInterpolator expandInterpolator;
    /**
     * Starts at END, so setStatus accepts nothing but INIT until the view is initialised.
     */
    private Status status = Status.END;

    public ESVoiceWaveView(Context context) {
        this(context, null);
    }

    public ESVoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ESVoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // No size is known yet, so this pass uses width 0; onSizeChanged reruns it with the
        // measured size.
        computeLayout();

        gradientStops = new float[]{0.05f, 0.5f, 1.0f};
        gradientColors = new int[]{Color.parseColor("#eb4c89"), Color.parseColor("#74fddb"), Color.parseColor("#266eff")};
        glowColors = new int[]{Color.parseColor("#15eb4c89"), Color.parseColor("#1574fddb"), Color.parseColor("#15266eff")};
        haloColors = new int[]{Color.parseColor("#11eb4c89"), Color.parseColor("#1174fddb"), Color.parseColor("#11266eff")};

        phaseInterpolator = new LinearInterpolator();
        amplitudeInterpolator = new LinearInterpolator();
        scaleInterpolator = new LinearInterpolator();
        loadingInterpolator = new LinearInterpolator();
        expandInterpolator = new DecelerateInterpolator();
    }

    /**
     * Only stores the value; the mesh picks up the new amplitude on the next updatePhase tick,
     * which rebuilds the control points and redraws. The Integer cast matches the ofInt animator.
     */
    private void updateAmplitude(ValueAnimator animation) {
        if (status != Status.WAVE) {
            return;
        }
        this.amplitude = (Integer) animation.getAnimatedValue();
    }

    private void updatePhase(ValueAnimator valueAnimator) {
        if (status != Status.WAVE) {
            return;
        }
        this.phase = (Float) valueAnimator.getAnimatedValue();
        updateControlPoints();
        invalidate();
    }

    private void startLoading() {

        barWidth = dotSize;
        trailOffset = 0;

        // Keyframes are spaced evenly over the 2000 ms loop, so with width 1080 the dot runs
        // 540→0, 0→1080 and 1080→540 in about 667 ms each, the middle leg twice as fast; it
        // repeats until cancelled.
        loadingAnimator = ValueAnimator.ofInt(width / 2, 0, width, width / 2);
        loadingAnimator.setDuration(2000L);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setInterpolator(loadingInterpolator);
        loadingAnimator.addUpdateListener(this::updateLoading);
        loadingAnimator.start();
    }

    private void updateWaveLevel(int level) {

        if (status != Status.WAVE) {
            // From END, setStatus ignores WAVE, so status stays END and updateAmplitude discards
            // the animated values.
            setStatus(Status.WAVE);
        }

        // Integer math is evaluated left to right: with view height 600 (maxAmplitudeInt 60),
        // level 7 gives 7*2*60/15 = 56 and level 15 gives 120.
        int target = level * 2 * maxAmplitudeInt / 15;
        if ((amplitudeAnimator != null) && amplitudeAnimator.isRunning()) {
            // Removing the listeners first stops the old animator from writing amplitude; the new
            // one starts from the current value, so rapid levels glide instead of jumping.
            amplitudeAnimator.removeAllUpdateListeners();
            amplitudeAnimator.cancel();
        }
        animateAmplitude(target);
    }

    /**
     * Cancels and clears only animators that are running; finished ones keep their reference. It
     * runs on every setStatus and from reset.
     */
    private void cancelAnimators() {
        if ((phaseAnimator != null) && phaseAnimator.isRunning()) {
            phaseAnimator.cancel();
            phaseAnimator = null;
        }
        if ((amplitudeAnimator != null) && amplitudeAnimator.isRunning()) {
            amplitudeAnimator.cancel();
            amplitudeAnimator = null;
        }
        if ((expandAnimator != null) && expandAnimator.isRunning()) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        if ((loadingAnimator != null) && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        if ((scaleAnimator != null) && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    private void animateAmplitude(int target) {
        // A 100 ms linear tween from the current amplitude, truncated to int, to the target.
        amplitudeAnimator = ValueAnimator.ofInt((int) amplitude, target);
        amplitudeAnimator.setDuration(100L);
        amplitudeAnimator.setInterpolator(amplitudeInterpolator);
        amplitudeAnimator.addUpdateListener(this::updateAmplitude);
        amplitudeAnimator.start();
    }

    private void startPhaseAnimation() {

        // 314.15927 is 100π, a whole number of 2π periods for all three layers, whose phase terms
        // are 1, 1.8 and 2.2 times phase. The restart after 40 s is therefore seamless, and the
        // main wave turns at 1.25 cycles per second.
        phaseAnimator = ValueAnimator.ofFloat(0.0f, 314.15927f);
        phaseAnimator.setDuration(40000L);
        phaseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        phaseAnimator.setInterpolator(phaseInterpolator);
        phaseAnimator.addUpdateListener(this::updatePhase);
        phaseAnimator.start();
    }

    private Float toScaledPx(Float old) {
        // Design values are scaled as dp at two-thirds size: at density 3, toScaledPx(25) =
        // 25/1.5*3 + 0.5 = 50.5, which callers truncate to 50.
        return dpToPx(old / 1.5f);
    }

    private void startPulse() {
        // Moves scaleX 1.5 → 2.0 → 1.5 every 2 s, repeating until cancelled.
        scaleAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.50f, 2.00f, 1.50f);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.setDuration(2000L);
        scaleAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With infinite repeats this runs only when the animator is cancelled or ended, so
                // stopping the pulse returns the view to normal width.
                setScaleX(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimator.start();
    }

    private void animateScaleTo(float target) {
        // The single-value form starts from the current scaleX, so each volume tween continues
        // smoothly from wherever the last one left off.
        scaleAnimator = ObjectAnimator.ofFloat(this, "scaleX", target);
        scaleAnimator.setInterpolator(scaleInterpolator);
        scaleAnimator.setRepeatCount(0);
        scaleAnimator.setDuration(250L);
        scaleAnimator.start();
    }

    private void updateControlPoints() {
        int col = 0;
        while (col < meshColumns) {
            // The index is the y of column col in row 1. Comparing it with the y buildMeshVertices
            // gives that row (bitmapHeight/2 + waveSpacing) means nothing is written until the
            // base grid has been built.
            if (halfBitmapHeight + waveSpacing == baseVertices[((meshColumns + 1) * 2) + (col * 2) + 1]) {
                float waveInput = primaryVertices[col * 2] * phaseStep - phase;
                float t = (float) FastMath.sin(waveInput);
                // The baseline is a quarter of the bitmap height plus 10: with bitmapHeight 400
                // and amplitude 60, the middle row moves between 50 and 170.
                float finalWaveOffset = (t * amplitude) + (bitmapHeight / 4) + 10;
                // Extra phase terms make the second and third layers move faster than the first,
                // and their amplitudes are 0.6 and 0.3 of it.
                float t2 = (float) FastMath.sin(waveInput - (phase * 0.8f));
                float secondaryOffset = (t2 * 0.6f * amplitude) + (bitmapHeight / 4) + 10;
                float t3 = (float) FastMath.sin(waveInput - (phase * 1.2f));
                float tertiaryOffset = (t3 * 0.3f * amplitude) + (bitmapHeight / 4) + 10;

                // Only the middle row is replaced; rows 0 and 2 keep their built positions, so
                // each image bends around a wavy centre line. The loop stops before the last
                // column, so that vertex stays put.
                primaryVertices[((meshColumns + 1) * 2) + (col * 2) + 1] = finalWaveOffset;
                secondaryVertices[((meshColumns + 1) * 2) + (col * 2) + 1] = secondaryOffset;
                tertiaryVertices[((meshColumns + 1) * 2) + (col * 2) + 1] = tertiaryOffset;
            }
            col++;
        }
    }

    /**
     * Returns the view to END, frees all bitmaps and stops animators; afterwards setStatus accepts
     * only INIT, which reloads what it needs.
     */
    private void reset() {
        status = Status.END;
        active = false;
        if (idleBitmap != null) {
            idleBitmap.recycle();
            idleBitmap = null;
        }
        if (primaryMeshBitmap != null) {
            primaryMeshBitmap.recycle();
            primaryMeshBitmap = null;
        }
        if (secondaryMeshBitmap != null) {
            secondaryMeshBitmap.recycle();
            secondaryMeshBitmap = null;
        }
        if (tertiaryMeshBitmap != null) {
            tertiaryMeshBitmap.recycle();
            tertiaryMeshBitmap = null;
        }

        cancelAnimators();
        amplitude = maxAmplitudeInt;
    }

    private Float dpToPx(Float old) {
        float density = context.getResources().getDisplayMetrics().density;
        // The +0.5 makes a later intValue round positive results to the nearest pixel.
        return (old * density) + 0.5f;
    }

    private void drawIdleBitmap(Canvas canvas) {
        canvas.drawBitmap(idleBitmap, null, idleRect, primaryPaint);
    }

    private void drawMeshWave(Canvas canvas) {
        if (primaryMeshBitmap != null) {
            // Density 0 means no density, which stops the canvas from density-scaling the bitmaps.
            canvas.setDensity(0);
            // Only the primary bitmap is checked before drawing; the layers are drawn in order, so
            // the tertiary layer ends on top.
            canvas.drawBitmapMesh(primaryMeshBitmap, meshColumns, meshRows, primaryVertices, 0, null, 0, null);
            canvas.drawBitmapMesh(secondaryMeshBitmap, meshColumns, meshRows, secondaryVertices, 0, null, 0, null);
            canvas.drawBitmapMesh(tertiaryMeshBitmap, meshColumns, meshRows, tertiaryVertices, 0, null, 0, null);
        }
    }

    private void drawFocusCurves(Canvas canvas) {
        mainPath.reset();
        mainPath.moveTo(mainRect.left, centerY);
        // Each cubic runs from the left to the right end of mainRect, with control points inset by
        // barWidth/scaleFactor and offset strokeWidth/2 from centerY. Such a cubic peaks at 0.75
        // of that offset, and FILL closes each subpath with its chord, so the pair fills a lens
        // 0.75 × strokeWidth thick.
        mainPath.cubicTo(mainRect.left + barWidth / scaleFactor, centerY - strokeWidth / 2, mainRect.right - barWidth / scaleFactor, centerY - strokeWidth / 2, mainRect.right, centerY);
        mainPath.moveTo(mainRect.left, centerY);
        mainPath.cubicTo(mainRect.left + barWidth / scaleFactor, centerY + strokeWidth / 2, mainRect.right - barWidth / scaleFactor, centerY + strokeWidth / 2, mainRect.right, centerY);
        secondaryPath.reset();
        // Uses the same control points as mainPath, but the ends reach out by (1.2*width -
        // 2*barWidth)/extent + trailOffset: width 1080, barWidth 15 and extent 30 give 42.2 px
        // plus trailOffset.
        secondaryPath.moveTo(mainRect.left - (((width * 1.20f) - (barWidth * 2)) / extent) - trailOffset, centerY);
        secondaryPath.cubicTo(mainRect.left + barWidth / scaleFactor, centerY - strokeWidth / 2, mainRect.right - barWidth / scaleFactor, centerY - strokeWidth / 2, mainRect.right + ((width * 1.20f) - (barWidth * 2)) / extent + trailOffset, centerY);
        secondaryPath.moveTo(mainRect.left - (((width * 1.20f) - (barWidth * 2)) / extent) - trailOffset, centerY);
        secondaryPath.cubicTo(mainRect.left + barWidth / scaleFactor, centerY + strokeWidth / 2, mainRect.right - barWidth / scaleFactor, centerY + strokeWidth / 2, mainRect.right + ((width * 1.20f) - (barWidth * 2)) / extent + trailOffset, centerY);
        canvas.drawPath(mainPath, primaryPaint);
        canvas.drawPath(secondaryPath, secondaryPaint);
    }

    private void drawLoadingBar(Canvas canvas) {
        if (movingRight) {
            secondaryPath.reset();
            // A triangle whose strokeWidth-tall base sits at the dot's left edge and whose tip
            // lies on centerY at the far end of secondaryRect, on the side chosen by movingRight.
            secondaryPath.moveTo(mainRect.left, centerY + strokeWidth / 2);
            secondaryPath.lineTo(secondaryRect.right, centerY);
        } else {
            secondaryPath.reset();
            secondaryPath.moveTo(mainRect.left, centerY + strokeWidth / 2);
            secondaryPath.lineTo(secondaryRect.left, centerY);
        }
        secondaryPath.lineTo(mainRect.left, centerY - strokeWidth / 2);
        secondaryPath.close();
        canvas.drawPath(secondaryPath, secondaryPaint);
        // The dot covers the triangle's base; its radius dotSize/2 uses integer division.
        canvas.drawCircle(mainRect.left, centerY, dotSize / 2, secondaryPaint);
    }

    private void startExpandAnimation() {
        // Keyframes are evenly spaced over 800 ms with deceleration, so the lens half-width
        // shrinks from width/2 - 10, nearly the full view, to 15 and then 10.
        expandAnimator = ValueAnimator.ofInt(width / 2 - 10, 15, 10);
        expandAnimator.setDuration(800L);
        expandAnimator.setInterpolator(expandInterpolator);
        expandAnimator.addUpdateListener(this::updateExpand);
        expandAnimator.start();
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the expand animation stops, handing over to LOADING with the dot size
                // restored.
                super.onAnimationEnd(animation);
                barWidth = dotSize;
                trailOffset = 0;
                setStatus(Status.LOADING);
            }
        });

    }

    private void ensureMesh() {
        // Bitmaps are decoded only on first use; if decoding fails, this returns before building
        // vertices.
        if (primaryMeshBitmap == null) {
            if (loadWaveBitmaps()) {
                return;
            }
        }
        buildMeshVertices();

    }

    private void initPaints() {
        initGradients();

        // Flag 1 is Paint.ANTI_ALIAS_FLAG; each layer gets the full-width gradient built just
        // above, so initGradients must run first.
        primaryPaint = new Paint(1);
        primaryPaint.setStyle(Paint.Style.FILL);
        primaryPaint.setShader(primaryGradient);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        primaryPaint.setStrokeJoin(Paint.Join.ROUND);

        secondaryPaint = new Paint(1);
        secondaryPaint.setStyle(Paint.Style.FILL);
        secondaryPaint.setShader(secondaryGradient);
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
        secondaryPaint.setStrokeJoin(Paint.Join.ROUND);

        tertiaryPaint = new Paint(1);
        tertiaryPaint.setStyle(Paint.Style.FILL);
        tertiaryPaint.setShader(tertiaryGradient);
        tertiaryPaint.setStrokeCap(Paint.Cap.ROUND);
        tertiaryPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void initGradients() {
        // The gradients span x from 0 to width, putting the stops at 5%, 50% and 100% of the view
        // width; left of 5% the first colour is clamped.
        primaryGradient = new LinearGradient(0, 0, width, 0, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        secondaryGradient = new LinearGradient(0, 0, width, 0, glowColors, gradientStops, Shader.TileMode.CLAMP);
        tertiaryGradient = new LinearGradient(0, 0, width, 0, haloColors, gradientStops, Shader.TileMode.CLAMP);
    }

    private void loadIdleBitmap() {
        if (idleBitmap == null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
                options.inScreenDensity = getResources().getDisplayMetrics().densityDpi;
                // An inDensity of 240 with the device densityDpi as target makes the decoder scale
                // the image as if it were authored at 240 dpi. On failure the error is printed and
                // idleBitmap stays null.
                options.inDensity = 240;
                idleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wave_000, options);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
    }

    private void buildMeshVertices() {
        if (primaryMeshBitmap == null) {
            return;
        }
        int row = 0;
        int index = 0;
        // Fills meshRows+1 rows and meshColumns+1 columns into all four arrays with identical
        // positions. Row y is row*bitmapHeight/meshRows in integer math; row 1 is pushed down by
        // waveSpacing and row 2 by twice that.
        while (row <= meshRows) {
            float originalY = (row * bitmapHeight) / meshRows;
            if (row == 0) {
                originalY = 0.0f;
            }
            if (row == 1) {
                originalY += waveSpacing;
            }
            if (row == 2) {
                originalY += waveSpacing * 2;
            }
            for (int i = 0; i <= meshColumns; i++) {
                // x starts at toScaledPx(-200), left of the view (about -399.5 at density 3), and
                // adds bitmapWidth*i/meshColumns, so the last column lands bitmapWidth further
                // right.
                float originalX = toScaledPx(-200f) + ((bitmapWidth * i) / meshColumns);
                baseVertices[index * 2] = originalX;
                primaryVertices[index * 2] = originalX;
                baseVertices[index * 2] = originalX;
                secondaryVertices[index * 2] = originalX;
                baseVertices[index * 2] = originalX;
                tertiaryVertices[index * 2] = originalX;
                baseVertices[(index * 2) + 1] = originalY;
                primaryVertices[(index * 2) + 1] = originalY;
                baseVertices[(index * 2) + 1] = originalY;
                secondaryVertices[(index * 2) + 1] = originalY;
                baseVertices[(index * 2) + 1] = originalY;
                tertiaryVertices[(index * 2) + 1] = originalY;
                index++;
            }
            row++;
        }
    }

    /**
     * @return true: 加载资源失败
     */
    private boolean loadWaveBitmaps() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
            options.inScreenDensity = getResources().getDisplayMetrics().densityDpi;
            options.inDensity = 240;
            // A null decode result makes getWidth throw, which the catch turns into a failure; the
            // mesh dimensions come from the primary bitmap alone.
            primaryMeshBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wave_111, options);
            secondaryMeshBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wave_222, options);
            tertiaryMeshBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wave_333, options);
            bitmapWidth = primaryMeshBitmap.getWidth();
            bitmapHeight = primaryMeshBitmap.getHeight();
            halfBitmapHeight = (bitmapHeight / 2);
            return false;
        } catch (Throwable e2) {
            e2.printStackTrace();
            return true;
        }
    }

    private void computeLayout() {

        int widthPx = toScaledPx(400f).intValue();
        int idleHeight = toScaledPx(244f).intValue();
        waveSpacing = toScaledPx(20f).intValue();
        dotSize = toScaledPx(25f).intValue();
        maxScale = toScaledPx(500f).intValue();
        expandLimit = toScaledPx(100f).intValue();
        shiftLimit = toScaledPx(40f).intValue();
        // Reads width, which is 0 on the constructor pass; onSizeChanged sets flowDistance itself
        // and reruns this method.
        flowDistance = width / 3;
        trailOffset = toScaledPx(100f).intValue();
        barWidth = toScaledPx(100f).intValue();
        strokeWidth = toScaledPx(25f).intValue();
        maxAmplitude = toScaledPx(100f).intValue();
        extent = toScaledPx(10f).intValue();
        scaleFactor = toScaledPx(3f).intValue();

        // At density 3 this is 504 columns, giving 505*3 = 1515 vertices and 3030 floats per
        // array.
        meshColumns = toScaledPx(252f).intValue();
        meshRows = 2;
        meshVertexCount = (meshColumns + 1) * (meshRows + 1);
        baseVertices = new float[meshVertexCount * 2];
        primaryVertices = new float[meshVertexCount * 2];
        secondaryVertices = new float[meshVertexCount * 2];
        tertiaryVertices = new float[meshVertexCount * 2];

        mainPath = new Path();
        secondaryPath = new Path();

        mainRect = new RectF((width / 2) - barWidth / 2, centerY / 2 - strokeWidth / 2, (width / 2) + barWidth / 2, centerY / 2 + strokeWidth / 2);
        secondaryRect = new RectF((width / 2) - barWidth / 2, centerY / 2 - strokeWidth / 2, (width / 2) + barWidth / 2, centerY / 2 + strokeWidth / 2);

        // This is float division, so the width-0 constructor pass yields infinity instead of
        // throwing. With width 1080, phaseStep is 4.5π/1080 ≈ 0.0131 radians per pixel.
        float samplingStep = 4.5f / width;
        phaseStep = (float) (samplingStep * Math.PI);

        // Centres the idle image on width/2 and centerY.
        int idleX = width / 2 - widthPx / 2;
        int idleY = (int) (centerY - idleHeight / 2);
        idleRect = new Rect(idleX, idleY, (idleX + widthPx), (idleY + idleHeight));
        ensureMesh();

    }

    /**
     * Works like initPaints, except that the secondary shader depends on status at call time: glow
     * while WAVE, the full-colour gradient while LOADING, and none otherwise. FOCUS calls this
     * before assigning its status, so it sees the previous mode.
     */
    private void initPaintsForState() {
        // set paint
        initGradients();
        primaryPaint = new Paint(1);
        primaryPaint.setStyle(Paint.Style.FILL);
        primaryPaint.setShader(primaryGradient);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        primaryPaint.setStrokeJoin(Paint.Join.ROUND);

        secondaryPaint = new Paint(1);
        secondaryPaint.setStyle(Paint.Style.FILL);
        if (status == Status.WAVE) {
            secondaryPaint.setShader(secondaryGradient);
        }
        if (status == Status.LOADING) {
            secondaryPaint.setShader(primaryGradient);
        }
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
        secondaryPaint.setStrokeJoin(Paint.Join.ROUND);

        tertiaryPaint = new Paint(1);
        tertiaryPaint.setStyle(Paint.Style.FILL);
        tertiaryPaint.setShader(tertiaryGradient);
        tertiaryPaint.setStrokeCap(Paint.Cap.ROUND);
        tertiaryPaint.setStrokeJoin(Paint.Join.ROUND);
    }


    private void updateExpand(ValueAnimator animation) {
        if (status != Status.FOCUS) {
            return;
        }
        barWidth = (int) animation.getAnimatedValue();
        // mainRect is centred on the view, and barWidth is its half-width.
        mainRect.left = width / 2 - barWidth;
        mainRect.right = width / 2 + barWidth;

        // While the lens is narrower than expandLimit, each frame raises scaleFactor by 0.5 and
        // extent by 1, and moves trailOffset left by 2 while it stays inside (-shiftLimit,
        // expandLimit). Once the lens is wider, scaleFactor decays by 0.2 and the overhang
        // settles.
        if (barWidth < expandLimit && scaleFactor < maxScale) {
            scaleFactor += 0.5;
            extent += 1f;
            if (trailOffset < expandLimit && trailOffset > -shiftLimit) {
                trailOffset -= 2;
            }
        } else {
            if (scaleFactor > toScaledPx(4f).intValue()) {
                scaleFactor -= 0.2;
            }
            trailOffset = toScaledPx(20f).intValue();
            extent = toScaledPx(10f);
        }

        // Rebuilding the gradients over mainRect makes the full colour range span the current lens
        // on every frame.
        primaryGradient = new LinearGradient(mainRect.left, 0, mainRect.right, 0, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        primaryPaint.setShader(primaryGradient);
        secondaryGradient = new LinearGradient(mainRect.left, 0, mainRect.right, 0, glowColors, gradientStops, Shader.TileMode.CLAMP);
        secondaryPaint.setShader(secondaryGradient);
        invalidate();
    }

    private void updateLoading(ValueAnimator animation) {
        if (status != Status.LOADING) {
            return;
        }
        barWidth = dotSize;
        trailOffset = 0;
        loadingX = (int) animation.getAnimatedValue();
        mainRect.left = loadingX;
        mainRect.right = loadingX + barWidth;

        secondaryRect.left = mainRect.left;
        secondaryRect.right = mainRect.right;
        // When x did not increase, the dot is heading left or is still, and the trail goes to its
        // right; otherwise it goes to its left. Either way the trail sits behind the dot.
        if (lastLoadingX >= loadingX) {
            movingRight = true;
            float middleX = width / 2;
            // The trail is longest at the centre and zero at the edges: with width 1080
            // (flowDistance 360), the dot at 540 trails 360 px and at 270 trails 180 px.
            float spreadProgress = Math.abs(middleX - mainRect.left) / middleX;
            maxAmplitude = flowDistance * (1f - spreadProgress);
            secondaryRect.right = secondaryRect.right + maxAmplitude;
            primaryGradient = new LinearGradient(mainRect.left, 0, mainRect.right, 0, new int[]{Color.parseColor("#eb4c89"), Color.parseColor("#eb4c89"), Color.parseColor("#eb4c89")}, gradientStops, Shader.TileMode.CLAMP);
            primaryPaint.setShader(primaryGradient);
            secondaryGradient = new LinearGradient(secondaryRect.left, 0, secondaryRect.right, 0, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        } else {
            movingRight = false;
            float middleX2 = width / 2;
            float spreadProgress2 = Math.abs(middleX2 - mainRect.left) / middleX2;
            maxAmplitude = flowDistance * (1f - spreadProgress2);
            secondaryRect.left = secondaryRect.left - maxAmplitude;
            primaryGradient = new LinearGradient(mainRect.left, 0, mainRect.right, 0, new int[]{Color.parseColor("#266eff"), Color.parseColor("#266eff"), Color.parseColor("#266eff")}, gradientStops, Shader.TileMode.CLAMP);
            primaryPaint.setShader(primaryGradient);
            secondaryGradient = new LinearGradient(secondaryRect.left, 0, secondaryRect.right, 0, gradientColors, new float[]{0.05f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        }
        secondaryPaint.setShader(secondaryGradient);

        // Near the edges the trail is no longer than the dot, so the dot gets the full gradient
        // instead of a single colour.
        if (maxAmplitude <= barWidth) {
            primaryGradient = new LinearGradient(mainRect.left, 0, mainRect.right, 0, gradientColors, gradientStops, Shader.TileMode.CLAMP);
            primaryPaint.setShader(primaryGradient);
        }
        lastLoadingX = loadingX;
        invalidate();
    }

    public void setVolume(int volume) {
        // Quiet input before any loud volume is ignored; after that every volume is used.
        if (volume < 4 && !active) {
            return;
        }
        active = true;
        int v = volume;
        // Low volumes are lifted by 3 and all are capped at 15: 2 becomes 5, 4 becomes 7, and 20
        // becomes 15.
        if (volume <= 4) {
            v = volume + 3;
        }
        if (v >= 15) {
            v = 15;
        }
        if (!useScale) {
            if (status != Status.INIT) {
                setStatus(Status.INIT);
                setScaleX(2);
            }

            // Maps v to a scale between 1 and 2: v 9 gives 1.6, and the tween then runs to 2.2.
            scale = (float) v / 15.0f + 1f;
            if ((scaleAnimator != null) && scaleAnimator.isRunning()) {
                // Cancelling the pulse fires its end listener, which resets scaleX to 1 before the
                // new tween starts.
                scaleAnimator.cancel();
            }
            animateScaleTo(scale + 0.6f);

        } else {
            updateWaveLevel(v);
        }
    }

    public void setUseScale(boolean use) {
        this.useScale = use;
        // Switches to INIT only when no loud volume has arrived yet, so a mode change mid-session
        // leaves the current display alone.
        if (!active && status != Status.INIT) {
            setStatus(Status.INIT);
            active = false;
        }
    }

    public Status getStatus() {
        return status;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators and frees the bitmaps; to show the view again, call setStatus(INIT).
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any exception from a draw helper is printed, and that frame draws nothing instead of
        // crashing.
        try {
            switch (status) {
                case END:
                    break;
                case INIT:
                    drawIdleBitmap(canvas);
                    break;
                case WAVE:
                    drawMeshWave(canvas);
                    break;
                case FOCUS:
                    drawFocusCurves(canvas);
                    break;
                case LOADING:
                    drawLoadingBar(canvas);
                    break;
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        // Integer division: a height of 601 gives centerY 300 and maxAmplitudeInt 60.
        centerY = h / 2;
        maxAmplitudeInt = h / 10;
        amplitude = maxAmplitudeInt;
        flowDistance = width / 3;
        lastLoadingX = width;

        computeLayout();

    }

    public void release() {
        reset();
    }

    public void setStatus(Status next) {
        // From END, only INIT is accepted; every other request is ignored without cancelling
        // anything.
        if (status == Status.END && next != Status.INIT) {
            return;
        }
        // Cancels the previous mode's animators before the new ones start, so their update
        // callbacks stop writing shared fields.
        cancelAnimators();
        switch (next) {
            case END:
                status = Status.END;
                break;
            case INIT:
                loadIdleBitmap();
                initPaints();
                startPulse();
                status = Status.INIT;
                break;
            case WAVE:
                // Status is set before the phase animator starts, so updatePhase's guard passes
                // from its first frame.
                status = Status.WAVE;
                loadWaveBitmaps();
                initPaints();
                startPhaseAnimation();
                break;
            case FOCUS:
                // Clears any scale left by the INIT pulse or by setVolume's scale tweens.
                setScaleX(1);
                initPaintsForState();
                startExpandAnimation();
                status = Status.FOCUS;
                break;
            case LOADING:
                // Set first, so initPaintsForState picks the LOADING shader and updateLoading's
                // guard passes.
                status = Status.LOADING;
                initPaintsForState();
                movingRight = true;
                startLoading();
                break;
        }
    }

    /**
     * The modes onDraw switches on; setStatus moves between them.
     */
    public enum Status {
        INIT,
        WAVE,
        FOCUS,
        LOADING,
        END
    }
}
