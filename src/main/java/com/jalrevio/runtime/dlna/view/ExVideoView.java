/*
 * Abstract frame for one playback tile. It adds a title label as its first child, hidden until
 * setTitle gives it text, and holds per-view state that other classes read: the angle and view
 * model used when sizing the render view, and the player id used when a tile is replaced.
 * Subclasses supply release, fix, setMute and setUseControl.
 */
package com.jalrevio.runtime.dlna.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class ExVideoView extends FrameLayout {
    private int angle = 0;
    /**
     * Package-visible so subclasses can restyle and reposition it.
     */
    TextView titleView;
    /**
     * Package-visible flags written by the subclasses' setMute and setUseControl.
     */
    boolean muted, useControl;
    private int playerId;
    private int viewModel = 0;

    public ExVideoView(Context pContext) {
        super(pContext);

        LayoutParams lParams = new LayoutParams(-2, -2);
        lParams.gravity = Gravity.CENTER;
        lParams.width = 150;
        lParams.height = 150;

        titleView = new TextView(pContext);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setBackgroundColor(Color.argb(180, 0, 0, 0));
        lParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lParams.gravity = Gravity.TOP | Gravity.LEFT;
        lParams.leftMargin = 20;
        lParams.topMargin = 20;
        titleView.setLayoutParams(lParams);
        titleView.setVisibility(View.GONE);
        addView(titleView);
    }

    public abstract void release();

    public abstract void fix(int width, int height);

    public int getAngle() {
        return angle;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getViewModel() {
        return viewModel;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public abstract void setMute(boolean pMute);

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    /**
     * An empty string hides the label; a null title throws NullPointerException from isEmpty.
     */
    public void setTitle(String title) {
        if (!title.isEmpty()) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public abstract void setUseControl(boolean pUseControl);

    public void setViewModel(int viewModel) {
        this.viewModel = viewModel;
    }
}
