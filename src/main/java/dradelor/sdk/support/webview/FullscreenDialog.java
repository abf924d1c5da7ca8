/*
 * Wraps a given view in a dialog that uses the platform's black, title-less fullscreen theme,
 * setting the view as content on construction.
 */
package dradelor.sdk.support.webview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 全屏弹窗
 */
public class FullscreenDialog extends Dialog {

    public FullscreenDialog(Context context, View contentView) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(contentView);
    }
}
