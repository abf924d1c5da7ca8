/*
 * Draws a thumbnail preview above a RangeSeekBar's thumb, taking images from a sprite sheet in
 * which each sprite is one grid bitmap of frames and each frame has its own timestamp. drawCurrent
 * turns the thumb's percent into a time and finds the sprite and frame that cover it. It draws
 * that frame with rounded corners, a time label and a stroke or focus ring. When focused, it also
 * lays out neighbouring frames to the left and right, crossing into adjacent sprites until it
 * reaches a screen edge. bind must run before drawing: it takes the frame size from the sheet and
 * starts asynchronous bitmap loads, either for every sprite or for a window around the current
 * one, and drawCurrent slides that window as the thumb moves.
 */
package dradelor.sdk.support.component.rangeseekbar;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import dradelor.sdk.support.EsCallback;
import dradelor.sdk.support.IEsTraceable;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;

import java.util.Locale;

public class PreviewHelper{
    static final String TAG = PreviewHelper.class.getSimpleName();
    /**
     * Owner view whose progress geometry, thumb percent, max progress and Context supply every
     * position, time and asset used here.
     */
    RangeSeekBar seekBar;

    // Paint objects
    private Paint strokePaint;
    private Paint focusPaint;

    // Position of the seek bar on screen
    private int viewX, viewY;

    // Feature flags
    private boolean enabled = true;
    /**
     * When true, bind requests every sprite and drawCurrent never reloads; when false, only the
     * sprites within preloadRange of the current one are kept loaded.
     */
    private boolean fullPreload = true;
    /**
     * Number of sprites loaded on each side of the current one, e.g. current sprite 5 with range 2
     * loads sprites 3 to 7, clamped to the sheet's bounds.
     */
    private int preloadRange = 2;

    // Layout dimensions
    private int offsetY = 36;
    /**
     * Preview width in scaled pixels; -1 means unset until bind fills it from the sheet.
     */
    private int frameWidth = -1;
    /**
     * Extra height added above the progress bar's top edge; the preview spans from frameGap above
     * the bar's top down to the bar's bottom, both shifted up by the offset.
     */
    private int frameGap = -1;
    /**
     * True while frameWidth comes from the sheet, so each bind replaces it; setFrameWidth clears
     * it.
     */
    private boolean frameWidthFromSheet = false;
    /**
     * Same role as frameWidthFromSheet, but for frameGap and setFrameGap.
     */
    private boolean frameGapFromSheet = false;
    /**
     * Corner radius in scaled pixels, shared by frame images, strokes, focus rings and the label
     * background.
     */
    private int cornerRadius = 8;
    private int strokeWidth = 2;
    private int strokeColor = Color.WHITE;

    // Text configuration
    private boolean textEnabled = true;
    private int textColor = Color.WHITE;
    private int textSize = 32;
    private int textBottomMargin = 16;
    private int textPadding = 32;
    private boolean boldText = true;
    private String fontFamily = null;

    // Focus state
    private boolean focused = false;
    /**
     * Horizontal gap in scaled pixels between neighbouring frames drawn while focused.
     */
    private int frameSpacing = 32;
    /**
     * Size factor for the current frame while focused; 1 leaves it unchanged and 1.2 adds 10% of
     * the width and height on each side.
     */
    private float focusScale = 1;
    private int focusInnerStrokeColor = 0xFF000000;
    private int focusStrokeColor = 0xFF336DFF;
    private int focusInnerStrokeWidth = 4;
    private int focusStrokeWidth = 8;

    // Resource management
    private SpriteSheet spriteSheet;
    /**
     * Kept from bind so drawCurrent can pass it to later reload requests.
     */
    private IEsTraceable traceable;
    /**
     * Set in init, so every setter that calls scale depends on the constructor having run.
     */
    private ScreenMetrics metrics;

    // Reusable geometry objects (optimization)
    private RectF thumbRect;
    /**
     * Reused rectangles. Each compute or get method overwrites and returns the same object, so a
     * returned rectangle stays valid only until the next call of that method.
     */
    private RectF scaledFocusRect;
    private RectF focusRect;
    private RectF textRect;
    private Rect frameRect;

    /**
     * Tried in this order when loading a custom font from assets.
     */
    private static final String[] FONT_EXTENSIONS = {".ttf", ".otf"};

