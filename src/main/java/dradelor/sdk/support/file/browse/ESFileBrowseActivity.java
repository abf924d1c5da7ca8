/*
 * Full-screen document viewer. It reads a file path, a MIME type and viewing options from the
 * launching Intent, hands the file to FileBrowseManager to render into fileFrame, and maps
 * remote-control keys to page turns, simulated scrolls and pinches, or width changes of fileFrame.
 * onCreate runs openDocument, which must read the extras before it builds the manager, registers
 * the close broadcast and lays out the views, because each later step reads fields set by an
 * earlier one. The key handlers, applyZoom and showToast share zoomType, pptPageMode and the toast
 * view, and they reopen the file through openFile whenever a change needs a fresh render.
 */
package dradelor.sdk.support.file.browse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talterio.toolkit.utils.log.L;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import dradelor.sdk.support.file.browse.utils.EventReporter;
import dradelor.sdk.support.file.browse.utils.FileBrowseManager;
import dradelor.sdk.support.file.browse.utils.KeyHintBuilder;
import dradelor.sdk.support.file.browse.utils.TouchEventHelper;
import dradelor.sdk.support.file.browse.utils.ZoomHelper;

public class ESFileBrowseActivity extends Activity {
    private LinearLayout toastView;
    private FrameLayout fileFrame;
    private LinearLayout contentView;

    private FrameLayout container;
    private String filePath;
    private String mimeType;

    /**
     * This is an index handed to ZoomHelper, not a scale itself. It starts at 3, the same default
     * that readIntentExtras uses, and the centre-key spreadsheet branch treats 1 and 5 as the ends
     * where the step direction flips.
     */
    private int zoomType = 3;
    /**
     * Passed unchanged as the ratio argument of every TouchEventHelper.simulateScroll call.
     */
    private int scrollRatio;
    private boolean pptPageMode = true;
    private boolean gotoHistory = false;
    /**
     * Direction of the next spreadsheet zoom step. It starts at 1, so the first centre press steps
     * with previousZoomType unless zoomType is already 1.
     */
    private int navigateMode = 1;

    /**
     * These fields are static, so a later setupViews call by another instance replaces the values.
     * applyZoom reads screenWidth, so setupViews must set it before the first zoom.
     */
    public static int screenWidth;
    public static int screenHeight;

    private FileBrowseManager browseController;

    private BroadcastReceiver closeReceiver;
    private View decorView;

