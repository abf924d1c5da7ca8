/*
 * Installs plugin packages one request at a time, using a queue and a chain of background steps.
 * Each request gets its file info from a registered debug path first, then from online info looked
 * up by package name and channel, then from a registered builtin path. The download step copies a
 * local path, reuses a builtin of the same version, or downloads from a URL list with a builtin
 * fallback. The install step then hands the file to the plugin manager. The pending list holds the
 * running request at its head, and finishing removes it, reports, notifies its listener and starts
 * the next.
 */
package dradelor.sdk.core.plugin;

import app.localplugin.LocalPluginStore;

import repository.PluginRepository;

import report.ReportBuilder;

import api.SoInfoApi;

import android.content.Context;
import android.text.TextUtils;

import com.didi.virtualapk.sdk.PluginManager;
import com.didi.virtualapk.sdk.internal.LoadedPlugin;
import bolts.Continuation;
import bolts.Task;
import com.talterio.toolkit.utils.EncryptUtils;
import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.assets.DownloadManager;
import dradelor.sdk.core.assets.DownloadManager.DownloadCallback;
import dradelor.sdk.core.assets.DownloadManager.DownloadException;
import dradelor.sdk.core.assets.DownloadManager.DownloadRequest;
import dradelor.sdk.core.assets.SoDownloader;
import dradelor.sdk.core.entity.PlgInfoEntity;
import dradelor.sdk.core.entity.Plugin;
import dradelor.sdk.core.internal.Constants;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.PluginContextHub;
import dradelor.sdk.core.utils.SoUtils;
import dradelor.sdk.core.utils.ThreadPools;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.IEsTraceable;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The single instance is built lazily by the holder class below. Its constructor restores local
 * plugins and registers a context provider.
 */
public class PluginInstaller {

    /**
     * Maps a package name to a local file path. These entries win over online and builtin info
     * because the debug step runs first and the later resolve steps skip any request whose info is
     * already set.
     */
    private final Map<String, String> debugPlugins = new ConcurrentHashMap<>();
    /**
     * Maps a package name to a builtin file path, whose name may carry a version after its last
     * hyphen. It is used when no other info exists, to match the online version, or as a fallback
     * after a failed download.
     */
    private final Map<String, String> builtinPlugins = new ConcurrentHashMap<>();
    /**
     * The install queue, whose head is the request in progress. Every read and change of it is
     * synchronized on the list itself.
     */
    private final Vector<PluginReqTarget> pending = new Vector<>(10);

    public static PluginInstaller getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Second step. It keeps info already set by the debug step and otherwise asks the online API.
     * The answer is accepted only if it has both a package name and a file path. Errors and
     * incomplete answers are logged and swallowed, so the builtin step still gets a chance.
     */
    private static PluginReqTarget fetchOnlineInfo(Task<PluginReqTarget> task) {
        PluginReqTarget r = task.getResult();
        if (r.pluginInfo != null) {
            return r;
        }
        try {
            L.logDF("use plugin online: " + r.packageName);
            final PlgInfoEntity entity = SoInfoApi.fetch(r.packageName, r.channel).result;
            if (entity != null && !TextUtils.isEmpty(entity.packageName) && !TextUtils.isEmpty(entity.filePath)) {
                r.pluginInfo = entity;
            } else {
                L.logWF("plg online info incomplete: " + entity);
            }
        } catch (Exception e) {
            L.logW("plg online info", e);
        }
        return r;
    }

    /**
     * First step. An empty package name fails the whole chain with code 1001. A registered debug
     * path becomes the info with no version code or md5 set.
     */
    private PluginReqTarget applyDebugPlugin(Task<PluginReqTarget> task) {
        PluginReqTarget r = task.getResult();
        if (TextUtils.isEmpty(r.packageName)) {
            throw new EsException(1001, "扩展屏包名不能为空");
        }
        if (debugPlugins.containsKey(r.packageName)) {
            L.logDF("use plugin debug: " + r.packageName);
            final PlgInfoEntity entity = new PlgInfoEntity();
            entity.packageName = r.packageName;
            entity.filePath = debugPlugins.get(r.packageName);
            r.pluginInfo = entity;
        }
        return r;
    }