    /**
     * init runs here and records the seek bar's on-screen position once, at construction.
     */
    public PreviewHelper(RangeSeekBar seekBar) {
        this.seekBar = seekBar;
        init();
    }

    /**
     * Draws frames spriteFrameIndex-1 down to 0 of the current sprite, to the left of the thumb.
     * Frame i sits (spriteFrameIndex-i) steps of frameWidth+frameSpacing left of the thumb's left
     * edge; e.g. index 3, width 100, spacing 20 puts frame 2 at left-120 to left-20. Returns frame
     * 0's rect only when all spriteFrameIndex frames were drawn, otherwise null, so the caller
     * continues into the previous sprite only when this row reached its first frame.
     */
    private RectF drawLeftFrames(Canvas canvas, Paint paint, Bitmap bitmap, RectF firstthumbRect, int spriteFrameIndex) {
        RectF rect = null;
        int count = 0;
        for (int i = spriteFrameIndex - 1; i >= 0; i--) {
            Rect frameRect = getFrameRect(i);
            int frameLeft = (int) (firstthumbRect.left - (spriteFrameIndex - i) * (frameWidth + frameSpacing));
            int frameRight = frameLeft + frameWidth;
            // viewX converts view coordinates to screen coordinates; a frame whose right edge is
            // left of the screen is off-screen, and so is every frame after it.
            if(viewX + frameRight < 0){
                break;
            }
            count += 1;

            Log.d("previewInfo","drawOtherFrame left " + i);
            RectF currentRect = new RectF(frameLeft, firstthumbRect.top, frameRight, firstthumbRect.bottom);
            drawFrameBitmap(canvas, paint, bitmap, frameRect, currentRect);
            drawStroke(canvas, currentRect);
            if(count >= spriteFrameIndex){
                rect = currentRect;
            }
        }
        return rect;
    }

    /**
     * Draws the frames after spriteFrameIndex to the right of the thumb, with the first neighbour
     * starting frameSpacing past the thumb's right edge. Returns the last frame's rect only when
     * every remaining frame fit before the screen's right edge, otherwise null.
     */
    private RectF drawRightFrames(Canvas canvas, Paint paint, Bitmap bitmap, RectF firstthumbRect, int spriteFrameIndex,int spriteFrameCount) {
        int count = 0;
        RectF rect = null;
        for (int i = spriteFrameIndex + 1; i < spriteFrameCount; i++) {
            Rect frameRect = getFrameRect(i);
            int frameLeft = (int) (firstthumbRect.right + (i - spriteFrameIndex - 1) * (frameWidth + frameSpacing) + frameSpacing);
            int frameRight = frameLeft + frameWidth;
            // The loop stops at the first frame that starts past the screen width.
            if(viewX + frameLeft > metrics.getScreenWidth()){
                break;
            }
            count += 1;

            Log.d("previewInfo","drawOtherFrame right " + i);
            RectF currentRect = new RectF(frameLeft, firstthumbRect.top, frameRight, firstthumbRect.bottom);
            drawFrameBitmap(canvas, paint, bitmap, frameRect, currentRect);
            drawStroke(canvas, currentRect);
            if(count >= spriteFrameCount - spriteFrameIndex - 1){
                rect = currentRect;
            }
        }
        return rect;
    }

    /**
     * Draws a whole earlier sprite right to left, ending just left of firstthumbRect. When its
     * frame 0 is drawn (count reaches frameCount) and an earlier sprite exists, it recurses from
     * that rect, so the chain runs across sprites until the screen edge, sprite 0 or an unloaded
     * bitmap stops it.
     */
    private void drawLeftSprites(Canvas canvas, Paint paint, RectF firstthumbRect, int currentSprite) {
        SpriteSheet.Sprite sprite = spriteSheet.sprites[currentSprite];
        Bitmap bitmap = sprite.bitmap;
        int frameCount = sprite.frameCount;
        if(!BitmapUtils.isValid(bitmap)) return;
        int count = 0;
        for (int i = frameCount - 1; i >= 0; i--) {
            Rect frameRect = getFrameRect(i);
            int frameLeft = (int) (firstthumbRect.left - (frameCount - i) * (frameWidth + frameSpacing));
            int frameRight = frameLeft + frameWidth;
            if(viewX + frameRight < 0){
                break;
            }
            count += 1;

            Log.d("previewInfo","drawOtherFrame left currentSprite " + currentSprite + "->" + i);
            RectF currentRect = new RectF(frameLeft, firstthumbRect.top, frameRight, firstthumbRect.bottom);
            drawFrameBitmap(canvas, paint, bitmap, frameRect, currentRect);
            drawStroke(canvas, currentRect);
            if(count >= frameCount && currentSprite > 0){
                drawLeftSprites(canvas, paint, currentRect, currentSprite - 1);
            }
        }
    }

