/*
 * Renders mirrored video into one surface view and keeps that view sized to the window.
 * setRenderView creates the VideoPlayer together with a SurfaceView or TextureView. When the
 * surface becomes available it is handed to the player and the listener, and it is dropped when
 * destroyed. fix stores the window size, and resetViewSize recomputes the render view's size from
 * the video size, view model and angle through AspectRatioUtils; both do nothing until
 * setRenderView has run.
 */
package com.jalrevio.runtime.dlna.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import player.VideoPlayer;
import utils.AspectRatioUtils;

public class MirrorVideoView extends ExVideoView {


    /**
     * Last size that resetViewSize applied to renderView.
     */
    private int renderHeight;
    private int renderWidth;
    private int sourceHeight;
    private int sourceWidth;
    public View renderView;
    private Surface surface;
    private VideoPlayer player;
    private SurfaceListener listener;
    private Context context;
    /**
     * The initial video size is portrait, 1080 wide by 1920 tall; fix reuses these until
     * resetViewSize is called with the real stream size.
     */
    private int videoHeight = 1920;
    private int videoWidth = 1080;
    /**
     * Zero until fix is called; resetViewSize then falls back to this view's own size.
     */
    private int windowHeight;
    private int windowWidth;

    public MirrorVideoView(Context pContext) {
        super(pContext);
        initView(pContext);
    }

    private SurfaceView createSurfaceView() {
        SurfaceView lSurfaceView = new SurfaceView(context);
        // The surface belongs to the holder, so it is only dropped here, not released.
        lSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surface = surfaceHolder.getSurface();
                // setFrameRate exists from API 30 (R) onward; older releases skip the hint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    surface.setFrameRate(30f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                }
                // The player is created before the render view, so the surface reaches it unless
                // release has cleared it.
                if (player != null) {
                    player.setSurface(surface);
                }
                if (listener != null) {
                    listener.onSurfaceCreated(MirrorVideoView.this);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                if (listener != null) {
                    listener.onSurfaceChanged(MirrorVideoView.this, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.e("renderFrameToScreen", "surfaceDestroyed");
                surface = null;
                if (listener != null) {
                    listener.onSurfaceDestroyed(MirrorVideoView.this);
                }
            }
        });
        return lSurfaceView;
    }

