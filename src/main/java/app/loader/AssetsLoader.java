package app.loader;

import common.FileMover;
import common.Reporter;

import android.text.TextUtils;

import com.talterio.toolkit.utils.FileUtils;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.assets.SoAssetLoader;

import notice.Notice;
import notice.PassThroughHelper;

import java.io.File;

public class AssetsLoader extends BaseLoader {

    public AssetsLoader(EsData data) {
        super(data);
    }

    @Override
    public File fetchFile() {
        String fileUrl = esData.getUrl();
        Notice notice = new Notice(esData.getEsPackage(), 0F, fileUrl).setSubtitle(packageVersion);
        PassThroughHelper helper = new PassThroughHelper() {
            
            // resolveFile reads the flag as resolveString last set it; until resolveString runs,
            // it is false.
            private boolean encrypted = false;
            
            @Override
            public File resolveFile(File file) {
                if (encrypted) {
                    File newTarget = new File(file.getParent(), "2_" + file.getName());
                    FileMover.move(file, newTarget);
                    FileUtils.delete(file);
                    return newTarget;
                } else {
                    return super.resolveFile(file);
                }
            }

            @Override
            public String resolveString(String content) {
                encrypted = !TextUtils.isEmpty(content) && content.contains("enc");
                return super.resolveString(content);
            }

            @Override
            public void rejectIndex(int index) {
                Reporter.getInstance().report("download_rpk", index);
            }
        };
        File result = SoAssetLoader.download(notice, helper);
        applyPackageFile(result);
        return getCacheFile();
    }

    @Override
    protected File getLocalCacheFile() {
        // Because the stored file is deleted, loadFile reports no local copy and every load reads
        // the package from assets again.
        FileUtils.delete(getCacheFile());
        return null;
    }
}