    /**
     * Lays out neighbours around the unscaled thumb rect. drawCurrent calls it before drawing the
     * current frame, so the possibly enlarged current frame covers the inner edges of the
     * neighbours. The two trailing checks cover a current frame that is first or last in its
     * sprite: the neighbour loops draw nothing there, so the chain starts directly in the adjacent
     * sprite.
     */
    private void drawNeighbors(int currentSprite,int spriteFrameIndex,RectF firstthumbRect,Canvas canvas, Paint paint) {
        Bitmap bitmap = spriteSheet.sprites[currentSprite].bitmap;
        int spriteFrameCount = spriteSheet.sprites[currentSprite].frameCount;


        // 绘制后面的帧
        if (spriteFrameIndex < spriteFrameCount - 1) {
            RectF currentRect = drawRightFrames(canvas,paint,bitmap,firstthumbRect, spriteFrameIndex, spriteFrameCount);
            // A null rect means the screen edge came first, so there is no room to continue into
            // the next sprite.
            if(currentRect != null){
                if(currentSprite < spriteSheet.spriteCount - 1){
                    drawRightSprites(canvas, paint, currentRect, currentSprite + 1);
                }
            }
        }

        // 绘制前面的帧
        if (spriteFrameIndex > 0) {
            RectF currentRect = drawLeftFrames(canvas,paint,bitmap,firstthumbRect, spriteFrameIndex);
            if(currentRect != null ){
                if(currentSprite > 0){
                    drawLeftSprites(canvas, paint, currentRect, currentSprite - 1);
                }
            }

        }

        if (spriteFrameIndex == spriteFrameCount - 1 && currentSprite < spriteSheet.spriteCount - 1) {
            drawRightSprites(canvas, paint, firstthumbRect, currentSprite + 1);
        }

        if (spriteFrameIndex == 0 && currentSprite > 0) {
            drawLeftSprites(canvas, paint, firstthumbRect, currentSprite - 1);
        }

    }

    /**
     * Draws a whole later sprite left to right, with frame i placed i steps of
     * frameWidth+frameSpacing after firstthumbRect's right edge plus one spacing. When all its
     * frames fit, it recurses into the next sprite from the last rect.
     */
    private void drawRightSprites(Canvas canvas, Paint paint, RectF firstthumbRect, int currentSprite) {
        SpriteSheet.Sprite sprite = spriteSheet.sprites[currentSprite];
        Bitmap bitmap = sprite.bitmap;
        if(!BitmapUtils.isValid(bitmap)) return;
        int frameCount = sprite.frameCount;
        int count = 0;
        for (int i = 0; i < frameCount; i++) {
            Rect frameRect = getFrameRect(i);
            int frameLeft = (int) (firstthumbRect.right + (frameWidth + frameSpacing) * i + frameSpacing);
            int frameRight = frameLeft + frameWidth;
            if(viewX + frameLeft > metrics.getScreenWidth()){
                break;
            }
            count += 1;

            Log.d("previewInfo","drawOtherFrame right currentSprite " + currentSprite + "->" + i);
            RectF currentRect = new RectF(frameLeft, firstthumbRect.top, frameRight, firstthumbRect.bottom);
            drawFrameBitmap(canvas, paint, bitmap, frameRect, currentRect);
            drawStroke(canvas, currentRect);
            if(count >= frameCount && currentSprite < spriteSheet.spriteCount - 1){
                drawRightSprites(canvas, paint, currentRect, currentSprite + 1);
            }
        }
    }

    /**
     * With rounded corners, a BitmapShader whose matrix maps the source grid cell onto the
     * destination rect fills a round rect with just that cell, scaled separately in x and y
     * (FILL). E.g. a 160x90 cell at (160,0) drawn into a 200x112 rect scales by 1.25 and 1.24.
     * CLAMP only affects pixels outside the bitmap. Without corners, the cell is copied directly
     * with the caller's paint.
     */
    private void drawFrameBitmap(Canvas canvas, Paint paint, Bitmap bitmap, Rect frameRect, RectF currentRect) {
        if (cornerRadius > 0) {
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(frameRect), currentRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(matrix);
            Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint.setShader(bitmapShader);
            canvas.drawRoundRect(currentRect, cornerRadius, cornerRadius, shaderPaint);
        } else {
            canvas.drawBitmap(bitmap, frameRect, currentRect, paint);
        }
    }