    /**
     * Returns null when no builtin path is registered for the package or the path is empty.
     */
    private PlgInfoEntity createBuiltinEntity(String packageName) {
        final String path = builtinPlugins.get(packageName);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final PlgInfoEntity entity = new PlgInfoEntity();
        entity.packageName = packageName;
        entity.filePath = path;
        entity.versionCode = parseVersionCode(path);
        return entity;
    }

    /**
     * Third step, which only acts when neither debug nor online info was found. A missing builtin
     * fails the chain with code 1001.
     */
    private PluginReqTarget resolveBuiltin(Task<PluginReqTarget> task) {
        PluginReqTarget r = task.getResult();
        if (r.pluginInfo != null) {
            return r;
        }
        final PlgInfoEntity builtinEntity = createBuiltinEntity(r.packageName);
        if (builtinEntity == null) {
            throw new EsException(1001, "无法获取插件信息");
        }
        L.logDF("use plugin builtin: " + r.packageName);
        r.pluginInfo = builtinEntity;
        return r;
    }

    /**
     * Takes the text after the last slash, drops the part from the last dot, then parses what
     * follows the last hyphen. For example "/a/b/plg-12.apk" becomes "plg-12" and then 12. A name
     * with no hyphen or a non-numeric tail gives 0.
     */
    private static int parseVersionCode(String filePath) {
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
        int dotIndex = fileName.lastIndexOf('.');
        // Requiring an index above zero keeps a name that starts with its only dot, such as
        // ".apk", whole.
        if (dotIndex > 0) {
            fileName = fileName.substring(0, dotIndex);
        }
        int hyphenIndex = fileName.lastIndexOf('-');
        if (hyphenIndex >= 0) {
            try {
                return Integer.parseInt(fileName.substring(hyphenIndex + 1));
            } catch (NumberFormatException e) {
                L.logWF("parse builtin versionCode failed: " + filePath);
            }
        }
        return 0;
    }

    /**
     * Puts the builtin file at the cache path. An existing file whose md5 matches is reused;
     * otherwise the file is copied to a temp file and renamed over the cache file. Returns null on
     * any failure, so the caller downloads instead.
     */
    private Plugin prepareBuiltin(PlgInfoEntity builtinEntity, String expectedMd5) {
        final Plugin plugin = toPlugin(builtinEntity);
        final File localFile = new File(plugin.getPluginPath());

        File tmpFile = null;
        try {
            // With an empty expected md5 the existing file is not reused, even though checkMd5
            // would accept it.
            if (!TextUtils.isEmpty(expectedMd5)
                    && localFile.isFile()
                    && checkMd5(localFile, expectedMd5)) {
                return plugin;
            }
            // The temp file sits in the cache file's own directory so the rename stays within one
            // directory, and the finally block deletes it whenever the rename did not happen.
            tmpFile = File.createTempFile("builtin-", ".apk", localFile.getParentFile());
            boolean downloaded = SoDownloader.download(builtinEntity.filePath, tmpFile, expectedMd5, null);
            // A zero-length copy counts as a failure.
            if (downloaded && tmpFile.length() > 0 && tmpFile.renameTo(localFile)) {
                return plugin;
            }
        } catch (Exception e) {
            L.logW("prepare matching builtin: " + builtinEntity.packageName, e);
        } finally {
            if (tmpFile != null && tmpFile.exists()) {
                FileUtils.delete(tmpFile);
            }
        }
        return null;
    }

    private Plugin toPlugin(PlgInfoEntity p) {
        // Cache and install names are packageName_versionCode, so each version gets its own files;
        // the cache file adds ".apk".
        final String fileName = p.packageName + "_" + p.versionCode;
        return new Plugin()
                .setId(p.id)
                .setName(p.pluginName)
                .setPackageName(p.packageName)
                .setUrl(p.filePath)
                .setMd5(p.md5)
                .setVersionCode(p.versionCode)
                .setPluginPath(new File(Constants.getPluginCacheDir(), fileName).getAbsolutePath() + ".apk")
                .setPluginInstallPath(new File(Constants.getPluginInstallDir(), fileName).getAbsolutePath());
    }

