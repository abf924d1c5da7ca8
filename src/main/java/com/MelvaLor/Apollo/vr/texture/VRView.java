/*
 * A FrameLayout wraps a target IVRView and, once given a native GL texture ID, redirects its
 * children's drawing into a Surface backed by a SurfaceTexture on that texture, so the content can
 * be shown as a texture in the VR scene. createTexture builds the SurfaceTexture and Surface.
 * dispatchDraw then draws into that Surface, each posted frame raises a pending-frame counter, and
 * updateTextImageIfNeed drains it one updateTexImage per call. updateSize marks the size dirty and
 * drops the Surface, so the next createTexture or updateTextImageIfNeed rebuilds both at the new
 * size. Hover and touch input arrive as fractions of the view size, are turned into pixel
 * MotionEvents and dispatched; changes in the target's visibility reach the listener through post.
 */
package com.MelvaLor.Apollo.vr.texture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.MelvaLor.Apollo.annotations.NonNull;
import com.MelvaLor.Apollo.annotations.Nullable;
import com.MelvaLor.Apollo.util.ApolloLog;
import com.MelvaLor.Apollo.vr.IVRView;
import com.MelvaLor.Apollo.vr.event.EventHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class VRView extends FrameLayout implements IVRView {

    /**
     * Hover codes for onHoverEvent: enter and move dispatch at a new position, while exit reuses
     * the last one and then clears it.
     */
    public static final int HOVER_TYPE_ENTER = 1;
    public static final int HOVER_TYPE_MOVE = 2;
    public static final int HOVER_TYPE_EXIT = 3;

    private static final String TAG = "NativeTextureWrapper";

    private final int mViewID;
    /**
     * Bit field; the bit with value 4 is read by isBindWithVideo, and it stays 0 when the
     * four-argument constructor is used.
     */
    private int mVRViewFlag;
    /**
     * Holds the caller's array itself, not a copy.
     */
    @Nullable
    private float[] mVertexCoord;
    /**
     * A value of 0 means no texture, and createSurface then does nothing.
     */
    protected int mNativeTextureID;
    /**
     * Starts as GONE, so the first check that sees a visible target reports a change, and
     * updateTextImageIfNeed skips latching until then.
     */
    private int mLastVisibility;

    protected IVRView mTargetView;

    @Nullable
    private OnVisibilityChangedListener mOnVisibilityChangedListener;
    @Nullable
    private volatile SurfaceTexture mSurfaceTexture;
    @Nullable
    protected volatile Surface mSurface;
    /**
     * Frames posted by the producer but not yet latched; the frame listener increments it and
     * updateTextImageIfNeed decrements it.
     */
    private final AtomicInteger mTextureUpdateCount = new AtomicInteger(0);
    /**
     * Set by updateSize and cleared when the SurfaceTexture and Surface are rebuilt; it is
     * volatile so the write is seen by a thread other than the writer.
     */
    private volatile boolean mSizeChanged;
    /**
     * Last hover position in pixels, with -1 meaning no hover is active;
     * dispatchExternalTouchEvent places touches here.
     */
    private int mMoveX = -1;
    private int mMoveY = -1;
    /**
     * Result of the last hover dispatch, compared against the next one to decide on a redraw.
     */
    private boolean mLastEventConsumed = false;

    public VRView(@NonNull Context context, @NonNull IVRView targetView, int viewID,
            LayoutParams layoutParams, int flag,
            @Nullable float[] vrWorldPosition) {
        this(context, targetView, viewID, layoutParams);
        mVRViewFlag = flag;
        mVertexCoord = vrWorldPosition;
    }

    public VRView(@NonNull Context context, @NonNull IVRView targetView, int viewID,
            LayoutParams layoutParams) {
        super(context);
        mTargetView = targetView;
        mLastVisibility = GONE;
        addView(mTargetView.asView(), layoutParams);
        mViewID = viewID;
        setLayoutParams(layoutParams);
    }

    @Override
    public View asView() {
        return mTargetView.asView();
    }

    /**
     * mLastVisibility is updated at once, but the listener call is posted, and the listener is
     * checked again in run because it may be cleared before then. For example, GONE then VISIBLE
     * gives onVisibilityChanged(this, VISIBLE, GONE).
     */
    private void checkVisibilityChangedIfNeeded() {
        final int visibility = mTargetView.asView().getVisibility();
        final int oldVisibility = mLastVisibility;
        if (oldVisibility != visibility) {
            mLastVisibility = visibility;
            if (mOnVisibilityChangedListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnVisibilityChangedListener != null) {
                            mOnVisibilityChangedListener
                                    .onVisibilityChanged(VRView.this, visibility,
                                            oldVisibility);
                        }
                    }
                });
            }
        }
    }

    /**
     * The buffer size comes from the layout params' width and height fields, and the counter is
     * reset because a new SurfaceTexture has no pending frames.
     */
    private void createSurface() {
        if (mNativeTextureID == 0) {
            return;
        }

        mTextureUpdateCount.set(0);
        mSurfaceTexture = new SurfaceTexture(mNativeTextureID);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int width = layoutParams.width;
        int height = layoutParams.height;
        ApolloLog.d(TAG, "[createTexture] width:" + width + ", height:" + height);
        // setDefaultBufferSize exists only from API 15.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mSurfaceTexture.setDefaultBufferSize(width, height);
        }
        mSurface = new Surface(mSurfaceTexture);

        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mTextureUpdateCount.incrementAndGet();
            }
        });
    }

    private void releaseSurface() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * A video-bound view keeps its existing Surface unless the size changed, so whatever writes
     * video into it keeps the same target; any other view is always rebuilt.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void createTexture(int textureID) {
        mNativeTextureID = textureID;
        if (isBindWithVideo()) {
            if (mSizeChanged) {
                mSizeChanged = false;
                releaseSurface();
                createSurface();
            }
        } else {
            releaseSurface();
            createSurface();
        }
        post(new Runnable() {
            @Override
            public void run() {
                checkVisibilityChangedIfNeeded();
            }
        });
    }

    /**
     * With the ID at 0, a later rebuild in updateTextImageIfNeed creates nothing.
     */
    public void destroyTexture() {
        mNativeTextureID = 0;
        releaseSurface();
    }

    /**
     * Without a Surface the children draw normally; with one they draw into a canvas locked from
     * it instead of the screen.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSurface == null) {
            super.dispatchDraw(canvas);
            return;
        }

        checkVisibilityChangedIfNeeded();
        Canvas surfaceCanvas = mSurface.lockCanvas(null);
        // Clears the buffer so the previous frame's pixels do not show through transparent areas.
        surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.dispatchDraw(surfaceCanvas);
        // Posting the buffer fires onFrameAvailable, which queues a frame for
        // updateTextImageIfNeed.
        mSurface.unlockCanvasAndPost(surfaceCanvas);
    }


    /**
     * The event's location is overwritten with the last hover pixel position, so a touch lands
     * where the hover is; without a hover it lands at (-1, -1).
     */
    public boolean dispatchExternalTouchEvent(MotionEvent vrMotionEvent) {
        vrMotionEvent.setLocation(mMoveX, mMoveY);
        boolean hasConsume = dispatchTouchEvent(vrMotionEvent);
        final int actionMasked = vrMotionEvent.getAction();
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_DOWN) {
            postInvalidate();
        }
        return hasConsume;
    }

    public int getVRViewFlag() {
        return mVRViewFlag;
    }

    @Override
    public VRViewState getVRViewState() {
        return mTargetView.getVRViewState();
    }

    @Nullable
    public float[] getVertexCoord() {
        return mVertexCoord;
    }

    public int getViewID() {
        return mViewID;
    }

    public boolean isBindWithVideo() {
        return (mVRViewFlag & 4) != 0;
    }


    /**
     * Positions are fractions of the view size: with width 800 and positionX 0.25 the event goes
     * to x = 200.
     */
    public boolean onHoverEvent(int type, float positionX, float positionY) {
        switch (type) {
            // After logging, enter falls through into the move branch, where type 1 selects
            // ACTION_HOVER_ENTER.
            case HOVER_TYPE_ENTER:
                ApolloLog.d(TAG, "CALLBACK_ID_HEAD_HOVER_ENTER");
            case HOVER_TYPE_MOVE: {
                int action = type == 1 ? MotionEvent.ACTION_HOVER_ENTER
                        : MotionEvent.ACTION_HOVER_MOVE;
                int width = getWidth();
                int height = getHeight();
                int moveX = (int) (width * positionX);
                int moveY = (int) (height * positionY);
                mMoveX = moveX;
                mMoveY = moveY;

                MotionEvent vrMotionEvent = EventHelper.getHoverEvent(mMoveX, mMoveY, action);

                boolean currentEventConsumed = dispatchHoverEvent(vrMotionEvent);
                // A redraw is requested only when the consumed state flips, for example when the
                // hover moves onto or off a child that handles it.
                if (currentEventConsumed != mLastEventConsumed) {
                    invalidate();
                }
                mLastEventConsumed = currentEventConsumed;
                return mLastEventConsumed;
            }
            case HOVER_TYPE_EXIT: {
                ApolloLog.d(TAG, "CALLBACK_ID_HEAD_HOVER_EXIT");
                MotionEvent hoverEvent = EventHelper.getHoverEvent(mMoveX, mMoveY,
                        MotionEvent.ACTION_HOVER_EXIT);
                // Exit is sent at the last hover position, and the position is cleared only
                // afterwards.
                mLastEventConsumed = dispatchHoverEvent(hoverEvent);
                invalidate();
                mMoveX = -1;
                mMoveY = -1;
                return mLastEventConsumed;
            }
            default:
                return mLastEventConsumed;
        }
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mOnVisibilityChangedListener = listener;
    }

    /**
     * The new size is applied to both the wrapper and the target. Only the Surface is dropped
     * here, and dispatchDraw draws normally until createTexture or updateTextImageIfNeed rebuilds
     * the Surface and SurfaceTexture.
     */
    public void updateSize(int width, int height) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        setLayoutParams(layoutParams);
        mTargetView.asView().setLayoutParams(layoutParams);
        mSizeChanged = true;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Any pending size change is rebuilt first. While the view is not visible, posted frames keep
     * adding to the counter and nothing is latched. Each call latches at most one frame;
     * updateTexImage must run on the thread whose GL context owns the texture.
     */
    public void updateTextImageIfNeed(boolean needInvalidate) {
        if (mSizeChanged) {
            releaseSurface();
            createSurface();
            mSizeChanged = false;
        }
        if (mLastVisibility != VISIBLE) {
            return;
        }
        if (mTextureUpdateCount.get() > 0 && mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
            mTextureUpdateCount.decrementAndGet();
        }
        // A redraw is requested while animating, even if the caller did not ask for one, so new
        // frames keep reaching the texture.
        if (needInvalidate || getVRViewState() == VRViewState.ANIMATING) {
            postInvalidate();
        }
    }

    public interface OnVisibilityChangedListener {

        void onVisibilityChanged(VRView hostView, int visibility, int oldVisibility);
    }


}
