package app.loader;

import common.Reporter;

import com.talterio.toolkit.utils.FileUtils;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.assets.SoAssetLoader;

import notice.Notice;
import notice.PassThroughHelper;

import java.io.File;

public class LocalLoader extends BaseLoader {

    public LocalLoader(EsData data) {
        super(data);
    }

    @Override
    public File fetchFile() {
        String fileUrl = esData.getUrl();
        File result;
        if (!fileUrl.endsWith(".rpk") && !fileUrl.endsWith(".zip")) {
            result = new File(fileUrl.substring(7));
        } else {
            Notice notice = new Notice(esData.getEsPackage(), 0.1F, fileUrl);
            PassThroughHelper helper = new PassThroughHelper() {
                @Override
                public void rejectIndex(int index) {
                    Reporter.getInstance().report("download_rpk", index);
                }
            };
            result = SoAssetLoader.download(notice, helper);
        }
        applyPackageFile(result);
        return getCacheFile();
    }

    @Override
    protected File getLocalCacheFile() {
        // The stored copy is deleted, so loadFile never reports a cache for file addresses.
        FileUtils.delete(getCacheFile());
        return null;
    }

}
