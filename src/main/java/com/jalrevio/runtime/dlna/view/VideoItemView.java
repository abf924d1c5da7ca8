/*
 * One grid cell holding at most one ExVideoView at a time. setExVideoView appends the video view,
 * sizes it to the cell and switches to a black background. resizeVideo sets a new size and calls
 * fix so the video view recomputes its content. removeView detaches the video, resets touch
 * handling for view models 12 and 13, and restores the other background.
 */
package com.jalrevio.runtime.dlna.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.huan.xiaoyoucast.R;

public class VideoItemView extends FrameLayout {
    private ExVideoView videoView;

    public VideoItemView(Context pContext) {
        super(pContext);
    }

    private void resetTouch(View pView) {
        videoView.setUseControl(false);
        pView.setClickable(false);
        pView.setFocusable(false);
        pView.setOnTouchListener(null);
    }

    public void resizeVideo(int pVideoWidth, int pVideoHeight) {
        if (videoView == null) {
            return;
        }

        ViewGroup.LayoutParams lLayoutParams = videoView.getLayoutParams();
        lLayoutParams.width = pVideoWidth;
        lLayoutParams.height = pVideoHeight;
        videoView.setLayoutParams(lLayoutParams);
        Log.e("--==>", "videoWidth::" + pVideoWidth + " videoHeight::" + pVideoHeight);
        videoView.fix(pVideoWidth, pVideoHeight);
        videoView.requestLayout();
    }

    public ExVideoView getExVideoView() {
        return videoView;
    }

    @Override
    public void removeView(View pView) {
        if (12 == videoView.getViewModel() || 13 == videoView.getViewModel()) {
            resetTouch(pView);
        }
        // resetTouch above reads videoView, so it must run before the field is cleared.
        videoView = null;
        super.removeView(pView);
        setBackgroundResource(R.drawable.bg_dialog_app);
    }

    public void setExVideoView(ExVideoView pExVideoView) {
        videoView = pExVideoView;
        // addView supplies default layout params when the view has none, so getLayoutParams below
        // is not null. Before this cell is laid out, getWidth and getHeight are 0, which leaves
        // the video zero-sized until resizeVideo.
        addView(videoView, getChildCount());
        setBackgroundResource(R.drawable.bg_dialog_black_app);
        ViewGroup.LayoutParams lLayoutParams = pExVideoView.getLayoutParams();
        lLayoutParams.width = getWidth();
        lLayoutParams.height = getHeight();
        pExVideoView.setLayoutParams(lLayoutParams);
    }
}