    /**
     * Copies without an md5 check and ignores the copy's result. Because the plugin URL keeps the
     * local path, the install step checks that the file exists.
     */
    private Plugin extractBuiltin(PlgInfoEntity builtinEntity) {
        final Plugin plugin = toPlugin(builtinEntity);
        final File localFile = new File(plugin.getPluginPath());
        SoDownloader.download(builtinEntity.filePath, localFile, null, null);
        return plugin;
    }

    /**
     * Fourth step, which sets the plugin to install. If the download fails and no builtin is
     * registered, plugin stays null and the install step fails with 1003.
     */
    private PluginReqTarget downloadOrFallback(Task<PluginReqTarget> task) {
        final PluginReqTarget r = task.getResult();
        PlgInfoEntity entity = r.pluginInfo;

        if (entity == null
                || TextUtils.isEmpty(entity.packageName)
                || TextUtils.isEmpty(entity.filePath)) {
            throw new EsException(1002, "接口缺少必要信息");
        }

        // A path that is not a URL (debug, builtin or online) is copied directly. The install step
        // then loads that one file.
        if (!entity.filePath.startsWith("http")) {
            r.plugin = extractBuiltin(entity);
            return r;
        }

        // The builtin is preferred only when its parsed version is positive and equals the online
        // version. For example, builtin "plg-12.apk" matches online version 12, while an
        // unparsable name gives 0 and never matches.
        final PlgInfoEntity builtinEntity = createBuiltinEntity(r.packageName);
        if (builtinEntity != null
                && builtinEntity.versionCode > 0
                && builtinEntity.versionCode == entity.versionCode
                && builtinEntity.packageName.equals(entity.packageName)) {
            final Plugin matchingBuiltin = prepareBuiltin(builtinEntity, entity.md5);
            if (matchingBuiltin != null) {
                L.logDF("use plugin builtin: " + r.packageName + " v" + builtinEntity.versionCode);
                // Swaps in the builtin info; the builtin's non-URL path sends the install step
                // down its direct-load branch.
                r.pluginInfo = builtinEntity;
                r.plugin = matchingBuiltin;
                return r;
            }
        }

        final Plugin plugin = toPlugin(entity);
        // Records the plugin in the repository before downloading, because the install step's URL
        // branch reads its entries from there.
        PluginRepository.getInstance().install(plugin);

        if (L.DEBUG) {
            L.logD("create download job");
        }
        // The primary URL followed by the backup URLs.
        final LinkedList<String> links = SoUtils.buildUrlList(entity.filePath, entity.bakUrlList);
        final File localFile = new File(plugin.getPluginPath());
        if (downloadPlugin(links, entity.md5, entity.packageName, localFile, r.callback)) {
            r.plugin = plugin;
        } else {
            // The fallback builtin is used whatever its version.
            final PlgInfoEntity fallbackBuiltin = createBuiltinEntity(r.packageName);
            if (fallbackBuiltin != null) {
                L.logWF("plugin download failed: " + r.packageName);
                L.logDF("use plugin builtin: " + r.packageName);
                r.pluginInfo = fallbackBuiltin;
                r.plugin = extractBuiltin(fallbackBuiltin);
            }
        }
        return r;
    }

