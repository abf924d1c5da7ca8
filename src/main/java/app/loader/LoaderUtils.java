package app.loader;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.entity.InfoEntity;

import java.io.File;

/**
 * Picks and runs the loader of an EsData; the shared defaults of the loaders return null.
 */
public final class LoaderUtils {

    /**
     * The loader for where the EsData's package comes from: assets:// AssetsLoader, file://
     * LocalLoader, an http(s) .rpk or .zip DownloadLoader, another http(s) address (a debug
     * server) UrlLoader, and no address the plugin path through the server (PluginLoader).
     */
    public static Loader pick(EsData data) {
        String url = data.getUrl();
        if (TextUtils.isEmpty(url)) {
            return new PluginLoader(data);
        } else if (url.startsWith("assets://")) {
            return new AssetsLoader(data);
        } else if (url.startsWith("file://")) {
            return new LocalLoader(data);
        } else if (url.startsWith("http") && (url.endsWith(".rpk") || url.endsWith(".zip"))) {
            return new DownloadLoader(data);
        } else if (url.startsWith("http")) {
            return new UrlLoader(data);
        }
        return new PluginLoader(data);
    }

    /**
     * The unpacked package directory (holding index.android.js) to run: the cache when the
     * loader keeps it, then a fetch, which keeps the cache when it fails; null for a UrlLoader,
     * whose EsData address is run as it is. Blocking; call it off the main thread. Throws
     * EsException when there is no package (-1005 sdk too old, -3004 bad package, ...).
     */
    public static File load(Loader loader) {
        File cache = loader.loadFile();
        try {
            File fresh = loader.fetchFile();
            return fresh != null ? fresh : cache;
        } catch (RuntimeException e) {
            if (cache == null) {
                throw e;
            }
            L.logW("load " + loader.getEsData().getEsPackage() + ", keep the cache", e);
            return cache;
        }
    }

    public static File resolveEntityFile(Loader loader, InfoEntity entity) {
        return null;
    }

    public static File preloadEntityFile(Loader loader, InfoEntity entity) {
        return null;
    }

    public static InfoEntity fetchDefaultEntity(Loader loader) {
        return null;
    }

}
