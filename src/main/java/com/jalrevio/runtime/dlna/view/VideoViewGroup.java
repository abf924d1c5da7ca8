/*
 * Arranges VideoItemView cells in a square grid of 1, 4, 9 or 16 and routes each ExVideoView added
 * to it into a cell. setItemNum creates, keeps or removes cells and derives the cell size from the
 * stored content size, so setContentSize or a measure pass must set that size first.
 * layoutChildren places the cells row by row. The overridden addView and removeView act on the
 * videos inside cells rather than on the cells, which setItemNum adds and removes through the
 * superclass.
 */
package com.jalrevio.runtime.dlna.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ex.media.ExPlayerManager;
import com.jalrevio.runtime.cast.SharedPreferencesUtil;
import com.talterio.toolkit.utils.ThreadUtils;

import tv.huan.xiaoyoucast.R;

public class VideoViewGroup extends FrameLayout {

    /**
     * Zero until the first setItemNum, which then takes the path that clears and rebuilds all
     * cells.
     */
    private int itemNum = 0;
    /**
     * Set by setContentSize and overwritten by every onMeasure.
     */
    private int measuredHeight, measuredWidth;
    private int itemWidth, itemHeight;

    public VideoViewGroup(Context pContext) {
        this(pContext, null);
    }

    public VideoViewGroup(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
    }

    /**
     * Returns rows then columns; any other count returns {0, 0}.
     */
    private static int[] computeGrid(int num) {
        int[] grid = new int[2];
        if (num == 1) {
            grid[0] = 1;
            grid[1] = 1;
        } else if (num == 4) {
            grid[0] = 2;
            grid[1] = 2;
        } else if (num == 9) {
            grid[0] = 3;
            grid[1] = 3;
        } else if (num == 16) {
            grid[0] = 4;
            grid[1] = 4;
        }
        return grid;
    }

    private void resizeItem(VideoItemView pVideoItemView) {
        pVideoItemView.resizeVideo(itemWidth, itemHeight);
    }

    private void resizeItemLater(final VideoItemView pVideoItemView) {
        pVideoItemView.resizeVideo(itemWidth, itemHeight);
    }

    private void layoutChildren() {
        final int lChildrenCount = getChildCount();
        Log.e("jdoe","childrenCount::" + lChildrenCount);
        // Cells fill the grid row by row.
        final int lColumns = Math.max(1, computeGrid(itemNum)[1]);
        if (0 < lChildrenCount) {
            for (int i = 0; i < lChildrenCount; i++) {
                final View lChild = getChildAt(i);
                if (lChild == null) {
                    continue;
                }
                // With 4 cells of 960x540, child 3 falls in column 1 and row 1, so its box is
                // (960, 540, 1920, 1080).
                int lLeft = (i % lColumns) * itemWidth;
                int lTop = (i / lColumns) * itemHeight;
                int lRight = lLeft + itemWidth;
                int lBottom = lTop + itemHeight;
                lChild.layout(lLeft, lTop, lRight, lBottom);
            }
        }
    }

    /**
     * EXACTLY keeps the given size, AT_MOST caps it at 200 px and UNSPECIFIED gives 200 px;
     * measureWidth applies the same rule.
     */
    private int measureHeight(int pMeasureSpec) {
        int lMode = MeasureSpec.getMode(pMeasureSpec);
        int lHeight = MeasureSpec.getSize(pMeasureSpec);
        if (lMode != MeasureSpec.EXACTLY) {
            if (lMode == MeasureSpec.AT_MOST) {
                lHeight = Math.min(200, lHeight);
            } else {
                // UNSPECIFIED
                lHeight = 200;
            }
        }
        return lHeight;
    }

    private int measureWidth(int pMeasureSpec) {
        int lMode = MeasureSpec.getMode(pMeasureSpec);
        int lWidth = MeasureSpec.getSize(pMeasureSpec);
        if (lMode != MeasureSpec.EXACTLY) {
            if (lMode == MeasureSpec.AT_MOST) {
                lWidth = Math.min(200, lWidth);
            } else {
                // UNSPECIFIED
                lWidth = 200;
            }
        }
        return lWidth;
    }