    /**
     * Fifth step. Entries without a URL are loaded from their single file into packageName/vN.
     * Entries with a URL go through the repository's installed entries for the package. Returning
     * null is fine because the finish handler only checks for a fault.
     */
    private static PluginReqTarget installPlugin(Task<PluginReqTarget> task) throws Exception {
        final PluginReqTarget pluginReqTarget = task.getResult();
        final Plugin plugin = pluginReqTarget.plugin;

        if (plugin == null) {
            throw new EsException(1003, "没有安装信息");
        }
        if (TextUtils.isEmpty(plugin.getPackageName())) {
            throw new EsException(1003, "插件缺少包名");
        }
        if (TextUtils.isEmpty(plugin.getPluginPath())) {
            throw new EsException(1003, "插件本地地址错误");
        }

        final PluginManager mgr = PluginManager.getInstance(Utils.getApp());

        if (!plugin.getUrl().startsWith("http")) {
            L.logIF("开始安装");
            final File file = new File(plugin.getPluginPath());
            if (!file.exists()) {
                throw new EsException(1003, "插件包不存在");
            }
            final File installDir = new File(Constants.getPluginInstallDir(),
                    plugin.getPackageName() + File.separator + "v" + plugin.getVersionCode());
            mgr.loadPlugin(file, installDir);
            return null;
        }

        final List<Plugin> installed = PluginRepository.getInstance().getInstalled(plugin.getPackageName());
        if (L.DEBUG) {
            L.logD("已安装: " + installed.size());
        }
        // Stops as soon as the manager reports an entry's package as loaded, so any later entries
        // are skipped.
        for (Plugin p : installed) {
            // 已安装
            if (mgr.getLoadedPlugin(p.getPackageName()) != null) {
                break;
            }
            if (L.DEBUG) {
                L.logD("开始安装: " + p);
            }
            final File file = new File(p.getPluginPath());
            // Entries whose cache file is missing are skipped, not failed.
            if (!file.exists()) {
                L.logEF("本地插件不存在，继续");
                continue;
            }
            final File installDir = new File(
                    Constants.getPluginInstallDir(),
                    p.getPackageName() + File.separator + "v" + p.getVersionCode());

            // 如果安装目录不存在（意味着是新版本）
            if (!installDir.exists()) {
                // A missing vN directory alongside an existing package directory means a new
                // version. The whole package directory, with every older version folder, is
                // deleted before loading.
                final File parentFile = installDir.getParentFile();
                if (parentFile != null && parentFile.exists()) {
                    // 删除旧版本
                    L.logIF("delete old version");
                    FileUtils.delete(parentFile);
                }
            }
            mgr.loadPlugin(file, installDir);
        }

        return null;
    }

    /**
     * Returns true at once when the cache file exists and passes checkMd5, reporting full
     * progress. A mismatching file is deleted first. Otherwise it queues a non-resumable request
     * over all links and returns the flag set by onSuccess.
     */
    private boolean downloadPlugin(List<String> links, String md5, String packageName,
            File localFile, PluginListener callback) {
        L.logDF("开始下载...");
        if (L.DEBUG) {
            L.logD(links.toString());
        }
        // An empty URL list fails without touching the cache file.
        if (links.isEmpty()) {
            return false;
        }

        // 是否存在
        if (localFile.exists()) {
            // 验证md5，正确则决定为下载成功了
            if (checkMd5(localFile, md5)) {
                L.logDF("已下载，跳过");
                long size = localFile.length();
                if (callback != null) {
                    callback.onProgress(packageName, size, size);
                }
                return true;
            } else {
                // 删除文件
                FileUtils.delete(localFile);
            }
        }

        // A final holder lets the anonymous callback set the result read below.
        final AtomicBoolean success = new AtomicBoolean(false);
        final DownloadRequest r = new DownloadRequest()
                .urls(links)
                .file(localFile)
                .md5(md5)
                .resumable(false)
                .setCallback(new DownloadCallback() {
                    private long lastUpdate;

                    @Override
                    protected void onProgress(DownloadRequest r, long progress, long total, boolean isCompleted) {
                        super.onProgress(r, progress, total, isCompleted);
                        long now = System.currentTimeMillis();
                        // Throttles reports to about one per second, except the completed one. For
                        // example, updates 300 ms and 800 ms after the last report are dropped.
                        if (now - lastUpdate < 1000L && !isCompleted) {
                            return;
                        }
                        lastUpdate = now;
                        if (L.DEBUG) {
                            L.logD("进度：" + progress + "/" + total);
                        }
                        if (callback != null) {
                            callback.onProgress(packageName, progress, total);
                        }
                    }

                    @Override
                    protected void onSuccess(DownloadRequest request, String file) {
                        super.onSuccess(request, file);
                        L.logDF("下载成功");
                        success.set(true);
                    }

                    @Override
                    protected void onFailure(DownloadRequest request, int index, String url, Exception e) {
                        super.onFailure(request, index, url, e);
                        // Failures that are not download exceptions use code -3.
                        int errorCode = -3;
                        if (e instanceof DownloadException) {
                            errorCode = ((DownloadException) e).code;
                        }
                        String errorMessage = errorCode + " " + e.getMessage();
                        L.logEF("下载失败：" + url + " " + errorMessage);
                        // Only logs the next URL when the failed index is not the last.
                        if (index < links.size() - 1) {
                            L.logWF("plugin download fallback: " + links.get(index + 1));
                        }
                    }
                });
        DownloadManager.getInstance().enqueue(r);
        return success.get();
    }