    /**
     * The paint is created on first use, and its color and width are set again on each call so
     * that setter changes show on the next draw. A width of 0 draws no stroke.
     */
    private void drawStroke(Canvas canvas, RectF currentRect) {
        if (strokeWidth > 0) {
            if(strokePaint == null){
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAntiAlias(true);
            }else{
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
            }
            canvas.drawRoundRect(currentRect, cornerRadius, cornerRadius, strokePaint);
        }
    }

    /**
     * Changes the caller's paint (color, size, centred alignment, typeface), and those changes
     * stay on that paint after the call. A font family is looked up as fonts/<family>.ttf and then
     * .otf from assets, and load errors are only logged. Bold applies only when no family is set.
     * A gradient strip behind the text runs from the label's top to the frame's bottom.
     */
    private void drawLabel(Canvas canvas, Paint paint, String timeText, RectF currentRect) {
        if(!textEnabled) return;
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setDither(true);
        if (!TextUtils.isEmpty(fontFamily)) {
            Typeface typeface = null;
            for (String extension : FONT_EXTENSIONS) {
                String assetPath = "fonts/" + fontFamily + extension;
                try {
                    typeface = Typeface.createFromAsset(seekBar.getContext().getAssets(), assetPath);
                } catch (Exception e) {
                    Log.e(TAG, "textFamily: " + e.getMessage());
                }
            }
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        } else if (boldText) {
            Typeface currentTypeface = paint.getTypeface();
            paint.setTypeface(currentTypeface != null ? Typeface.create(currentTypeface, Typeface.BOLD) : Typeface.DEFAULT_BOLD);
        }

        RectF textBgRect = computeTextRect(paint, currentRect);
        LinearGradient shader = createTextShader(textBgRect);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setShader(shader);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        Path path = new Path();
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // strip has square top corners and bottom corners matching the frame.
        path.addRoundRect(textBgRect,new float[]{0,0,0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius}, Path.Direction.CW);
        canvas.drawPath(path, backgroundPaint);
        float x = currentRect.left + currentRect.width() / 2;
        // Baseline sits textBottomMargin above the frame's bottom, horizontally centred.
        float y = currentRect.bottom - textBottomMargin;
        canvas.drawText(timeText, x, y, paint);
    }

    /**
     * Returns the first sprite whose last timestamp is at or after time, or the last sprite when
     * time is past them all. E.g. last timestamps 10000 and 20000: time 15000 gives 1, and 25000
     * also gives 1. The result covers the time only when sprites are in ascending time order.
     */
    private static int findSpriteIndex(SpriteSheet spriteSheet, long time) {
        int spriteIndex = -1;
        int spriteCount = spriteSheet.spriteCount;
        SpriteSheet.Sprite[] sprites = spriteSheet.sprites;
        for (int i = 0; i < spriteCount; i++) {
            SpriteSheet.Sprite sprite = sprites[i];
            long lastTimestamp = sprite.timestamps[sprite.frameCount - 1];
            Log.d("previewInfo","getCurrentSpriteIndex " + time + " " + lastTimestamp + " " + i);
            if (time <= lastTimestamp) {
                spriteIndex = i;
                break;
            }
        }
        if(spriteIndex == -1){
            spriteIndex = spriteCount - 1;
        }
        Log.d("previewInfo","getCurrentSpriteIndex currentSpriteIndex " + spriteIndex);
        return spriteIndex;
    }

    /**
     * The horizontal centre is the progress left plus width times percent. E.g. left 50, width
     * 1000, percent 0.25 gives 300, and frameWidth 200 spans 200 to 400. Vertically the rect is
     * lifted by offsetY plus half the distance from the bar's top to the thumb's bottom.
     */
    private RectF computeThumbRect() {
        // 计算具体的进度位置
        float progressStart = seekBar.getProgressLeft() + seekBar.getProgressWidth() * seekBar.thumb.percent;
        // 预览框相对进度条向上的偏移
        float offset = offsetY + (seekBar.thumb.bottom - seekBar.getProgressTop()) / 2f;
        if(thumbRect != null){
            thumbRect.set(progressStart - frameWidth / 2f, seekBar.getProgressTop() - frameGap - offset,
                    progressStart + frameWidth / 2f, seekBar.getProgressBottom() - offset);
        }else {
            thumbRect = new RectF(progressStart - frameWidth / 2f, seekBar.getProgressTop() - frameGap - offset,
                    progressStart + frameWidth / 2f, seekBar.getProgressBottom() - offset);
        }
        return thumbRect;
    }

