/*
 * Shows an audio-only playback screen: a disc graphic centered on the view, cover art cut to a
 * circle and spun without end, a pointer, a watermark and a text line near the bottom. Every size
 * comes from a 1920x1080 design multiplied by one scale factor, which the constructor computes
 * from the real display size. The constructor builds the views and starts the spin, resumeRotation
 * restarts or resumes it, and release cancels it. setAudioBg replaces the spinning art with an
 * image decoded from bytes.
 */
package com.jalrevio.runtime.dlna.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.huan.xiaoyoucast.R;

public class AudioVideoView extends ExVideoView {
    private final Context context;
    private final ImageView discImage;
    /**
     * Design-to-screen factor taken from the tighter of the two axes, so the 1920x1080 layout fits
     * without overflow. For a 1280x720 display it is 0.667; for 1920x1200 it is min(1.0, 1.11) =
     * 1.0.
     */
    private final float scale;
    /**
     * Created by startRotation; resumeRotation recreates it when it is null.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Bottom text line filled by setTvContent, separate from the inherited titleView.
     */
    private final TextView titleView2;

    public AudioVideoView(Context context) {
        super(context);
        this.context = context;
        DisplayMetrics lDisplayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(lDisplayMetrics);
        float width = lDisplayMetrics.widthPixels, height = lDisplayMetrics.heightPixels;
        scale = Math.min(width / 1920, height / 1080);
        RelativeLayout lContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        lContainer.setLayoutParams(lLayoutParams);

        RelativeLayout lCdContainer = new RelativeLayout(context);
        // The disc container size is multiplied by scale, like its children, so it keeps its
        // design proportion on every screen.
        lLayoutParams = new RelativeLayout.LayoutParams(
                (int) (668 * scale),
                (int) (668 * scale)
        );
        lLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lCdContainer.setLayoutParams(lLayoutParams);

        // Disc backdrop; at scale 0.667 it is (int)(600*0.667) = 400 px square inside the 445 px
        // container.
        ImageView lCdImage = new ImageView(context);
        lCdImage.setId(View.generateViewId());
        lCdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lCdImage.setImageResource(R.mipmap.xy_cd_bg);
        lLayoutParams = new RelativeLayout.LayoutParams(
                (int) (600 * scale),
                (int) (600 * scale)
        );
        lLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lCdContainer.addView(lCdImage, lLayoutParams);

        // Holds the circular cover art and is the target of the rotation animator; it is smaller
        // than the backdrop so the art sits inside the disc.
        discImage = new ImageView(context);
        discImage.setId(View.generateViewId());
        discImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lLayoutParams = new RelativeLayout.LayoutParams(
                (int) (394 * scale),
                (int) (394 * scale)
        );
        lLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lCdContainer.addView(discImage, lLayoutParams);

        ImageView lCdPoint = new ImageView(context);
        lCdPoint.setId(View.generateViewId());
        lCdPoint.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lCdPoint.setImageResource(R.mipmap.xy_cd_pointer);
        lLayoutParams = new RelativeLayout.LayoutParams(
                (int) (200 * scale),
                (int) (301 * scale)
        );
        lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lLayoutParams.rightMargin = (int) (20 * scale);
        lCdContainer.addView(lCdPoint, lLayoutParams);

        titleView2 = new TextView(context);
        // setTextSize takes sp by default, so the design pixel size goes through pxToSp to render
        // at 32*scale physical pixels.
        titleView2.setTextSize(pxToSp(context, 32 * scale));
        titleView2.setTypeface(titleView2.getTypeface(), Typeface.BOLD);
        titleView2.setTextColor(Color.WHITE);
        titleView2.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Margin is 8% of the real display height, e.g. 86 px on a 1080-tall screen, and does not
        // depend on scale.
        lLayoutParams2.bottomMargin = (int) (height * 0.08f);
        lContainer.addView(titleView2, lLayoutParams2);

        ImageView lWaterMark = new ImageView(context);
        lWaterMark.setId(View.generateViewId());
        lWaterMark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lWaterMark.setImageResource(R.mipmap.xy_watermark);
        lLayoutParams = new RelativeLayout.LayoutParams(
                (int) (120 * scale),
                LayoutParams.WRAP_CONTENT
        );
        lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lLayoutParams.rightMargin = (int) (30 * scale);
        lLayoutParams.topMargin = (int) (30 * scale);
        lContainer.addView(lWaterMark, lLayoutParams);

        lContainer.addView(lCdContainer);
        addView(lContainer);

        // Restyles the label built by ExVideoView with scaled text and margins; it stays hidden
        // until setTitle gets a non-empty string.
        titleView.setTextSize(pxToSp(context, 32 * scale));
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        LayoutParams lParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lParams.gravity = Gravity.TOP | Gravity.LEFT;
        lParams.leftMargin = (int) (30 * scale);
        lParams.topMargin = (int) (30 * scale);
        titleView.setLayoutParams(lParams);

        startRotation();
    }

