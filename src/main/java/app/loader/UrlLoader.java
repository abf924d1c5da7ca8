package app.loader;

import dradelor.sdk.core.EsData;

import java.io.File;

/**
 * Uses the URL directly; no file is fetched or cached.
 */
public class UrlLoader extends BaseLoader {

    public UrlLoader(EsData data) {
        super(data);
        String path = data.getUrl();
        if (path.startsWith("http")) { //远程文件
            data.setAppDownloadUrl(path.replaceAll("http://",""));
        }
    }

    @Override
    public File fetchFile() {
        return null;
    }

    @Override
    protected File getLocalCacheFile() {
        return null;
    }

}