    /**
     * Vertical gradient from transparent at the top to black at alpha 204 of 255 at the bottom,
     * clamped beyond those edges.
     */
    private LinearGradient createTextShader(RectF textBgRect){
        return new LinearGradient(textBgRect.left, textBgRect.top, textBgRect.left, textBgRect.bottom, Color.TRANSPARENT, Color.argb(204, 0, 0, 0), Shader.TileMode.CLAMP);
    }

    /**
     * Grows the rect equally on all sides around the same centre, e.g. width 200 with focusScale
     * 1.2 adds 20 per side for 240. A scale below 1 shrinks it.
     */
    private RectF computeFocusRect(RectF rect){
        float widthOffset = (rect.width() * (focusScale - 1)) / 2f;
        float heightOffset = (rect.height() * (focusScale - 1)) / 2f;
        if(scaledFocusRect != null){
            scaledFocusRect.set(rect.left - widthOffset, rect.top - heightOffset, rect.right + widthOffset, rect.bottom + heightOffset);
        }else{
            scaledFocusRect = new RectF(rect.left - widthOffset, rect.top - heightOffset, rect.right + widthOffset, rect.bottom + heightOffset);
        }
        return scaledFocusRect;
    }

    /**
     * Cells are numbered row by row. E.g. index 7 with 5 columns is row 1, column 2, and with
     * 160x90 cells gives (320,90,480,180). It uses the sheet's unscaled pixel size because it
     * addresses the source bitmap.
     */
    private Rect getFrameRect(int spriteFrameIndex){
        int row = spriteFrameIndex / spriteSheet.columns;
        int col = spriteFrameIndex % spriteSheet.columns;
        Rect frameRect = null;
        if(this.frameRect != null){
            this.frameRect.set(col * spriteSheet.frameWidth, row * spriteSheet.frameHeight, (col + 1) * spriteSheet.frameWidth, (row + 1) * spriteSheet.frameHeight);
            frameRect = this.frameRect;
        }else{
            frameRect = new Rect(col * spriteSheet.frameWidth, row * spriteSheet.frameHeight, (col + 1) * spriteSheet.frameWidth, (row + 1) * spriteSheet.frameHeight);
            this.frameRect = frameRect;
        }
        return frameRect;
    }

    /**
     * Calculates text rectangle from text metrics
     *
     * @param paint Paint with applied text size
     * @param currentRect frame rectangle the label is drawn on
     * @return RectF representing the text label bounds
     */
    private RectF computeTextRect(Paint paint, RectF currentRect) {
        // fontMetrics.top is negative, so the strip's top lies above the baseline by the font's
        // top extent plus textPadding. E.g. bottom 300, margin 16, top -30, padding 32 puts it at
        // 222.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        RectF textRect = null;
        if(this.textRect != null){
            this.textRect.set(currentRect.left, currentRect.bottom - textBottomMargin + fontMetrics.top - textPadding, currentRect.right, currentRect.bottom);
            textRect = this.textRect;
        }else{
            textRect = new RectF(currentRect.left, currentRect.bottom - textBottomMargin + fontMetrics.top - textPadding, currentRect.right, currentRect.bottom);
            this.textRect = textRect;
        }
        return textRect;
    }