    /**
     * If the package is already loaded, it drops this target from the queue, starts the next
     * request before calling onSuccess, and skips reporting. Otherwise each chained onSuccess step
     * runs only if the one before did not fault. A thrown exception skips the remaining steps and
     * reaches onInstallFinished.
     */
    private void startInstall(PluginReqTarget target) {
        L.logIF("prepare addons");
        if (L.DEBUG) {
            L.logD("安装插件:" + target);
        }

        final String pluginName = target.packageName;
        final PluginManager mgr = PluginManager.getInstance(Utils.getApp());

        // 如果已经安装了
        if (!TextUtils.isEmpty(pluginName) && mgr.getLoadedPlugin(pluginName) != null) {
            L.logIF("already have");
            final PluginReqTarget next;
            synchronized (pending) {
                pending.remove(target);
                next = pending.size() > 0 ? pending.get(0) : null;
            }

            if (next != null) {
                startInstall(next);
            }

            target.callback.onSuccess(pluginName);
            return;
        }

        Task.forResult(target)
                // 应用调试插件
                .onSuccess(this.debugStep, ThreadPools.ioExecutor)
                // 线上版本插件
                .onSuccess(this.onlineStep, ThreadPools.ioExecutor)
                // 应用APK内自带的
                .onSuccess(this.builtinStep, ThreadPools.ioExecutor)
                // 下载插件
                .onSuccess(this.downloadStep, ThreadPools.ioExecutor)
                // 安装插件
                .onSuccess(this.installStep, ThreadPools.ioExecutor)
                // 最终
                .continueWith(task -> onInstallFinished(pluginName, task));
    }

    /**
     * Continuation fields wrap the step methods so the chain can pass them to the executor.
     */
    private final Continuation<PluginReqTarget, PluginReqTarget> debugStep = task -> {
        return applyDebugPlugin(task);
    };

    private final Continuation<PluginReqTarget, PluginReqTarget> onlineStep = task -> {
        return fetchOnlineInfo(task);
    };

    private final Continuation<PluginReqTarget, PluginReqTarget> builtinStep = task -> {
        return resolveBuiltin(task);
    };

    private final Continuation<PluginReqTarget, PluginReqTarget> downloadStep = task -> {
        return downloadOrFallback(task);
    };

    private final Continuation<PluginReqTarget, PluginReqTarget> installStep = task -> {
        return installPlugin(task);
    };

