/*
 * Drives the TBS file reader singleton for one screen. openFile packs the path, extension, a temp
 * directory and display options into a Bundle and hands it, with the render view, to the engine.
 * The engine's events come back through ReaderCallback, which is the only writer of currentPage
 * and totalPages. The page-navigation methods read those two fields, so paging works only after
 * the engine has reported page numbers. The PPT page mode and last-position setters must be called
 * before openFile to affect it.
 */
package dradelor.sdk.support.file.browse.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;

public class FileBrowseManager {
    private static final String TAG = "FileBrowseManager";

    private final Context context;

    // 文件浏览引擎回调
    private final ReaderCallback readerCallback;

    // 页码控制
    private int currentPage = 0;
    /**
     * Both stay 0 until the engine sends action 5048, so gotoNextPage (0 < 0) and gotoPreviousPage
     * (0 > 1) only log warnings before then.
     */
    private int totalPages = 0;

    // 是否是ppt翻页模式
    private boolean pptPageMode = true;

    // 是否跳转到上次阅读的位置
    private boolean gotoLastPosition = false;

    // 渲染回调
    private RenderListener renderListener = null;

    /**
     * The context is kept for the temp-directory lookup and the engine's openFileReader call; one
     * ReaderCallback instance serves every openFile on this manager.
     */
    public FileBrowseManager(Context context) {
        this.context = context;
        this.readerCallback = new ReaderCallback();
    }

    /**
     * Closes the engine's file reader; the page fields, the flags and the listener keep their
     * values.
     */
    public void close() {
        TbsFileInterfaceImpl.getInstance().closeFileReader();
    }

    public void gotoNextPage() {
        // The arithmetic treats currentPage as 1-based and the progress index as 0-based: on page
        // 3 of 5, gotoPage(3) asks for the fourth page; on page 5 of 5 the guard fails and only a
        // warning is logged.
        if (currentPage < totalPages) {
            gotoPage(currentPage);
            Log.d(TAG, "gotoNextPage, Page: " + (currentPage + 1));
        } else {
            Log.w(TAG, "已经是最后一页, currentPage: " + currentPage + " totalPage: " + totalPages);
        }
    }

    /**
     * pageIndex goes to the engine unchecked under the "progress" key; currentPage changes only
     * when the engine later reports back with action 5048.
     */
    public void gotoPage(int pageIndex) {
        Bundle bundle = new Bundle();

        bundle.putInt("progress", pageIndex);
        TbsFileInterfaceImpl.getInstance().gotoPosition(bundle);
    }

    public void gotoPreviousPage() {
        // On page 3, gotoPage(1) asks for the second page under the same 1-based to 0-based
        // mapping; on page 1, or on the initial 0, only a warning is logged.
        if (currentPage > 1) {
            gotoPage(currentPage - 2);
            Log.d(TAG, "gotoPreviousPage, Page: " + (currentPage - 1));
        } else {
            Log.w(TAG, "已经是第一页, currentPage: " + currentPage);
        }
    }

    /**
     * These checks compare exact lowercase extensions without a dot, so "XLS" or ".xls" do not
     * match and a null extension returns false.
     */
    public boolean isSpreadsheet(String fileExt) {
        return "xls".equals(fileExt) || "xlsx".equals(fileExt);
    }

    public boolean isPdf(String fileExt) {
        return "pdf".equals(fileExt);
    }

    public boolean isPresentation(String fileExt) {
        return "ppt".equals(fileExt) || "pptx".equals(fileExt);
    }

    /**
     * Word files are excluded; the paged formats here are ppt, pptx, pdf and txt.
     */
    public boolean isPagedFormat(String fileExt) {
        return isPresentation(fileExt) || isPdf(fileExt) || isTxt(fileExt);
    }

    public boolean isTxt(String fileExt) {
        return "txt".equals(fileExt);
    }

    public boolean isWord(String fileExt) {
        return "doc".equals(fileExt) || "docx".equals(fileExt);
    }

    public boolean isPdfOrWord(String fileExt) {
        return isPdf(fileExt) || isWord(fileExt);
    }

