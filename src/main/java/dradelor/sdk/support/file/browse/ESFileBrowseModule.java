/*
 * Entry points for browsing files. initFileBrowse loads the document engine and sets the
 * initialized flag; after that, openFile starts the in-app viewer activity. openOtherFile and
 * openApkFile instead hand a file to any installed app that can view or install it. The setters
 * store viewing options in fields that openFileWithProcess copies into each launch Intent, so a
 * change affects only later launches. canOpenFileExt and openFileWithProcess refuse to act until
 * initialization has succeeded; the external-app paths do not check it.
 */
package dradelor.sdk.support.file.browse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talterio.toolkit.utils.log.L;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;

import java.io.File;

public class ESFileBrowseModule implements IEsModule {
    /**
     * Set only by initFileBrowse, either at once when the engine is already loaded or when the
     * engine reports success.
     */
    private boolean initialized = false;
    private Context context;

    private int defaultZoomType = 3;
    private int scrollRatio = 3;
    private boolean pptPageMode = true;
    private boolean gotoHistory = false;


    @Override
    public void init(Context context) {
        // Stored for toasts, Intent creation and the package manager. Engine initialization uses
        // the top activity from EsProxy instead.
        this.context = context;
    }

    /**
     * Rejects until initFileBrowse has succeeded; after that it resolves with the engine's answer
     * for this extension.
     */
    public void canOpenFileExt(String fileExt, EsPromise promise) {
        if (!initialized) {
            promise.reject("file browse not init");
            return;
        }

        boolean open = TbsFileInterfaceImpl.canOpenFileExt(fileExt);
        promise.resolve(open);
    }

    public void initFileBrowse(String key, EsPromise promise) {
        L.logI("ESFileBrowseModule initFileBrowse");

        // If the engine is already loaded, the promise resolves at once and the license key is not
        // set again.
        if (TbsFileInterfaceImpl.isEngineLoaded()) {
            initialized = true;
            promise.resolve(null);
            return;
        }

        TbsFileInterfaceImpl.setLicenseKey(key);

        TbsFileInterfaceImpl.initEngineAsync(EsProxy.get().getTopActivity(), new ITbsReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
                L.logI("ESFileBrowseModule actionType=" + integer + "，args=" + o + "，result=" + o1);

                // Only a callback with action code 7002 settles the promise, using its first
                // argument as the result code: 0 resolves, anything else rejects with that code.
                // Other actions are only logged, and if 7002 never arrives the promise stays
                // pending.
                if (7002 == integer) {
                    int ret = (int) o;
                    if (ret == 0) {
                        initialized = true;
                        promise.resolve(null);
                    } else {
                        promise.reject("init engine failed, ret=" + ret);
                    }
                }
            }
        });
    }

    /**
     * Shorthand that always renders in ESFileBrowseActivity itself.
     */
    public void openFile(
            String filePath,
            String mimeType) {
        openFileWithProcess(filePath, mimeType, true);
    }

    public void openFileWithProcess(
            String filePath,
            String mimeType,
            boolean renderWithSameProcess) {

        L.logD("ESFileBrowseModule openFile, filePath=" + filePath + ", mimeType=" + mimeType);

        // An empty path or type returns with only a log entry. A missing initialization also shows
        // a toast.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mimeType)) {
            L.logEF("ESFileBrowseModule openFile, filePath or mimeType is empty");
            return;
        }

        if (!initialized) {
            L.logEF("ESFileBrowseModule openFile, file browse not init");
            Toast.makeText(context, "文件浏览器未初始化", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent = new Intent(context,
                    renderWithSameProcess ? ESFileBrowseActivity.class : ESFileBrowseActivityHost.class);

            // NEW_TASK is needed because the context comes from init and need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("file_path",
                    filePath.startsWith("file://") ? filePath.substring(7) : filePath);
            intent.putExtra("mime_type", mimeType);
            intent.putExtra("zoom_type", defaultZoomType);
            intent.putExtra("scroll_ratio", scrollRatio);
            intent.putExtra("ppt_page_mode", pptPageMode);
            intent.putExtra("goto_history", gotoHistory);

            context.startActivity(intent);
        } catch (Exception e) {
            L.logEF("ESFileBrowseModule openFile, startActivity failed", e);
        }
    }

    public void openOtherFile(
            String filePath,
            String mimeType) {

        L.logD("ESFileBrowseModule openOtherFile, filePath=" + filePath + ", mimeType=" + mimeType);

        if (TextUtils.isEmpty(filePath)) {
            L.logE("ESFileBrowseModule openOtherFile, filePath is empty");
            return;
        }

        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            // From Android N on, the file is shared through FileProvider under the authority
            // packagename.fileprovider, with read access granted. A path outside the provider's
            // configured roots makes getUriForFile throw, and the catch below logs it. Older
            // versions pass a raw file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(filePath);
                String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
                uri = FileProvider.getUriForFile(context, authority, file);
            } else {
                uri = Uri.parse("file://" + filePath);
            }

            intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                L.logE("ESFileBrowseModule openOtherFile, no activity can handle this intent");
                Toast.makeText(context, "不支持打开该文件类型", Toast.LENGTH_SHORT).show();
                return;
            }

            L.logD("ESFileBrowseModule openOtherFile: " + context.getPackageManager().queryIntentActivities(intent, 0).size() + " apps");
            context.startActivity(intent);
        } catch (Exception e) {
            L.logEF("ESFileBrowseModule openOtherFile, startActivity failed", e);
        }
    }

    /**
     * Same flow as openOtherFile, but with the fixed APK MIME type; the failure toast says the
     * file cannot be installed.
     */
    public void openApkFile(
            String filePath) {
        L.logD("ESFileBrowseModule openApkFile, filePath=" + filePath);

        if (TextUtils.isEmpty(filePath)) {
            L.logEF("ESFileBrowseModule openApkFile, filePath is empty");
            return;
        }

        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(filePath);
                String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
                uri = FileProvider.getUriForFile(context, authority, file);
            } else {
                uri = Uri.parse("file://" + filePath);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                L.logE("ESFileBrowseModule openApkFile, no activity can handle this intent");
                Toast.makeText(context, "无法安装", Toast.LENGTH_SHORT).show();
                return;
            }

            L.logD("ESFileBrowseModule openApkFile: " + context.getPackageManager().queryIntentActivities(intent, 0).size() + " apps");
            context.startActivity(intent);
        } catch (Exception e) {
            L.logEF("ESFileBrowseModule openApkFile, startActivity failed", e);
        }
    }

    /**
     * The setters store values without range checks; each takes effect on the next
     * openFileWithProcess.
     */
    public void setPPTPageMode(
            boolean mode) {
        pptPageMode = mode;
    }

    public void setDefaultZoomType(
            int type) {
        defaultZoomType = type;
    }

    public void setScrollRatio(
            int ratio) {
        scrollRatio = ratio;
    }

    public void gotoHistory(boolean flag) {
        gotoHistory = flag;
    }

    /**
     * Nothing is released here, so the engine state and the initialized flag stay as they were.
     */
    @Override
    public void destroy() {

    }
}