    @Override
    public void addView(View pChild) {
        // Cells are scanned in order and the first empty one takes the video. An occupied cell is
        // taken over only when the stored screen number is not 1 and ExPlayerManager reports its
        // player id as removed. When that number is 1, the default, the first occupied cell has
        // its video removed and replaced. If no cell qualifies, the video is not added.
        if (pChild instanceof ExVideoView) {
            for (int i = 0; i < getChildCount(); i++) {
                final VideoItemView videoItemView = (VideoItemView) getChildAt(i);
                if (videoItemView.getExVideoView() == null) {
                    videoItemView.setExVideoView((ExVideoView) pChild);
                    break;
                } else if (SharedPreferencesUtil.getInt(getContext(),"device-screen-number", 1) != 1) {
                    if (ExPlayerManager.isRemove(videoItemView.getExVideoView().getPlayerId())) {
                        videoItemView.setExVideoView((ExVideoView) pChild);
                        break;
                    }
                } else {
                    videoItemView.removeView(videoItemView.getExVideoView());
                    videoItemView.setExVideoView((ExVideoView) pChild);
                    break;
                }
            }
        } else {
            // Any other view, such as the cells created in setItemNum, is added directly as a
            // child.
            super.addView(pChild);
        }
    }

    public void setContentSize(int pWidth, int pHeight) {
        measuredWidth = pWidth;
        measuredHeight = pHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first; the group's own size is then replaced with the values
        // above, which setItemNum later divides into cells.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = measureWidth(widthMeasureSpec);
        measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Only detaches the video from whichever cell holds it; the cell itself stays.
     */
    @Override
    public void removeView(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            final VideoItemView lVideoItemView = (VideoItemView) getChildAt(i);
            if (lVideoItemView.getChildCount() > 0 && view == lVideoItemView.getExVideoView()) {
                lVideoItemView.removeView(view);
            }
        }
    }

    public void setItemNum(int num) {
        // The first call clears every child and creates num cells with no background of their own.
        if (itemNum == 0) {
            removeAllViews();
            itemNum = num;
            int[] grid = computeGrid(num);
            int pa = grid[0];
            int ps = grid[1];
            if (ps > 0) {
                // Counts without a grid keep the previous itemWidth and itemHeight.
                itemWidth = measuredWidth / ps;
                itemHeight = measuredHeight / pa;
            }
            for (int i = 0; i < num; i++) {
                final VideoItemView videoItemView = new VideoItemView(getContext());
                addView(videoItemView);
            }
        } else {
            itemNum = num;
            int[] grid = computeGrid(num);
            int pa = grid[0];
            int ps = grid[1];
            if (ps > 0) {
                itemWidth = measuredWidth / ps;
                itemHeight = measuredHeight / pa;
            }
            // Growing keeps existing cells, resizes those holding a video through
            // ThreadUtils.runOnUiThread and appends new ones. A count equal to the current one
            // takes the shrink branch, which removes nothing.
            if (num > getChildCount()) {
                for (int i = 0; i < num; i++) {
                    if (i >= getChildCount()) {
                        final VideoItemView lVideoItemView = new VideoItemView(getContext());
                        if (num > 1) {
                            lVideoItemView.setBackgroundResource(R.drawable.ic_background);
                        }
                        addView(lVideoItemView);
                    } else {
                        final VideoItemView lVideoItemView = (VideoItemView) getChildAt(i);
                        if (lVideoItemView.getExVideoView() != null) {
                            ThreadUtils.runOnUiThread(() -> resizeItem(lVideoItemView));
                        }
                    }
                }
            } else {
                // Walks backwards so removing cells at index num and above does not shift cells
                // still to be visited; super.removeView removes the cell itself, bypassing the
                // override that only detaches videos.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    final View child = getChildAt(i);
                    if (i >= num) {
                        super.removeView(child);
                    } else {
                        final VideoItemView lVideoItemView = (VideoItemView) child;
                        if (lVideoItemView.getExVideoView() != null) {
                            ThreadUtils.runOnUiThread(() -> resizeItemLater(lVideoItemView));
                        }
                    }
                }
            }
        }
        // Positions the cells at once with the new cell size instead of waiting for the next
        // layout pass.
        layoutChildren();
    }
}
