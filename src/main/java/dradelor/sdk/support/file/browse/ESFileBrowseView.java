/*
 * Embeddable view that renders a document through the same engine as the activity. init loads the
 * engine and unlocks canOpenFileExt and openFile. openFile closes any open document and then opens
 * a file from the app's external word directory. Depending on useCustomView, the document is drawn
 * inside this view's fileFrame after a post, or handed to the engine with no container. Engine
 * calls use the top activity from EsProxy, not the context the view was built with.
 */
package dradelor.sdk.support.file.browse;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talterio.toolkit.utils.log.L;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.component.IEsComponentView;
import dradelor.sdk.support.core.EsProxy;

public class ESFileBrowseView extends LinearLayout implements IEsComponentView {
    /**
     * Captured from EsProxy when the view is constructed, after the super constructor runs. It may
     * differ from the constructor's context, which is used only for inflation.
     */
    private final Context context = EsProxy.get().getTopActivity();
    private boolean initialized = false;
    FrameLayout fileFrame;
    private boolean customView = false;

    public ESFileBrowseView(Context context) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates the file_render layout into this view and keeps its file_frame as the render
        // target.
        View inflate = layoutInflater.inflate(R.layout.file_render, this, true);
        fileFrame = inflate.findViewById(R.id.file_frame);
        fileFrame.setBackgroundColor(Color.BLUE);
    }

    public void useCustomView(boolean enabled) {
        customView = enabled;
    }

    public boolean canOpenFileExt(String fileExt) {
        if (!initialized) {
            return false;
        }

        return TbsFileInterfaceImpl.canOpenFileExt(fileExt);
    }

    public void init(EsPromise promise) {
        TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");

        TbsFileInterfaceImpl.initEngineAsync(context, new ITbsReaderCallback() {

            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
                L.logD("ESFileBrowseView actionType=" + integer + "，args=" + o + "，result=" + o1);

                // As in ESFileBrowseModule, only action 7002 settles the promise, but here success
                // resolves with the callback's second argument instead of null.
                if (7002 == integer) {
                    int ret = (int) o;
                    if (ret == 0) {
                        initialized = true;
                        promise.resolve(o1);
                    } else {
                        promise.reject("init engine failed, ret=" + ret);
                    }
                }
            }
        });
    }

    /**
     * closeFile and destroy do the same thing: close whatever document the engine has open.
     */
    public void closeFile() {
        TbsFileInterfaceImpl.getInstance().closeFileReader();
    }

    public void destroy() {
        TbsFileInterfaceImpl.getInstance().closeFileReader();
    }

    private void openFileReader2(Bundle bundle) {
        TbsFileInterfaceImpl.getInstance().openFileReader(context, bundle, new ITbsReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
                L.logI("ESFileBrowseView onCallBackAction: integer=" + integer + "，o=" + o + "，o1=" + o1);
            }
        }, fileFrame);
    }


    public void openFile(String fileName,
                         String fileExt) {
        L.logD("ESFileBrowseView openFile: height=" + getHeight() + "，width=" + getWidth());

        this.setBackgroundColor(Color.GREEN);

        // Nothing opens before init has succeeded; the call only logs and returns.
        if (!initialized) {
            L.logE("ESFileBrowseView openFile: not init");
            return;
        }

        TbsFileInterfaceImpl.getInstance().closeFileReader();

        Bundle bundle = new Bundle();
        // Only a file name is passed in, so the file must sit in the app's external files "word"
        // directory. The "temp" directory is passed as tempPath.
        bundle.putString("filePath", context.getExternalFilesDir("word").getAbsolutePath() + "/" + fileName);
        bundle.putString("fileExt", fileExt);
        bundle.putString("tempPath", context.getExternalFilesDir("temp").getAbsolutePath());

        L.logD("ESFileBrowseView openFile: isCustomView=" + customView);

        // In custom mode, the frame's current height is passed and the open is posted to
        // fileFrame, so it runs after work already queued on the UI thread. Otherwise the top bar
        // height is set to 0 and openFileReader gets no container.
        if (customView) {
            bundle.putInt("set_content_view_height", fileFrame.getHeight());
            fileFrame.post(() -> openFileReader2(bundle));
        } else {
            bundle.putInt("file_reader_top_bar_height", 0);
            L.logD("ESFileBrowseView openFile: isCustomView=" + customView);

            TbsFileInterfaceImpl.getInstance().openFileReader(context, bundle, new ITbsReaderCallback() {
                @Override
                public void onCallBackAction(Integer integer, Object o, Object o1) {
                    L.logI("ESFileBrowseView onCallBackAction: integer=" + integer + "，o=" + o + "，o1=" + o1);
                }
            }, null);
        }
    }
}