    /**
     * Converts milliseconds to HH:MM:SS, dropping fractions of a second, e.g. 3725000 becomes
     * 01:02:05. Hours do not wrap, so 100 hours or more prints more digits. Locale.ENGLISH keeps
     * the digits ASCII.
     */
    private static String formatTime(long time) {
        long seconds = time / 1000;
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int secs = (int) (seconds % 60);

        return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Scales the default dimensions once; frameWidth and frameGap are left alone because bind
     * derives them from the sheet.
     */
    private void init() {
        // Scale dimensions using ScreenMetrics
        metrics = ScreenMetrics.getInstance();
        offsetY = metrics.scale(offsetY);
        cornerRadius = metrics.scale(cornerRadius);
        strokeWidth = metrics.scale(strokeWidth);
        frameSpacing = metrics.scale(frameSpacing);
        focusStrokeWidth = metrics.scale(focusStrokeWidth);
        focusInnerStrokeWidth = metrics.scale(focusInnerStrokeWidth);
        textSize = metrics.scale(textSize);
        textBottomMargin = metrics.scale(textBottomMargin);
        textPadding = metrics.scale(textPadding);


        // The screen position read here is the viewX the neighbour loops use to test frames
        // against the screen edges.
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        this.viewX = location[0];
        this.viewY = location[1];
        Log.d(TAG, "initDefaultValues 初始化 " + viewX + " " + viewY);
    }

    /**
     * Takes effect at the next bind or at the next sprite change in drawCurrent.
     */
    public void setPreloadRange(int preloadRange) {
        this.preloadRange = preloadRange;
    }

    public void setFullPreload(boolean fullPreload) {
        this.fullPreload = fullPreload;
    }

    /**
     * Null arguments are ignored and the current sheet stays bound. Otherwise the previous sheet's
     * bitmaps are recycled first. In windowed mode the current sprite is found from the sheet's
     * time and stored, so the first drawCurrent at that position does not request the same window
     * again.
     */
    public void bind(SpriteSheet spriteSheet,IEsTraceable traceable){
        if (spriteSheet == null || traceable == null) return;
        recycleBitmaps();
        // A value of -1 means unset, so the size comes from the sheet's frame size, and is taken
        // again from each newly bound sheet. A width or gap set earlier through a setter is kept.
        if (frameWidth < 0 || frameWidthFromSheet) {
            frameWidth = metrics.scale(spriteSheet.frameWidth);
            frameWidthFromSheet = true;
        }
        if (frameGap < 0 || frameGapFromSheet) {
            frameGap = metrics.scale(spriteSheet.frameHeight);
            frameGapFromSheet = true;
        }
        this.spriteSheet = spriteSheet;
        this.traceable = traceable;
        int startIndex = 0;
        int endIndex;
        int endSpriteIndex = spriteSheet.spriteCount - 1;
        if (fullPreload) {
            endIndex = endSpriteIndex;
        } else {
            int currentSprite = findSpriteIndex(spriteSheet, spriteSheet.time);
            spriteSheet.currentSpriteIndex = currentSprite;
            startIndex = Math.max(currentSprite - preloadRange, 0);
            endIndex = Math.min(currentSprite + preloadRange, endSpriteIndex);
        }

        preloadBitmaps(spriteSheet, startIndex, endIndex, traceable);
    }

    /**
     * Setters taking sizes expect unscaled values and convert them with metrics.scale.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = metrics.scale(cornerRadius);
    }

    public void setFocusScale(float focusScale) {
        this.focusScale = focusScale;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = metrics.scale(strokeWidth);
    }

    public void setBoldText(boolean boldText) {
        this.boldText = boldText;
    }

    public void setTextBottomMargin(int textBottomMargin) {
        this.textBottomMargin = metrics.scale(textBottomMargin);
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setTextSize(int textSize) {
        this.textSize = metrics.scale(textSize);
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = metrics.scale(textPadding);
    }

    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clearing the flag keeps this width across later binds instead of taking it from each sheet.
     */
    public void setFrameWidth(int frameWidth) {
        this.frameWidth = metrics.scale(frameWidth);
        this.frameWidthFromSheet = false;
    }

    /**
     * Without focus, or with no focus width, this draws just the plain stroke. The outer stroke is
     * centred on its path, so growing the rect by half the width puts the whole ring outside the
     * frame, e.g. width 8 grows it by 4 and covers 0 to 8 pixels outside. The inner rect is inset
     * by (8-4)/2 = 2, so a 4-pixel inner ring covers the part of that band nearest the frame.
     */
    public void drawFocus(Canvas canvas,RectF thumbRect) {
        if (!focused || focusStrokeWidth <= 0) {
            drawStroke(canvas, thumbRect);
            return;
        }
        // Initialize focus paint if needed
        if (focusPaint == null) {
            focusPaint = new Paint();
            focusPaint.setStyle(Paint.Style.STROKE);
            focusPaint.setAntiAlias(true);
        }
        // Draw outer focus stroke
        focusPaint.setColor(focusStrokeColor);
        focusPaint.setStrokeWidth(focusStrokeWidth);
        float outerExpand = focusStrokeWidth / 2f;
        if(focusRect == null){
            focusRect = new RectF();
        }
        focusRect.set(thumbRect.left - outerExpand, thumbRect.top - outerExpand,
                thumbRect.right + outerExpand, thumbRect.bottom + outerExpand);
        canvas.drawRoundRect(focusRect, cornerRadius + outerExpand,
                cornerRadius + outerExpand, focusPaint);

        // Draw inner focus stroke
        if (focusInnerStrokeWidth > 0) {
            focusPaint.setColor(focusInnerStrokeColor);
            focusPaint.setStrokeWidth(focusInnerStrokeWidth);
            float innerInset = (focusStrokeWidth - focusInnerStrokeWidth) / 2f;
            focusRect.set(focusRect.left + innerInset, focusRect.top + innerInset,
                    focusRect.right - innerInset, focusRect.bottom - innerInset);
            canvas.drawRoundRect(focusRect, cornerRadius + outerExpand - innerInset,
                    cornerRadius + outerExpand - innerInset, focusPaint);
        }
    }

    /**
     * Draws the neighbours, the current frame, its label, then the stroke or focus ring. Nothing
     * is drawn while the current sprite's bitmap is not yet loaded, and neighbours are also
     * skipped then.
     */
    protected void drawCurrent(Canvas canvas, Paint paint) {
        if (!enabled || spriteSheet == null){
            return;
        }

        // 播放进度对应的时间
        long time = (long) (seekBar.getMaxProgress() * seekBar.thumb.percent);

        // 计算当前 sprite 和当前 spriteFrame
        int spriteCount = spriteSheet.spriteCount;
        int currentSprite = -1;
        int spriteFrameIndex = -1;
        // Finds the first sprite covering the time, then its first frame with a timestamp at or
        // after the time. E.g. timestamps 0, 5000 and 10000 with time 6000 give frame 2, so the
        // label shows 10000 rather than the exact thumb time.
        for (int i = 0; i < spriteCount; i++) {
            SpriteSheet.Sprite sprite = spriteSheet.sprites[i];
            if (time <= sprite.timestamps[sprite.frameCount - 1]) {
                currentSprite = i;
                for (int j = 0; j < sprite.frameCount; j++) {
                    if(time <= sprite.timestamps[j]){
                        spriteFrameIndex = j;
                        break;
                    }
                }
                spriteFrameIndex = spriteFrameIndex == -1 ? sprite.frameCount - 1 : spriteFrameIndex;
                break;
            }
        }

        currentSprite = currentSprite == -1 ? spriteCount - 1 : currentSprite;
        spriteFrameIndex = spriteFrameIndex == -1 ? spriteSheet.sprites[currentSprite].frameCount - 1 : spriteFrameIndex;

        // Reloads only when the thumb enters a different sprite; preloadBitmaps skips sprites
        // already loaded or loading, so only sprites newly in the window are requested.
        if (!fullPreload && spriteSheet.currentSpriteIndex != currentSprite) {
            Log.d("previewInfo draw", "currentSpriteIndex " + currentSprite + " spriteFrameIndex " + spriteFrameIndex);
            int startIndex = Math.max(currentSprite - preloadRange, 0);
            int endIndex = Math.min(currentSprite + preloadRange, spriteCount - 1);
            preloadBitmaps(spriteSheet, startIndex, endIndex, traceable);
        }
        spriteSheet.currentSpriteIndex = currentSprite;
        Bitmap bitmap = spriteSheet.sprites[currentSprite].bitmap;

        // Loads finish asynchronously, so the frame can appear only on a later draw.
        if(!BitmapUtils.isValid(bitmap)) return;


        RectF thumbRect = computeThumbRect();

        RectF currentRect;
        // When focused, scale the thumb rect
        if (focused) {
            currentRect = computeFocusRect(thumbRect);
        } else {
            currentRect = thumbRect;
        }

        Log.d("previewInfo","drawCurrentFrame currentSprite " + currentSprite + "->" + spriteFrameIndex);
        // 绘制周围的帧
        if (focused) {
            drawNeighbors(currentSprite, spriteFrameIndex,thumbRect,canvas, paint);
        }
        // 绘制当前帧
        drawFrameBitmap(canvas, paint, bitmap, getFrameRect(spriteFrameIndex), currentRect);


        // draw Label
        drawLabel(canvas, paint, formatTime(spriteSheet.sprites[currentSprite].timestamps[spriteFrameIndex]), currentRect);


        // draw Stroke, focus has a special stroke
        drawFocus(canvas,currentRect);
    }

    /**
     * Sprites outside start..end are flagged out of range and lose their bitmap reference. Sprites
     * inside are requested unless already loaded or loading, at the full sheet size of columns
     * times frameWidth by rows times frameHeight. An empty window, e.g. a sheet with no sprites
     * giving end -1, returns without touching any sprite.
     */
    private static void preloadBitmaps(final SpriteSheet spriteSheet, int startIndex, int endIndex, IEsTraceable traceable) {
        Log.d("previewInfo","loadBitmaps start end " + startIndex + " " + endIndex);
        if(startIndex > endIndex){
            return;
        }
        SpriteSheet.Sprite[] sprites = spriteSheet.sprites;
        for (int i = 0; i < sprites.length; i++) {
            SpriteSheet.Sprite sprite = sprites[i];
            if (i < startIndex || i > endIndex) {
                sprite.outOfRange = true;
                sprite.loading = false;
                if (BitmapUtils.isValid(sprite.bitmap)) {
                    Log.d("previewInfo","bitmap需要销毁 " + i);
                    sprite.bitmap = null;
                }
                continue;
            }

            sprite.outOfRange = false;

            // The loading flag stops repeated calls from sending a second request for a sprite
            // whose first is still pending.
            if (BitmapUtils.isValid(sprite.bitmap) || sprite.loading) {
                continue;
            }

            sprite.loading = true;

            Log.d("previewInfo","bitmap需要创建 " + i);

            EsMap params = new EsMap();
            params.pushString("url", sprite.url);
            params.pushInt("width", spriteSheet.frameWidth * spriteSheet.columns);
            params.pushInt("height", spriteSheet.frameHeight * spriteSheet.rows);
            final int index = i;
            EsProxy.get().loadImageBitmap(traceable, params, new EsCallback<Bitmap, Throwable>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    sprite.loading = false;
                    // A result that arrives after the window has moved away from this sprite is
                    // discarded.
                    if(!sprite.outOfRange){
                        sprite.bitmap = bitmap;
                    }
                    Log.d("previewInfo","bitmap创建成功 " + bitmap.getByteCount() + " " + index + " " + !sprite.outOfRange);
                }

                @Override
                public void onFailed(Throwable e) {
                    // Clearing the flag lets a later preload call request this sprite again.
                    sprite.loading = false;
                    e.printStackTrace();
                }
            });
        }
    }

    public void setFocusInnerStrokeColor(int focusInnerStrokeColor) {
        this.focusInnerStrokeColor = focusInnerStrokeColor;
    }

    public void setFocusStrokeColor(int focusStrokeColor) {
        this.focusStrokeColor = focusStrokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Recycles every valid bitmap and then unbinds the sheet, so drawCurrent draws nothing until
     * the next bind.
     */
    public void recycleBitmaps(){
        if (spriteSheet == null) {
            return;
        }
        for (SpriteSheet.Sprite sprite : spriteSheet.sprites) {
            if (BitmapUtils.isValid(sprite.bitmap)) {
                sprite.bitmap.recycle();
            }
            sprite.bitmap = null;
        }
        spriteSheet = null;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = metrics.scale(offsetY);
    }

    public void setFocusInnerStrokeWidth(int focusInnerStrokeWidth) {
        this.focusInnerStrokeWidth = metrics.scale(focusInnerStrokeWidth);
    }

    public void setFocusStrokeWidth(int focusStrokeWidth) {
        this.focusStrokeWidth = metrics.scale(focusStrokeWidth);
    }
    /**
     * Controls, on the next draw, whether the current frame is scaled by focusScale, whether
     * neighbours are drawn and whether the focus ring replaces the stroke.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setFrameSpacing(int frameSpacing){
        this.frameSpacing = metrics.scale(frameSpacing);
    }

    /**
     * Clearing the flag keeps this gap across later binds instead of taking it from each sheet's
     * frame height.
     */
    public void setFrameGap(int frameGap) {
        this.frameGap = metrics.scale(frameGap);
        this.frameGapFromSheet = false;
    }
}
