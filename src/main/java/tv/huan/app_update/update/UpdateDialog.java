/*
 * Shows an update prompt dialog and then reports the download's progress inside it. Callers set an
 * UpdateInfo, an optional UpdateConfig and a click listener before show(), because show() reads
 * them. show() then does one of two things: it swaps in the config's custom layout, or it loads
 * the remote background image and fills the default views once that load succeeds or fails.
 * Pressing the download button notifies the listener and then either dismisses the dialog or
 * switches to the progress row, which notifyProgress, notifyError and notifySuccess update
 * afterwards. Key presses go first to a custom layout that implements UpdateKeyboardListener, then
 * to the back-key rules.
 */
package tv.huan.app_update.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.huan.app_update.R;
import tv.huan.app_update.utils.LogUtils;
import tv.huan.app_update.widget.ContentImageView;
import tv.huan.app_update.widget.CornerButton;
import tv.huan.app_update.widget.RadiusProgressBar;

public class UpdateDialog extends Dialog {

    public static final String TAG = "UpdateDialog";
    /**
     * Main-thread handler; destroy() clears any callbacks or messages still queued on it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public UpdateInfo updateInfo;
    public UpdateConfig config;

    public RelativeLayout rootRL;
    public TextView tv_title;
    public ContentImageView iv_bg;
    public TextView tv_version;
    public TextView tv_tips;
    public CornerButton btn_download;
    public LinearLayout ll_pb;
    public RadiusProgressBar pb;
    public TextView tv_progress;

    /**
     * Receives doStart from the download button and cancel from a back key when isforce is not 1;
     * destroy() nulls it, so no callback arrives after dismiss().
     */
    public UpdateClickListener listener;

    public UpdateDialog(Context context) {
        super(context, R.style.TransDialogTheme);
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setUpdateClickListener(UpdateClickListener listener) {
        this.listener = listener;
    }

    public void setConfig(UpdateConfig config){
        this.config = config;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() because the first show() triggers onCreate, which binds the view
        // fields that showConfig reads.
        showConfig();
    }

    private void showConfig(){
        // Without a config nothing is styled or loaded, and the layout stays as inflated.
        if (config == null)
            return;
        // Both values are MATCH_PARENT (-1), so setWindowStyle sizes the window to the full
        // display.
        setWindowStyle(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (rootRL != null) {
            rootRL.setBackgroundColor(Color.parseColor(config.getBgColor()));
        }
        if (config.getLayout() != null) {
            if (rootRL != null) {
                // A custom layout replaces every default child and is centred at the config's
                // width and height.
                rootRL.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(config.getWidth(), config.getHeight());
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootRL.addView(config.getLayout(), layoutParams);
            }
        } else {
            // The default views need updateInfo for their text and the image view for the
            // background.
            if (updateInfo == null || iv_bg == null)
                return;
            if (rootRL != null) {
                // Hidden until the background image either loads or fails, so the dialog is not
                // seen before its content is filled.
                rootRL.setVisibility(View.INVISIBLE);
            }
            iv_bg.setImageURL(updateInfo.getPopBg(), new ContentImageView.ImgLoadListener() {
                @Override
                public void error() {
                    // On a failed load a white background is used and the text is still filled.
                    iv_bg.setBackgroundColor(Color.WHITE);
                    loadOtherView();
                }

                @Override
                public void success() {
                    loadOtherView();
                }
            });

        }
    }

    /**
     * Reveals the root and fills the default views from updateInfo; it is only reached from the
     * image callbacks, after showConfig has checked that updateInfo is non-null.
     */
    private void loadOtherView() {
        if (rootRL != null) {
            rootRL.setVisibility(View.VISIBLE);
        }
        if (tv_title != null) {
            tv_title.setText("检测到新版本");
        }
        if (tv_tips != null) {
            tv_tips.setText(updateInfo.getUpdateDescription());
        }
        if (tv_version != null) {
            tv_version.setText(updateInfo.getVersionName());
        }
        if (pb != null) {
            // The colour string goes to Color.parseColor, so an empty value keeps the bar's own
            // colour.
            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getButtonColor())) {
                pb.setProgressColor(Color.parseColor(updateInfo.getButtonColor()));
            }
        }
        if (btn_download != null) {
            btn_download.setCenterText("马上升级");
            btn_download.setButtonColor(updateInfo.getButtonColor());
            btn_download.setOnClickListener(this::onDownloadClick);
            // Focus moves to the button so the first confirm key press reaches it.
            btn_download.requestFocus();
        }
    }

