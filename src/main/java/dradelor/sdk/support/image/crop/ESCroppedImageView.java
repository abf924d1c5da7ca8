package dradelor.sdk.support.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * An image view for JS apps that loads a picture from a URL, can cut a region of it out through
 * shapes (crop) and can draw shapes over it (draw).
 * <p>
 * Each path goes with the paint at the same index; paths past the last paint take the last one,
 * and with no paints a plain black fill is used. crop keeps the w×h region of the picture whose
 * top-left corner is (left, top), and of it only what the shapes cover (all of it when there are
 * no paths); the shapes are in the region's coordinates. draw paints the shapes over the view,
 * moved by (left, top). Both may come before the picture has loaded: the latest crop and draw
 * apply once it is there.
 */
public class ESCroppedImageView extends ImageView {

    private Bitmap source;
    private Bitmap cropped;
    private CustomTarget<Bitmap> target;

    private boolean cropSet;
    private int cropWidth;
    private int cropHeight;
    private int cropTop;
    private int cropLeft;
    private List<Path> cropPaths = new ArrayList<>();
    private List<Paint> cropPaints = new ArrayList<>();

    private int drawLeft;
    private int drawTop;
    private List<Path> drawPaths = new ArrayList<>();
    private List<Paint> drawPaints = new ArrayList<>();

    public ESCroppedImageView(Context context) {
        super(context);
    }

    /**
     * Loads the picture from the URL (http(s), file or content); it replaces the picture of an
     * earlier load.
     */
    public void load(String url) {
        clearLoad();
        target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                source = resource;
                render();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                source = null;
                render();
            }
        };
        Glide.with(this).asBitmap().load(url).into(target);
    }

    public void draw(int left, int top, List<Path> paths, List<Paint> paints) {
        drawLeft = left;
        drawTop = top;
        drawPaths = paths;
        drawPaints = paints;
        invalidate();
    }

    public void crop(int w, int h, int top, int left, List<Path> paths, List<Paint> paints) {
        if (w <= 0 || h <= 0) {
            throw new IllegalArgumentException("crop size must be positive: " + w + "x" + h);
        }
        cropSet = true;
        cropWidth = w;
        cropHeight = h;
        cropTop = top;
        cropLeft = left;
        cropPaths = paths;
        cropPaints = paints;
        render();
    }

    /**
     * Drops the picture, the crop and the shapes; the view can load again afterwards.
     */
    public void release() {
        clearLoad();
        source = null;
        cropSet = false;
        cropPaths = new ArrayList<>();
        cropPaints = new ArrayList<>();
        drawPaths = new ArrayList<>();
        drawPaints = new ArrayList<>();
        render();
    }

    private void clearLoad() {
        if (target != null) {
            // Cleared through the application so that a view whose activity is gone can still
            // let go of its request.
            Glide.with(getContext().getApplicationContext()).clear(target);
            target = null;
        }
    }

    private void render() {
        Bitmap old = cropped;
        cropped = null;
        if (source == null) {
            setImageDrawable(null);
        } else if (cropSet) {
            cropped = cut(source);
            setImageBitmap(cropped);
        } else {
            setImageBitmap(source);
        }
        if (old != null) {
            old.recycle();
        }
        invalidate();
    }

    private Bitmap cut(Bitmap picture) {
        Bitmap out = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (!cropPaths.isEmpty()) {
            drawShapes(canvas, cropPaths, cropPaints);
            picturePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(picture, -cropLeft, -cropTop, picturePaint);
        return out;
    }

    private static void drawShapes(Canvas canvas, List<Path> paths, List<Paint> paints) {
        Paint fallback = paints.isEmpty() ? new Paint(Paint.ANTI_ALIAS_FLAG) : null;
        for (int i = 0; i < paths.size(); i++) {
            Paint paint = fallback != null ? fallback : paints.get(Math.min(i, paints.size() - 1));
            canvas.drawPath(paths.get(i), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawPaths.isEmpty()) {
            canvas.save();
            canvas.translate(drawLeft, drawTop);
            drawShapes(canvas, drawPaths, drawPaints);
            canvas.restore();
        }
    }
}