    /**
     * Removes the queue head as the finished target and picks the next while holding the lock.
     * Reports and notifies with the EsException code, or -1 for other errors, then starts the next
     * request.
     */
    private Object onInstallFinished(String pluginName, Task<PluginReqTarget> task) {
        final PluginReqTarget target;
        final PluginReqTarget next;
        synchronized (pending) {
            target = pending.remove(0);
            next = pending.size() > 0 ? pending.get(0) : null;
        }
        if (task.isFaulted()) {
            L.logEF("安装失败");
            final Exception e = task.getError();
            int code = -1;
            if (e instanceof EsException) {
                code = ((EsException) e).getCode();
            }
            L.logW("plg install", e);
            reportError(target.traceable, pluginName, code, e.getMessage());
            target.callback.onError(pluginName, code, e.getMessage());
        } else {
            L.logIF("安装成功");
            reportSuccess(target.traceable, pluginName);
            target.callback.onSuccess(pluginName);
        }

        if (next != null) {
            startInstall(next);
        }

        return null;
    }

    /**
     * Reports code 0, adding the extra from the traceable's app data when there is any.
     */
    private void reportSuccess(IEsTraceable traceable, String s) {
        final ReportBuilder builder = new ReportBuilder()
                .setName(s)
                .setCode(0);
        final EsData data = EsViewManager.get().getEsAppData(traceable);
        if (data != null) {
            builder.setExtra(data.getExtra());
        }
        builder.report();
    }

    /**
     * Reports the failure code and message, with the same optional extra.
     */
    private void reportError(IEsTraceable traceable, String pluginName, int code, String msg) {
        final ReportBuilder builder = new ReportBuilder()
                .setName(pluginName)
                .setCode(code)
                .setMessage(msg);
        final EsData data = EsViewManager.get().getEsAppData(traceable);
        if (data != null) {
            builder.setExtra(data.getExtra());
        }
        builder.report();
    }

    /**
     * Only the request that leaves the queue at size one starts at once. Later ones wait until a
     * finish or the already-loaded shortcut starts the head.
     */
    public void install(PluginReqTarget target) {
        synchronized (pending) {
            pending.add(target);
            if (pending.size() > 1) {
                L.logIF("waiting");
                return;
            }
        }

        startInstall(target);
    }

    public void addBuiltinPlugin(String pkgName, String path) {
        L.logIF("addBuiltinPlugin " + pkgName + " " + path);
        builtinPlugins.put(pkgName, path);
    }

    public void addDebugPlugin(String pkgName, String path) {
        debugPlugins.put(pkgName, path);
    }

    /**
     * An empty expected md5 counts as a match, and the comparison ignores case.
     */
    private static boolean checkMd5(File file, String expectedMd5) {
        return TextUtils.isEmpty(expectedMd5)
                || expectedMd5.equalsIgnoreCase(EncryptUtils.encryptMD5File2String(file));
    }

    /**
     * Returns null when there is no manager or the package is not loaded.
     */
    private static Context getPluginContext(String pluginName) {
        final PluginManager mgr = PluginManager.getInstance(Utils.getApp());
        if (mgr != null) {
            final LoadedPlugin plugin = mgr.getLoadedPlugin(pluginName);
            if (plugin != null) {
                return plugin.getPluginContext();
            }
        }
        return null;
    }

    /**
     * A mutable request passed through every step. The resolve steps set pluginInfo, the download
     * step sets plugin, and the finish handler uses callback and traceable.
     */
    public static final class PluginReqTarget {
        public String packageName;
        public String channel;
        public PlgInfoEntity pluginInfo;
        public Plugin plugin;
        public PluginListener callback;
        public IEsTraceable traceable;

        /**
         * Leaves out pluginInfo and plugin.
         */
        @Override
        public String toString() {
            return "PluginReqTarget{" +
                    "pkg='" + packageName + '\'' +
                    ", channel='" + channel + '\'' +
                    ", callback=" + callback +
                    '}';
        }
    }

    /**
     * Passes itself to the local store for restoring, then lets the context hub look up loaded
     * plugin contexts by name.
     */
    private PluginInstaller() {
        final int count = LocalPluginStore.restoreLocalPlugins(this);
        if (count > 0) {
            L.logIF("restore local plugin count: " + count);
        }

        PluginContextHub.getInstance().addProvider(s -> getPluginContext(s));
    }

    private static final class InstanceHolder {

        private static final PluginInstaller instance = new PluginInstaller();
    }
}
