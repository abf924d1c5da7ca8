/*
 * Declares negative category codes for posted tasks, plus the setter through which a holder is
 * given its root PostHandlerView.
 */
package com.tencent.extend.views.fastlist;

public interface PostTaskHolder
{
    final static int POST_TASK_CATEGORY_IMG = -2;
    // 文本绘制
    final static int POST_TASK_CATEGORY_TEXT = -1;

    // delay的加载任务
    final static int POST_TASK_CATEGORY_DELAY_LOAD = -101;

    final static int POST_TASK_CATEGORY_UPDATE_LAYOUT = -102;

    final static int POST_TASK_CATEGORY_PLACEHOLDER_TO_CONTENT = -103;

    // item update 任务
    final static int POST_TASK_CATEGORY_UPDATE_ITEM = -104;


    /**
     * Holds five of the six categories; POST_TASK_CATEGORY_UPDATE_ITEM (-104) is not included in
     * this array.
     */
    public final static int[] POST_UI_TASK_FOR_VIEW = {
            POST_TASK_CATEGORY_IMG,
            POST_TASK_CATEGORY_TEXT,
            POST_TASK_CATEGORY_DELAY_LOAD,
            POST_TASK_CATEGORY_UPDATE_LAYOUT,
            POST_TASK_CATEGORY_PLACEHOLDER_TO_CONTENT
    };

    void setRootPostHandlerView(PostHandlerView view);
}
