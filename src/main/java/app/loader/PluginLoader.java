/*
 * Loads a package by asking a server about it. fetchInfo asks the load proxy for package info.
 * checkMinSdk rejects packages that need a newer runtime. downloadPlugin downloads the archive and
 * decides whether it replaces the stored copy. getLocalCacheFile chooses between the stored copy
 * and an assets/eslocal bundle, checking the requested version, force update and minimum version.
 * When a download fails, hasLocalFile and wasLoaded decide whether the error is rethrown or hidden
 * so the cache stays in use.
 */
package app.loader;

import common.FileMover;
import common.Reporter;

import android.text.TextUtils;

import app.proxy.DefaultLoadProxy;

import com.jalrevio.runtime.api.ability.ESAbilityProvider;
import com.jalrevio.runtime.api.ability.plugin.IEsCheckPluginUpgrade;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.assets.SoAssetLoader;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.core.ext.loadproxy.BaseLoadProxy;
import dradelor.sdk.core.ext.loadproxy.LoadProxy;
import dradelor.sdk.core.utils.RuntimeUtils;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.PromiseHolder;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;

import notice.Notice;
import notice.PassThroughHelper;
import tracking.NamedEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PluginLoader extends BaseLoader {

    /**
     * getLoadProxy creates this lazily unless setLoadProxy supplied one. The resolveFile callbacks
     * read the field directly, so if getLoadProxy has not run yet it is null rather than a
     * DefaultLoadProxy.
     */
    private LoadProxy loadProxy;

    public PluginLoader(EsData data) {
        super(data);
    }

    /**
     * Waits up to 5 seconds for the ability's callback. If there is no answer, getResult is null
     * and unboxing it throws, which checkMinSdk catches.
     */
    private double queryLatestVersion(IEsCheckPluginUpgrade ability) throws InterruptedException {
        TaskCompletionSource<Double> source = new TaskCompletionSource<>();
        ability.getLatestPluginVersion(source::setResult);
        Task<Double> task = source.getTask();
        task.waitForCompletion(5, TimeUnit.SECONDS);
        return task.getResult();
    }
    
    private void reportEvent(String key, String msg, String esPackage) {
        NamedEvent event = new NamedEvent(key);
        event.withName(msg).withPackage(esPackage);
        event.uploadDefault();
    }

    /**
     * 给定包的版本是否大于缓存版本
     */
    private boolean isVersionNewer(EsData remoteEsData) {
        // Strictly greater only: an equal version keeps the stored copy.
        return Version
                .parse(remoteEsData.getEsVersion())
                .isGreaterThan(
                        Version.parse(getCachedVersion())
                );
    }

    /**
     * 两个版本都不为空时才比较，否则视为兼容
     */
    private boolean isVersionCompatible(String kitVersion, String cacheVersion) {
        if (TextUtils.isEmpty(kitVersion) || TextUtils.isEmpty(cacheVersion)) {
            return true;
        }
        // isAtLeast treats equal versions as compatible, so a version of "1.2" against a minimum
        // of "1.2" passes.
        return Version
                .parse(kitVersion)
                .isAtLeast(Version.parse(cacheVersion));
    }

    /**
     * require sdk version not support
     */
    private void checkMinSdk(InfoEntity resp) {
        // A null response throws here, so neither fetchEntity nor fetchFile continues with null.
        if (resp == null) {
            throw new EsException("no package info of " + esData.getEsPackage());
        }
        String minSdk;
        if (RuntimeUtils.isPluginMode()) {
            minSdk = resp.minPluginVerCode;
        } else {
            minSdk = resp.esMinSdk;
        }
        if (!TextUtils.isEmpty(minSdk)) {
            L.logIF("min sdk " + minSdk);
            // A minimum that cannot be parsed stays 0, and 0 is not greater than any runtime
            // version of 0 or above.
            double requireVer = 0d;
            try {
                requireVer = Double.parseDouble(minSdk);
            } catch (Exception e) {
                L.logW("parse min sdk", e);
            }
            double dradeLorVersion = EsProxy.get().getDradeLorVersionCode();
            if (RuntimeUtils.isPluginMode()) {
                IEsCheckPluginUpgrade esCheckPluginUpgrade = (IEsCheckPluginUpgrade) ESAbilityProvider.get()
                        .getAbility("check_dradelor_plugin_upgrade");
                dradeLorVersion= esCheckPluginUpgrade.getCurrentPluginVersion();
                // In plugin mode a minimum of -1 is replaced by the latest plugin version. If that
                // query fails, the value stays -1 and the check passes.
                if (requireVer == -1) {
                    try {
                        requireVer = queryLatestVersion(esCheckPluginUpgrade);
                    } catch (Exception e) {
                        L.logEF("getLatestPluginVersion err", e);
                    }
                }
            }
            L.logIF("cur sdk " + dradeLorVersion);
            // Only a strictly greater requirement fails. For example, minimum "2.5" with runtime
            // 2.3 throws -1005 with both values and fixed=true, while runtime 2.5 passes.
            if (requireVer > dradeLorVersion) {
                EsMap map = PromiseHolder
                        .create()
                        .put("sdkVer", dradeLorVersion)
                        .put("sdkRequire", minSdk)
                        .put("sdkRequireDouble", requireVer)
                        .put("fixed", true)
                        .getData();
                throw new EsException(-1005,
                        "require sdk version not support(" + minSdk+">"+dradeLorVersion+")", map);
            }
        }
    }
    
    private File downloadPlugin(InfoEntity resp) {
        String fileName = resp.esPackage;
        // 设置md5作为tag
        Notice notice = new Notice(fileName, 0F, resp.esUrl).setTag(resp.esMd5).setSubtitle(resp.esVersion).setVisible(false);
        reportEvent("es_download_rpk_begin", "开始下载快应用", resp.esPackage);
        File result = SoAssetLoader.download(notice, new PassThroughHelper() {
            @Override
            public File resolveFile(File file) {
                reportEvent("es_download_rpk_end", "快应用下载完成", resp.esPackage);
                // With a DefaultLoadProxy the download is used unprocessed; any other proxy
                // produces a "2_" file next to the download.
                if (loadProxy instanceof DefaultLoadProxy) {
                    return file;
                }
                File newTarget = new File(file.getParent(), "2_" + file.getName());
                // When processFile returns 1, the downloaded file is moved onto the "2_" name and
                // the original is deleted. Any other result returns newTarget exactly as the proxy
                // left it.
                int cres = getLoadProxy().processFile(file, newTarget);
                if (cres == 1) {
                    FileMover.move(file, newTarget);
                    FileUtils.delete(file);
                }
                Reporter.getInstance().report("download_rpk", 100.0);
                return newTarget;
            }

            @Override
            public void rejectIndex(int index) {
                if (L.DEBUG) {
                    L.logD("下载rpk进度 is :" + index);
                }
                Reporter.getInstance().report("download_so", 100.0);
                Reporter.getInstance().report("download_rpk", index);
            }
        });
        // Without a usable cache, the download is applied whatever its version.
        if (!hasLocalFile) {
            if (L.DEBUG) {
                L.logD("没加载过");
            }
            applyPackageFile(result);
            return result;
        }
        // 版本和md5都相同时不重新加载
        if (Objects.equals(getCachedVersion(), resp.esVersion)) {
            if (Objects.equals(getCachedMd5(), resp.esMd5)) {
                L.logIF("already load " + resp.esVersion);
                // Returning null means nothing new was applied, and LoaderUtils.load then keeps
                // the cache.
                return null;
            }
            L.logIF("reload with md5 changed ");
        } else {
            // A different version replaces the cache only when the response has refresh set or the
            // EsData forces an update. Otherwise this load keeps the cache.
            if (resp.refresh || esData.isForceUpdate()) {
                L.logEF("reload with refresh");
            } else {
                L.logIF("reload next time");
                return null;
            }
        }
        applyPackageFile(result);
        return result;
    }

    private LoadProxy getLoadProxy() {
        if (loadProxy == null) {
            if (esData.useDefaultProxy()) {
                loadProxy = new DefaultLoadProxy();
            } else {
                loadProxy = new BaseLoadProxy();
            }
        }
        return loadProxy;
    }

    private InfoEntity fetchInfo() {
        Map<String, String> params = new HashMap<>(3);
        params.put("es_package", esData.getEsPackage());
        params.put("es_package_ver", packageVersion);
        params.put("clientEsPackageVer", getCachedVersion());
        InfoEntity resp = getLoadProxy().requestInfo(params);
        // pluginInfo is updated only from a non-null response, and versionName and versionCode
        // both take the server's version.
        if (resp != null) {
            pluginInfo.name = resp.esName;
            pluginInfo.packageName = resp.esPackage;
            pluginInfo.versionName = pluginInfo.versionCode = resp.esVersion;
            pluginInfo.iconNormal = resp.esIcon;
            pluginInfo.iconCircle = resp.circleLogo;
        }
        return resp;
    }

    @Override
    public File resolveFileForEntity(InfoEntity entity) {
        try {
            File result = downloadPlugin(entity);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            // The error is rethrown when there was no cache or wasLoaded is set; otherwise it is
            // swallowed and null lets the cache be used.
            if (!hasLocalFile || wasLoaded) {
                throw e;
            }
        }
        return null;
    }

    @Override
    public File preloadFile(InfoEntity entity) {
        File result;
        try {
            // Uses the same notice and file processing as downloadPlugin but never saves to
            // storage; any error is logged and gives null.
            Notice notice = new Notice(entity.esPackage, 0F, entity.esUrl).setTag(entity.esMd5).setSubtitle(entity.esVersion).setVisible(false);
            result = SoAssetLoader.download(notice, new PassThroughHelper() {

                @Override
                public File resolveFile(File file) {
                    if (loadProxy instanceof DefaultLoadProxy) {
                        return file;
                    }
                    File newTarget = new File(file.getParent(), "2_" + file.getName());
                    int cres = getLoadProxy().processFile(file, newTarget);
                    if (cres == 1) {
                        FileMover.move(file, newTarget);
                        FileUtils.delete(file);
                    }
                    return newTarget;
                }

                @Override
                public void rejectIndex(int index) {
                    if (L.DEBUG) {
                        L.logD("预下载rpk进度 is :" + index);
                    }
                }
            });
            return result;
        } catch (Exception e) {
            L.logIF(e.toString());
        }
        return null;
    }

    @Override
    public InfoEntity fetchEntity() {
        InfoEntity resp = fetchInfo();
        checkMinSdk(resp);
        return resp;
    }

    @Override
    public File fetchFile() {
        // A failed minimum-SDK check throws before any download and outside the try below, so it
        // is not hidden even when a cache exists.
        InfoEntity resp = fetchInfo();
        checkMinSdk(resp);
        try {
            File result = downloadPlugin(resp);
            L.logIF("rpk文件下载成功" + result);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            if (!hasLocalFile || wasLoaded) {
                throw e;
            }
        }
        return null;
    }

    @Override
    protected File getLocalCacheFile() {
        // 指定版本号时进行校验版本
        if (!TextUtils.isEmpty(packageVersion)) {
            String versionCache = getCachedVersion();
            // A requested version that differs from the stored one rejects the cache before assets
            // are even considered.
            if (!Objects.equals(packageVersion, versionCache)) {
                return null;
            }
        }
        // 强制更新，不用缓存
        if (esData.isForceUpdate()) {
            return null;
        }
        File remoteCache = super.getLocalCacheFile();
        EsData localData = findAssetsData();
        // The bundled copy wins when there is no stored copy or its version is newer. For example,
        // stored 1.0 against "com.a.b-1.2.rpk" (version 1.2) installs the assets copy if it meets
        // the minimum.
        if (localData != null && (remoteCache == null || isVersionNewer(localData))) {
            L.logIF("assets version bigger");
            if (isVersionCompatible(localData.getEsVersion(), esData.getMinVersion())) {
                L.logIF("use assets version");
                AssetsLoader loader = new AssetsLoader(localData);
                // fetchFile saves the package into the assets loader's storage, and
                // applyPackageFile then saves that file into this loader's storage.
                File res = loader.fetchFile();
                applyPackageFile(loader.getCacheFile());
                return res;
            }
        }
        if (remoteCache != null) {
            // 在有缓存的情况下，校验版本兼容
            if (isVersionCompatible(getCachedVersion(), esData.getMinVersion())) {
                L.logI("use local cache");
                return remoteCache;
            }
        }
        // Reached when there is no stored copy or it is below the minimum, and the assets copy was
        // not used.
        L.logI("local cache validate");
        return null;
    }

    /**
     * Replaces the proxy used from now on, including one that getLoadProxy already created.
     */
    public void setLoadProxy(LoadProxy loadProxy) {
        this.loadProxy = loadProxy;
    }
}