    /**
     * Returns a new square bitmap whose side is the shorter source side. The source is scaled, not
     * cropped, into that square: drawBitmap with a null source rect stretches the whole image, so
     * a 400x300 cover becomes 300x300 with its width compressed. An opaque black circle is drawn
     * first, then SRC_IN keeps source pixels only inside the circle, leaving the corners
     * transparent.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int squareSize = Math.min(width, height);

        Bitmap circleBitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, squareSize, squareSize);
        final RectF rectF = new RectF(rect);
        final float radius = squareSize / 2f;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return circleBitmap;
    }

    /**
     * One turn every 10 seconds at constant speed, repeated without end; resumeRotation then
     * starts it.
     */
    private void startRotation() {
        rotateAnimator = ObjectAnimator.ofFloat(discImage, "rotation", 0f, 360f);
        rotateAnimator.setDuration(10000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        resumeRotation();
    }

    /**
     * Divides by scaledDensity, the factor Android applies to sp values, so passing the result to
     * setTextSize yields pPxValue pixels. With scaledDensity 2.0, 32 px becomes 16 sp.
     */
    private float pxToSp(Context pContext, float pPxValue) {
        Resources res = pContext.getResources();
        return pPxValue / res.getDisplayMetrics().scaledDensity;
    }

    @Override
    public void release() {
        // After cancel the animator reports not started, so a later resumeRotation begins again
        // from 0 degrees.
        rotateAnimator.cancel();
    }

    /**
     * When the animator is null, startRotation builds it and calls back here, and that inner call
     * starts it; the outer call then finds it started and not paused and does nothing more. A
     * never-started or cancelled animator starts from 0 degrees, a paused one continues where it
     * stopped, and a running one is left alone.
     */
    public void resumeRotation() {
        if (rotateAnimator == null) {
            startRotation();
        }

        if (!rotateAnimator.isStarted()) {
            rotateAnimator.start();
        } else {
            if (rotateAnimator.isPaused()) {
                rotateAnimator.resume();
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void fix(int pWidth, int pHeight) {
    }

    @SuppressLint("ResourceAsColor")
    public void setAudioBg(byte[] pBgData, int pBgDataSize) {

        // decodeByteArray returns null for bytes it cannot decode; the method then returns and the
        // current background and art stay as they were.
        Bitmap lBgBmp = BitmapFactory.decodeByteArray(pBgData, 0, pBgDataSize);
        if (lBgBmp == null) {
            return;
        }
        setBackgroundColor(context.getColor(R.color.audio_bg));
        discImage.setImageBitmap(toCircleBitmap(lBgBmp));
    }

    @Override
    public void setMute(boolean pMute) {
        // Only records the flag; this view makes no sound of its own to mute.
        muted = pMute;

    }

    public void setTvContent(String pContent) {
        titleView2.setVisibility(VISIBLE);
        titleView2.setText(pContent);
    }

    @Override
    public void setUseControl(boolean pUseControl) {
        // no need
    }
}