    /**
     * doStart is sent before any dismiss(), because dismiss() calls destroy(), which nulls the
     * listener.
     */
    private void onDownloadClick(View v) {
        if (listener != null) {
            listener.doStart();
        }
        // updateType 2 closes the dialog; any other value swaps the button for the progress row,
        // which the notify methods then update.
        if (updateInfo.getUpdateType() == 2){
            dismiss();
        }else {
            btn_download.setVisibility(View.GONE);
            ll_pb.setVisibility(View.VISIBLE);
        }
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Sets the bar to value; at 100 it shows plain completion text, otherwise a label with the
     * percentage coloured.
     */
    public void notifyProgress(int value) {
        if (pb != null) {
            pb.setProgress(value);
            if (value == 100) {
                if (tv_progress != null) {
                    tv_progress.setText("下载完成");
                }
            } else {
                SpannableString spannableString = new SpannableString("正在下载 " + value + "%");
                ForegroundColorSpan colorSpan = null;
                // Uses the button colour when set, else a fixed fallback colour.
                if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getButtonColor()))
                    colorSpan = new ForegroundColorSpan(Color.parseColor(updateInfo.getButtonColor()));
                else
                    colorSpan = new ForegroundColorSpan(Color.parseColor("#9BA9B7"));
                // Index 5 skips the four-character label and its space, so only the number and %
                // are coloured: for 42 the text "正在下载 42%" has length 8 and the span covers 5 to
                // 8, that is "42%".
                spannableString.setSpan(colorSpan, 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (tv_progress != null) {
                    tv_progress.setText(spannableString);
                }
            }
        }
    }

    /**
     * Only changes the text; the bar keeps its last progress.
     */
    public void notifyError() {
        if (tv_progress != null) {
            tv_progress.setText("下载失败");
        }
    }

    /**
     * Forces the bar to 100 and colours the whole completion text with the fixed fallback colour.
     */
    public void notifySuccess() {
        if (pb != null) {
            pb.setProgress(100);
            if (tv_progress != null) {
                SpannableString spannableString = new SpannableString("下载完成");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#9BA9B7"));
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_progress.setText(spannableString);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds every view field from the default layout; findViewById returns null for an id the
        // layout lacks, which is why later code checks each field.
        setContentView(R.layout.huan_layout_update);
        rootRL = findViewById(R.id.rootRL);
        tv_title = findViewById(R.id.tv_title);
        iv_bg = findViewById(R.id.iv_bg);
        tv_version = findViewById(R.id.tv_version);
        tv_tips = findViewById(R.id.tv_tips);
        btn_download = findViewById(R.id.btn_download);
        ll_pb = findViewById(R.id.ll_pb);
        pb = findViewById(R.id.pb);
        tv_progress = findViewById(R.id.tv_progress);

    }

    /**
     * Centres the window; if either size is -1 (MATCH_PARENT) it uses the display's pixel size,
     * otherwise the given sizes. It does nothing when there is no window.
     */
    private void setWindowStyle(int width, int height) {
        if (getWindow() == null)
            return;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        if (width == -1 || height == -1) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            lp.width = display.getWidth();
            lp.height = display.getHeight();
        } else {
            lp.width = width;
            lp.height = height;
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // super.dismiss() runs first, then destroy() clears the handler queue and listener on
        // every dismissal.
        super.dismiss();
        destroy();
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public interface UpdateClickListener {
        void doStart();

        void cancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are examined; key-up events go straight to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 把按键事件交给开发者自己处理
            if (config != null) {
                View view = config.getLayout();
                // A custom layout implementing UpdateKeyboardListener sees each key first and
                // consumes it by returning true.
                if (view != null && view instanceof UpdateKeyboardListener) {
                    if (((UpdateKeyboardListener) view).dispatchKeyEvent(event.getKeyCode())) {
                        return true;
                    }
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                if (updateInfo != null) {
                    // 强制升级
                    if (updateInfo.getIsforce() == 1) {
                        // With isforce 1 and a force-back listener set, the key is reported and
                        // consumed, so the default back handling does not run; with isforce 1 and
                        // no such listener the key falls through without cancel().
                        if (config != null && (config.getUpdateForceBackListener() != null)) {
                            config.getUpdateForceBackListener().onForceKeyCodeBack();
                            LogUtils.d(TAG, "当前为强制更新，开发者自行处理返回键");
                            return true;
                        }
                    } else {
                        // For any other isforce value the listener gets cancel(), and the key
                        // still passes to the default dispatch.
                        if (listener != null) {
                            listener.cancel();
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
