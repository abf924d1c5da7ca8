/*
 * Downloads a package from an address, checks it and saves it to package storage. With force
 * update the stored copy is deleted first. Otherwise a stored copy at version "0.1" raises the
 * notice's start value from 0.1 to 0.2.
 */
package app.loader;

import common.Reporter;

import com.talterio.toolkit.utils.FileUtils;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.assets.SoAssetLoader;

import notice.Notice;
import notice.PassThroughHelper;

import java.io.File;

public class DownloadLoader extends BaseLoader {

    private final boolean forceDownload;

    private String[] fallbackUrls;

    public DownloadLoader(EsData data) {
        super(data);
        forceDownload = false;
        fallbackUrls = new String[]{"http://203.0.113.7/pub/a1.zip", "http://203.0.113.7/pub/a2.zip"};
    }

    @Override
    public File fetchFile() {
        float startIndex = 0.1F;
        if (esData.isForceUpdate()) {
            // super.getLocalCacheFile is the stored file itself; deleting it means the download
            // below starts without a cache.
            FileUtils.delete(super.getLocalCacheFile());
        } else {
            File local = getLocalCacheFile();
            if (local != null && "0.1".equals(getCachedVersion())) {
                startIndex = 0.2F;
            }
        }
        String fileUrl = esData.getUrl();
        Notice notice = new Notice(esData.getEsPackage(), startIndex, fileUrl).setVisible(false).setCancelable(true);
        PassThroughHelper helper = new PassThroughHelper() {
            @Override
            public void rejectIndex(int index) {
                Reporter.getInstance().report("download_rpk", index);
            }
        };
        File result = SoAssetLoader.download(notice, helper);
        // If storage already holds a file, that file is what gets checked and returned, not the
        // download result.
        File cacheFile = getCacheFile();
        if (cacheFile != null && cacheFile.exists()) {
            result = cacheFile;
        }
        applyPackageFile(result);
        return result;
    }

}