    /**
     * Returns the engine's openFileReader result unchanged. renderView must be non-null, and its
     * current height goes into the bundle, so it should already be laid out.
     */
    public int openFile(String filePath, String fileExt, FrameLayout renderView) {
        Bundle bundle = new Bundle();

        bundle.putString("filePath", filePath);
        bundle.putString("fileExt", fileExt);

        File tempDir = context.getExternalFilesDir("temp");
        // getExternalFilesDir can return null when external storage is unavailable; falling back
        // to the cache directory keeps tempPath from being built on a null directory.
        if (tempDir == null || !tempDir.exists()) {
            // 降级使用内部缓存目录
            tempDir = context.getCacheDir();
        }

        String tempPath = tempDir.getAbsolutePath();
        Log.d(TAG, "openFile, tempPath: " + tempPath);
        bundle.putString("tempPath", tempPath);

        // PPT 使用翻页模式
        if (isPresentation(fileExt) && this.pptPageMode) {
            // Only presentations get this flag, and only while pptPageMode is true, which is its
            // default.
            bundle.putBoolean("file_reader_is_ppt_page_mode_default", true);
            Log.d(TAG, "openFile, pptPageMode: " + this.pptPageMode);
        }

        if (gotoLastPosition) {
            bundle.putBoolean("file_reader_goto_last_pos", true);
        }

        bundle.putInt("set_content_view_height", renderView.getHeight());

        // readerCallback receives this file's events, including render completion and page counts.
        int ret = TbsFileInterfaceImpl.getInstance().openFileReader(context, bundle, readerCallback, renderView);
        Log.d(TAG, "openFile, ret: " + ret);

        return ret;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setGotoLastPosition(boolean gotoLastPosition) {
        this.gotoLastPosition = gotoLastPosition;
    }

    public void setPptPageMode(boolean pptPageMode) {
        this.pptPageMode = pptPageMode;
    }

    public interface RenderListener {
        void onRendered();
    }

    /**
     * A non-static inner class, so it can write the manager's page fields and reach
     * renderListener.
     */
    class ReaderCallback implements ITbsReaderCallback
    {
        @Override
        public void onCallBackAction(Integer actionType, Object args, Object result)
        {
            Log.i(TAG, "actionType is : "+actionType+"      args is : "+args+"      result is : "+result);

            String tip;
            switch (actionType) {
                case 7000:
                    tip = "文件打开 or 关闭";
                    break;
                case 12:
                    // 回调此方法表示文档引擎渲染成功，即将显示文档
                    Log.d(TAG, "文档引擎渲染成功，即将显示文档");
                    // Returns early so no tip is logged; when no listener is set, the notification
                    // is skipped.
                    if (renderListener != null) {
                        renderListener.onRendered();
                    }
                    return;
                case 5048:
                    // 获取当前页码和总页码
                    Log.d(TAG, "获取当前页码和总页码");
                    // A payload that is not a Bundle, including null, leaves the page fields
                    // untouched.
                    if (!(args instanceof Bundle)) {
                        return;
                    }
                    Bundle bundle = (Bundle) args;
                    // Bundle.getInt returns 0 for a missing key, and 0 disables both
                    // page-navigation methods.
                    currentPage = bundle.getInt("cur_page");
                    totalPages = bundle.getInt("page_count");
                    tip = "当前页码：" + currentPage + "，总页码：" + totalPages;
                    break;
                case 3000:
                    tip = "点击文档";
                    break;
                case 3001:
                    tip = "滚动文档开始";
                    break;
                case 3002:
                    tip = "滚动文档结束";
                    break;
                case 3003:
                    tip = "滚动文档中";
                    break;
                case 3004:
                    tip = "缩放文档开始";
                    break;
                case 3005:
                    tip = "缩放文档结束";
                    break;
                case 3006:
                    tip = "滚动文档比例";
                    break;
                // Unlisted action types are logged only by the Log.i call above.
                default:
                    return;
            }

            Log.d(TAG, tip);
        }
    }

}