    private TextureView createTextureView() {
        TextureView lTextureView = new TextureView(context);
        lTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Log.e("fix","onSurfaceTextureAvailable width::" + width +" height::" + height);
                // This Surface is built here from the texture, so this class owns it and releases
                // it when the texture is destroyed.
                surface = new Surface(surfaceTexture);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    surface.setFrameRate(30f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                }
                if (player != null) {
                    player.setSurface(surface);
                }
                if (listener != null) {
                    listener.onSurfaceCreated(MirrorVideoView.this);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                if (listener != null) {
                    Log.e("fix","onSurfaceTextureSizeChanged width::" + width +" height::" + height);
                    listener.onSurfaceChanged(MirrorVideoView.this, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                if (listener != null) {
                    listener.onSurfaceDestroyed(MirrorVideoView.this);
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        return lTextureView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context pContext) {
        context = pContext;
        LayoutParams lParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lParams.gravity = Gravity.CENTER;
        setLayoutParams(lParams);
    }

    /**
     * Frees the player and clears it; the render view remains, so later surface callbacks skip
     * setSurface.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Stores the window size even when no render view exists yet, so a later resetViewSize uses
     * it; otherwise it re-applies the last known video size at once.
     */
    public void fix(int pWidth, int pHeight) {
        windowWidth = pWidth;
        windowHeight = pHeight;
        if (renderView == null) return;
        resetViewSize(videoWidth, videoHeight);
    }

    public VideoPlayer getVideoPlayer() {
        return player;
    }

    /**
     * The screen size comes from fix if set, else from getWidth and getHeight, which are 0 before
     * this view is laid out. View models 5, 2 and 8 use computeVideoSize with the angle. Every
     * other model uses computeClipSize, and model 4 swaps that result when the angle is 90 or 270,
     * so a 1280x720 clip becomes 720x1280 params. The stream size is saved so fix can repeat the
     * calculation.
     */
    public void resetViewSize(int pVideoWidth, int pVideoHeight) {
        if (renderView == null) return;
        int[] lScreenWH = new int[2];
        lScreenWH[0] = windowWidth == 0 ? getWidth() : windowWidth;
        lScreenWH[1] = windowHeight == 0 ? getHeight() : windowHeight;
        Log.d("fix", getViewModel() +" resetViewSize windowSize[0] " + lScreenWH[0] + " windowSize[1] " + lScreenWH[1]);
        videoWidth = pVideoWidth;
        videoHeight = pVideoHeight;
        LayoutParams lParams = null;
        if (getViewModel() == 5 || getViewModel() == 2 || getViewModel() == 8) {
            int[] videoSize = AspectRatioUtils.computeVideoSize(lScreenWH, pVideoWidth, pVideoHeight, getAngle());
            lParams = new LayoutParams(videoSize[0], videoSize[1]);
        } else {
            int[] clipRectVideoSize = AspectRatioUtils.computeClipSize(lScreenWH, pVideoWidth, pVideoHeight);
            if (getViewModel() == 4) {
                if (getAngle() == 90 || getAngle() == 270) {
                    lParams = new LayoutParams(clipRectVideoSize[1], clipRectVideoSize[0]);
                } else {
                    lParams = new LayoutParams(clipRectVideoSize[0], clipRectVideoSize[1]);
                }
            } else {
                lParams = new LayoutParams(clipRectVideoSize[0], clipRectVideoSize[1]);
            }
        }
        lParams.gravity = Gravity.CENTER;
        renderView.setLayoutParams(lParams);
        // requestPointerCapture exists from API 26 (O) and only takes effect on a focused view,
        // hence both checks.
        if (getViewModel() == 12 && isFocused() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestPointerCapture();
        }
        Log.d("fix", getViewModel() + " resetViewSize " + lParams.width + " X " + lParams.height);
        renderWidth = lParams.width;
        renderHeight = lParams.height;
    }

    /**
     * Only a TextureView is rotated; a SurfaceView render view is left as it is.
     */
    public void rotateView(int pAngle) {
        if (renderView instanceof TextureView) {
            ((TextureView) renderView).setRotation(pAngle);
        }
    }

    public void setSourceSize(int pWidth, int pHeight) {
        sourceWidth = pWidth;
        sourceHeight = pHeight;
    }

    @Override
    public void setMute(boolean pMute) {
        muted = pMute;

    }

    /**
     * Runs once: when a render view already exists it returns, so the player and surface are not
     * recreated. The player is made before the view so the surface callbacks find it.
     */
    public void setRenderView(int pRenderType) {
        if (renderView != null) return;
        // 0: SurfaceView, 1: TextureView
        if (pRenderType == 0) {
            player = new VideoPlayer();
            renderView = createSurfaceView();
        } else if (pRenderType == 1) {
            player = new VideoPlayer();
            renderView = createTextureView();
        }
        LayoutParams lParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        lParams.gravity = Gravity.CENTER;
        renderView.setLayoutParams(lParams);
        // Index 0 puts the render view below the title label that ExVideoView added.
        addView(renderView, 0);
    }

    @Override
    public void setUseControl(boolean pUseControl) {
        useControl = pUseControl;
    }

    /**
     * Callbacks for creation, size change and destruction of the surface of either render view
     * type.
     */
    public interface SurfaceListener {
        void onSurfaceCreated(MirrorVideoView player);

        void onSurfaceDestroyed(MirrorVideoView player);

        void onSurfaceChanged(MirrorVideoView player, int width, int height);
    }
}