    /**
     * Kept so that a pending hide can be cancelled when a newer toast replaces the current one or
     * the activity is destroyed.
     */
    private Runnable hideToastTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_render);
        openDocument();
    }

    private void openDocument() {
        // readIntentExtras fills filePath and mimeType and already sends the open event, so the
        // start is reported even for a launch that fails the check below.
        readIntentExtras();

        // With a missing path or type, the activity ends before the manager, receiver or views
        // exist. onDestroy copes with this because it null-checks closeReceiver, browseController
        // and fileFrame.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mimeType)) {
            L.logD("ESFileBrowseActivity filePath or mimeType is empty");
            reportError(mimeType, "-1", "filePath or mimeType is empty");
            finish();
            return;
        }

        // Order matters here. setupViews asks browseController whether the type is PDF or Word,
        // and openFile needs fileFrame, which setupViews looks up.
        initBrowseController();
        registerCloseReceiver();
        setupViews();

        // Paged formats are opened through fileFrame.postDelayed, which runs openFile on the UI
        // thread 300 ms later. Other formats open at once, inside onCreate.
        if (browseController.isPagedFormat(mimeType)) {
            fileFrame.postDelayed(this::openFile, 300L);
        } else {
            openFile();
        }
    }

    private void initBrowseController() {
        browseController = new FileBrowseManager(this);
        browseController.setPptPageMode(pptPageMode);
        browseController.setGotoLastPosition(gotoHistory);
        // When the manager reports a render, the key-hint layout stays up another 5 seconds and is
        // then hidden. Inside the listener, this::hideContent refers to the listener's own method,
        // not to the activity's.
        browseController.setRenderListener(new FileBrowseManager.RenderListener() {
            @Override
            public void onRendered() {
                contentView.postDelayed(this::hideContent, 5000L);
            }

            private void hideContent() {
                contentView.setVisibility(View.GONE);
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // The extras default to the values ESFileBrowseModule starts with (zoom 3, scroll 3, page
        // mode on, history off). A launch without them therefore behaves like a module launch with
        // unchanged settings.
        filePath = intent.getStringExtra("file_path");
        mimeType = intent.getStringExtra("mime_type");
        zoomType = intent.getIntExtra("zoom_type", 3);
        scrollRatio = intent.getIntExtra("scroll_ratio", 3);
        pptPageMode = intent.getBooleanExtra("ppt_page_mode", true);
        gotoHistory = intent.getBooleanExtra("goto_history", false);

        reportStart(mimeType);
    }

    private void setupViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        decorView = getWindow().getDecorView();
        container = findViewById(R.id.container);
        fileFrame = findViewById(R.id.file_frame);

        // Hint layouts are scaled against a 1080-pixel-tall screen: 720 px gives 0.667 and 2160 px
        // gives 2.0.
        float scale = screenHeight / 1080.0F;
        KeyHintBuilder.setScale(scale);

        // Only PDF and Word files get a frame narrower or wider than the screen; every other type
        // gets a full-width frame (zoom 1.0). This first apply is silent, so no toast appears on
        // open.
        float defaultZoom = browseController.isPdfOrWord(mimeType) ? ZoomHelper.getScale(zoomType) : 1.0f;
        applyZoom(defaultZoom, true);

        // Appended as container's last child, so it is drawn over the document frame.
        contentView = KeyHintBuilder.createHintLayout(this, mimeType);
        container.addView(contentView);
    }

    /**
     * The width is the screen width times zoom, and the height fills the parent: zoom 0.5 on a
     * 1920-px screen gives 960 px. The toast shows zoom times 200, so 0.5 reads as 100% and 1.0 as
     * 200%.
     */
    private void applyZoom(float zoom, boolean silent) {
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) fileFrame.getLayoutParams();
        fp.width = (int) (screenWidth * zoom);
        fp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        fileFrame.setLayoutParams(fp);
        if (!silent) {
            showToast("当前缩放：" + (int) (zoom * 200.0F) + "%");
        }
    }

    private void openFile() {
        // Any previous document is closed first, which lets onKeyDown use this same method to
        // reopen the file. A nonzero result is reported with code -3, and the activity stays open.
        browseController.close();
        int ret = browseController.openFile(filePath, mimeType, fileFrame);
        if (ret != 0) {
            L.logEF("ESFileBrowseActivity openFile fail: " + ret);
            reportError(mimeType, "-3", "openFile fail, ret: " + ret);
        }
    }

    private void registerCloseReceiver() {
        try {
            // If registration throws, closeReceiver is cleared so that onDestroy skips the
            // unregister call, and the viewer runs without the close broadcast.
            IntentFilter filter = new IntentFilter("com.jalrevio.intent.action.ES-XY-CLOSE-MYFILES");
            closeReceiver = new CloseBroadcastReceiver();
            registerReceiver(closeReceiver, filter);
        } catch (Exception ex) {
            closeReceiver = null;
            L.logE("ESFileBrowseActivity registerCloseBroadcast error", ex);
        }
    }

    class CloseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.logD("ESFileBrowseActivity CloseBroadcastReceiver#onReceive: " + intent);
            // The action is checked again behind a null guard, so only this close action finishes
            // the activity.
            if (intent.getAction() != null && intent.getAction().equals("com.jalrevio.intent.action.ES-XY-CLOSE-MYFILES")) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        if (browseController != null) {
            browseController.close();
        }
        if (fileFrame != null) {
            fileFrame.removeAllViews();
        }
        // Removing the pending hide keeps hideToast from running after the activity has been torn
        // down.
        if (toastView != null && hideToastTask != null) {
            toastView.removeCallbacks(hideToastTask);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down turn pages only for a presentation in page mode. Otherwise, including
        // presentations in scroll mode, they become simulated scrolls on the whole window. Both
        // keys are always consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (browseController.isPresentation(mimeType) && pptPageMode) {
                browseController.gotoNextPage();
            } else {
                TouchEventHelper.simulateScroll(decorView, KeyEvent.KEYCODE_DPAD_DOWN, scrollRatio);
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (browseController.isPresentation(mimeType) && pptPageMode) {
                browseController.gotoPreviousPage();
            } else {
                TouchEventHelper.simulateScroll(decorView, KeyEvent.KEYCODE_DPAD_UP, scrollRatio);
            }
            return true;
        }

        // Left and right are handled only for spreadsheets; for any other type they fall through
        // to the default Activity handling at the end.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (browseController.isSpreadsheet(mimeType)) {
                TouchEventHelper.simulateScroll(decorView, KeyEvent.KEYCODE_DPAD_LEFT, scrollRatio);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (browseController.isSpreadsheet(mimeType)) {
                TouchEventHelper.simulateScroll(decorView, KeyEvent.KEYCODE_DPAD_RIGHT, scrollRatio);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Spreadsheets zoom by simulated pinch and bounce between the ends. Starting at
            // zoomType 3 with navigateMode 1, presses step with previousZoomType until zoomType
            // equals 1, then with nextZoomType until it equals 5, then back down.
            if (browseController.isSpreadsheet(mimeType)) {
                // reverse the zoom direction at either end of the zoom range
                if (zoomType == 1) {
                    navigateMode = 0;
                } else if (zoomType == 5) {
                    navigateMode = 1;
                }
                // For free-scroll types the centre key changes zoomType and sends a pinch gesture
                // (mode 0 zooms in, 1 zooms out); the frame width is not changed.
                if (navigateMode == 0) {
                    zoomType = ZoomHelper.nextZoomType(zoomType);
                } else if (navigateMode == 1) {
                    zoomType = ZoomHelper.previousZoomType(zoomType);
                }
                TouchEventHelper.simulatePinchZoom(decorView, navigateMode);
                // After a zoom-in, the view is scrolled up and then left by scrollRatio, pulling
                // it toward the top-left corner.
                if (navigateMode == 0) {
                    TouchEventHelper.simulateScroll(decorView, KeyEvent.KEYCODE_DPAD_UP, scrollRatio);
                    TouchEventHelper.simulateScroll(decorView, KeyEvent.KEYCODE_DPAD_LEFT, scrollRatio);
                }
                return true;
            } else if (browseController.isPdfOrWord(mimeType)) {
                // PDF and Word only ever step forward through nextZoomType, resize fileFrame and
                // show the new percentage. Word is then closed and reopened with gotoLastPosition
                // set, and that flag stays set for any later open in this activity.
                zoomType = ZoomHelper.nextZoomType(zoomType);
                float currentZoom = ZoomHelper.getScale(zoomType);
                applyZoom(currentZoom, false);
                if (browseController.isWord(mimeType)) {
                    TbsFileInterfaceImpl.getInstance().closeFileReader();
                    browseController.setGotoLastPosition(true);
                    openFile();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu switches a presentation between page mode and scroll mode and reopens the file
            // so the manager renders with the new mode. A toast then names the new mode and what
            // up and down now do.
            if (browseController.isPresentation(mimeType)) {
                pptPageMode = !pptPageMode;
                browseController.setPptPageMode(pptPageMode);
                TbsFileInterfaceImpl.getInstance().closeFileReader();
                openFile();
                showToast(pptPageMode ? "已切换为翻页模式，按上下键可翻页" : "已切换为滚动模式，按上下键可滚动");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only one toast view exists at a time. The old one loses its pending hide and is removed
     * before the new message layout is added, and the new one is hidden after 2 seconds.
     */
    private void showToast(String text) {
        L.logD("ESFileBrowseActivity toast被调用 V1：" + text);
        if (toastView != null) {
            if (hideToastTask != null) {
                toastView.removeCallbacks(hideToastTask);
            }
            container.removeView(toastView);
        }

        toastView = KeyHintBuilder.createMessageLayout(this, text);
        container.addView(toastView);

        hideToastTask = this::hideToast;
        toastView.postDelayed(hideToastTask, 2000L);
    }


    /**
     * This only hides the view; it stays in container until the next showToast removes it.
     */
    private void hideToast() {
        toastView.setVisibility(View.GONE);
    }

    /**
     * Sends the open event with the MIME type, which may still be null at this point.
     */
    private void reportStart(String fileExt) {
        EventReporter.openEvent()
                .mimeType(fileExt)
                .report();
    }

    /**
     * Codes sent from this class are -1 for missing extras and -3 for a failed openFile.
     */
    private void reportError(String fileExt, String errorCode, String errorMsg) {
        EventReporter.errorEvent()
                .mimeType(fileExt)
                .error(errorCode, errorMsg)
                .report();
    }
}
