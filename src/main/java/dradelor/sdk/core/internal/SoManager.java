/*
 * Makes native library directories available by tag, running at most one preparation at a time
 * from a FIFO queue. Each task passes through four chained background stages: reuse a cached
 * directory, drop it if its ELF class does not fit the device abi, choose between a debug path,
 * the cache, server info or a builtin fallback, then download when no directory is set yet.
 * onTaskFinished records the directory in soFiles, reports stats, invokes the callback and starts
 * the next queued task. loadLibrary later resolves libraries from soFiles, and builtin and debug
 * paths are registered per tag and abi through addBuiltinSo and addDebugSo.
 */
package dradelor.sdk.core.internal;

import solib.AbiDetector;
import solib.ClassLoaderHack;
import solib.SoCacheStore;

import download.DownloadRequest;

import stat.StatEvent;

import restore.LocalSoRestorer;

import api.SoInfoApi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;
import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.log.L;
import com.github.kevinsawicki.http.HttpRequest;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.core.assets.SoDownloader;
import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.entity.SoInfoEntity;
import dradelor.sdk.core.utils.SoUtils;
import dradelor.sdk.core.utils.ThreadPools;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.ISoManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class SoManager implements ISoManager {
    /**
     * Prepared directories by tag. A tag present here makes startTask skip its work, and
     * loadLibrary reads it outside hack mode.
     */
    private final Map<String, File> soFiles = new ConcurrentHashMap<>(5);

    /**
     * so管理任务队列（每次只执行一个任务，待当前任务下载安装解压完毕后再执行下一个）
     */
    private final Vector<SoTask> pendingTasks = new Vector<>(10);
    /**
     * Tag to (abi to path). A debug entry for the current abi wins over cache and server in
     * fetchSoInfo.
     */
    private final ConcurrentHashMap<String, Map<String, String>> debugSoPaths = new ConcurrentHashMap<>(1);
    /**
     * Builtin entries, same shape; used when the server request or an online download fails.
     */
    private final ConcurrentHashMap<String, Map<String, String>> builtinSoPaths = new ConcurrentHashMap<>(1);

    /**
     * Detected once at construction; selects builtin and debug paths, is sent with the server
     * request and decides the ELF class check.
     */
    private String abi;
    /**
     * Decides whether finished directories are injected through ClassLoaderHack and whether
     * loadLibrary uses System.loadLibrary.
     */
    private boolean hackMode;

    /**
     * Chained with onSuccess in this order, so a fault in any stage skips the remaining stages and
     * goes straight to onTaskFinished.
     */
    private final Continuation<SoTask, SoTask> checkCacheContinuation = SoManager::checkCache;
    private final Continuation<SoTask, SoTask> checkAbiContinuation = this::checkAbi;
    private final Continuation<SoTask, SoTask> fetchInfoContinuation = this::fetchSoInfo;
    private final Continuation<SoTask, SoTask> downloadContinuation = this::downloadSo;

    public SoManager() {
        // Because && binds tighter than ||, this is true when SoUtils requires it, or when the SDK
        // level is 22 or lower and Build.CPU_ABI is arm64-v8a.
        hackMode = SoUtils.isHackRequired()
                || Build.VERSION.SDK_INT <= 22 && "arm64-v8a".equals(Build.CPU_ABI);

        abi = AbiDetector.detectAbi(EsContext.get().getContext());
        L.logDF("use abi: " + abi + ", inject: " + hackMode);

        // The restorer reports how many libraries it restored; the count is logged only when
        // positive.
        int n = LocalSoRestorer.restore(this);
        if (n > 0) {
            L.logDF("restore local so count: " + n);
        }
    }

    private static DownloadRequest toDownloadRequest(SoInfoEntity soInfoEntity) {
        // The primary and backup URLs are merged into one request carrying md5 and abi; builtin
        // and debug entities set no md5.
        return new DownloadRequest(soInfoEntity.packageName, soInfoEntity.versionCode, SoUtils.mergeUrls(soInfoEntity.filePath, soInfoEntity.bakUrlList))
                .setMd5(soInfoEntity.md5)
                .setCpuAbi(soInfoEntity.osCpuAbi);
    }

    /**
     * Strips one leading "lib" and one trailing ".so" for System.loadLibrary, e.g. "libfoo.so"
     * becomes "foo" and "foo" stays "foo".
     */
    private String toLibName(String libName) {
        if (libName.startsWith("lib")) {
            libName = libName.substring(3);
        }
        if (libName.endsWith(".so")) {
            libName = libName.substring(0, libName.length() - 3);
        }
        return libName;
    }

    private Void onTaskFinished(Task<SoTask> task) {
        final SoTask preTask;
        final SoTask nextTask;
        synchronized (pendingTasks) {
            // Tasks are only ever started from the head, so the removed head is the task whose
            // chain just finished.
            preTask = pendingTasks.remove(0);
            nextTask = pendingTasks.isEmpty() ? null : pendingTasks.get(0);
        }
        if (task.isFaulted()) {
            Exception error = task.getError();
            EsException rethrow;
            if (error instanceof EsException) {
                rethrow = (EsException) error;
            } else if (error instanceof HttpRequest.HttpRequestException) {
                rethrow = new EsException(-1001, error.getMessage());
            } else {
                rethrow = new EsException(-1, error.toString());
            }
            L.logW("load so", rethrow);
            reportSoError(preTask.soTag, rethrow.getCode(), rethrow.getMessage());
            // Callback exceptions are caught and logged so the queue still advances to the next
            // task.
            if (preTask.callback != null) {
                try {
                    preTask.callback.onError(rethrow);
                } catch (Exception e) {
                    L.logW("so callback", e);
                }
            }
        } else {
            File soLocalFileDir = preTask.soFile;
            String soTag = preTask.soTag;
            // Recorded before the callback runs, so a callback that loads libraries can already
            // resolve this tag.
            soFiles.put(soTag, soLocalFileDir);
            if (L.DEBUG) {
                L.logD("put with tag " + soTag + " " + soLocalFileDir);
            }

            if (hackMode) {
                L.logDF("hack so");
                final Context context = EsContext.get().getContext();
                L.logDF("CL: " + context.getClassLoader());
                // Runs only after a successful preparation; directories already prepared are not
                // injected again if hack mode is switched on later.
                ClassLoaderHack.injectLibraryPath(context, soLocalFileDir);
                L.logDF("hack CL: " + context.getClassLoader());
            }

            L.logDF("success");
            reportLoadSuccess(preTask.soTag);
            if (preTask.callback != null) {
                try {
                    preTask.callback.onSuccess();
                } catch (Exception e) {
                    L.logW("so callback", e);
                }
            }
        }
        if (nextTask != null) {
            // Started outside the lock; this runs on the continuation's thread, after the callback
            // has returned.
            startTask(nextTask);
        }
        return null;
    }

    private void reportSoError(String soTag, int errorCode, String msg) {
        StatEvent event = new StatEvent();
        event.setSoTag(soTag)
                .setCode(errorCode)
                .setMessage(msg);
        event.send();
    }

    /**
     * putIfAbsent keeps one inner map per tag when two threads register concurrently; a repeated
     * abi overwrites the earlier path.
     */
    private static void addToPathMap(ConcurrentHashMap<String, Map<String, String>> paths,
                                     String soTag,
                                     String cpuAbi,
                                     String soPath) {
        Map<String, String> pathMap = paths.get(soTag);
        if (pathMap == null) {
            pathMap = new ConcurrentHashMap<>(2);
            Map<String, String> old = paths.putIfAbsent(soTag, pathMap);
            if (old != null) {
                pathMap = old;
            }
        }
        pathMap.put(cpuAbi, soPath);
    }

    /**
     * Returns false when no builtin path exists for this tag and abi. Otherwise it replaces the
     * task's entity with one built from that path, and clearing soFile sends the builtin path
     * through the download stage.
     */
    private boolean useBuiltinSo(SoTask task) {
        String soPath = getBuiltinSoPath(task.soTag);
        if (TextUtils.isEmpty(soPath)) {
            return false;
        }

        SoInfoEntity infoEntity = new SoInfoEntity();
        infoEntity.packageName = task.soTag;
        infoEntity.filePath = soPath;
        infoEntity.osCpuAbi = abi;
        infoEntity.versionCode = parseVersionCode(soPath);
        task.entity = infoEntity;
        task.soFile = null;
        task.source = SoSource.BUILTIN;

        L.logDF("use so builtin " + infoEntity.versionCode);

        return true;
    }

    /**
     * True means the directory should be discarded: no .so file, unreadable, too short, not ELF,
     * or the wrong word size for abi.
     */
    private boolean isAbiMismatch(File soFileDir) {
        File[] files = soFileDir.listFiles(SoManager::isSoFile);
        if (files == null || files.length == 0) {
            return true;
        }

        // Only the first match is inspected, and listFiles gives no ordering guarantee.
        File soFile = files[0];
        if (!soFile.exists()) {
            return true;
        }

        long len = soFile.length();
        // Fewer than 5 bytes cannot hold the four magic bytes plus the class byte.
        if (len < 5) {
            return true;
        }

        try (RandomAccessFile raf = new RandomAccessFile(soFile, "r")) {
            byte[] buf = new byte[5];
            raf.read(buf);

            // The first four bytes must be the ELF magic 0x7f 'E' 'L' 'F'.
            if (buf[0] != 0x7f || buf[1] != 0x45/*E*/ || buf[2] != 0x4c/*L*/ || buf[3] != 0x46/*F*/) {
                return true;
            }

            // Byte 4 is the ELF class. 32-bit passes only when abi doesn't contain "64", and 64-bit
            // passes only when it does. For example, arm64-v8a with a 32-bit file is a
            // mismatch.
            if (buf[4] == 1/*ELFCLASS32*/ && !abi.contains("64")) {
                return false;
            }
            if (buf[4] == 2/*ELFCLASS64*/ && abi.contains("64")) {
                return false;
            }

            // Class values other than 1 and 2, or a class opposite to the abi, count as a
            // mismatch.
            return true;
        } catch (Exception e) {
            // Read errors also count as a mismatch, so an unreadable cache is deleted rather than
            // used.
            return true;
        }
    }

    private static boolean isSoFile(File file, String name) {
        return name.endsWith(".so");
    }

    // ================================================================================
    // region 阶段1：检查缓存 ================================================================
    // ================================================================================
    private static SoTask checkCache(Task<SoTask> task) {
        // A stored cache directory counts as usable if it has any entry at all, not necessarily a
        // .so file; checkAbi checks the contents next.
        L.logDF("check cache");

        SoTask soTask = task.getResult();
        String soTag = soTask.soTag;
        String cachePath = SoCacheStore.getCachePath(soTag);
        if (!TextUtils.isEmpty(cachePath)) {
            File cacheFile = new File(cachePath);
            if (cacheFile.exists() && cacheFile.isDirectory()) {
                File[] files = cacheFile.listFiles();
                boolean hasSo = files != null && files.length > 0;
                if (hasSo) {
                    soTask.soFile = cacheFile;
                }
            }
        }

        return soTask;
    }

    private String getBuiltinSoPath(String soTag) {
        Map<String, String> pathMap = builtinSoPaths.get(soTag);
        // Null when no builtin path is registered for this tag or for the current abi.
        return pathMap == null ? null : pathMap.get(abi);
    }

    private void startTask(SoTask task) {
        String soTag = task.soTag;
        // Another task with the same tag already finished, so this one is dropped from the queue
        // without downloading.
        if (soFiles.containsKey(soTag)) {
            L.logDF("skip " + soTag);
            SoTask next;
            synchronized (pendingTasks) {
                pendingTasks.remove(task);
                next = pendingTasks.isEmpty() ? null : pendingTasks.get(0);
            }
            // The next task is started before this callback fires, so the queue keeps moving even
            // if the callback throws.
            if (next != null) {
                startTask(next);
            }
            if (task.callback != null) {
                task.callback.onSuccess();
            }
            return;
        }

        L.logDF("start so installer");
        // continueWith runs even after a fault, so onTaskFinished always dequeues the task and
        // starts the next one.
        Task.forResult(task)
                .onSuccess(checkCacheContinuation, ThreadPools.executor)
                .onSuccess(checkAbiContinuation, ThreadPools.executor)
                .onSuccess(fetchInfoContinuation, ThreadPools.executor)
                .onSuccess(downloadContinuation, ThreadPools.executor)
                .continueWith(this::onTaskFinished);
    }

    /**
     * Reads the digits after the last '_' of the file name without its extension, e.g.
     * "/a/core_105.so" gives "core_105" and then 105. No '_' gives 0; non-numeric digits log a
     * warning and give 0.
     */
    private static int parseVersionCode(String soPath) {
        if (TextUtils.isEmpty(soPath)) {
            return 0;
        }

        String fileName = soPath.substring(soPath.lastIndexOf('/') + 1);
        int p = fileName.lastIndexOf('.');
        if (p > 0) {
            fileName = fileName.substring(0, p);
        }
        p = fileName.lastIndexOf('_');
        if (p < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(fileName.substring(p + 1));
        } catch (NumberFormatException ignored) {
        }
        L.logWF("parse builtin so versionCode failed: " + soPath);
        return 0;
    }
    // ================================================================================
    // endregion 阶段1：检查缓存 =============================================================
    // ================================================================================

    // ================================================================================
    // region 阶段2：检测本地缓存cpu abi是否匹配 ==================================================
    // ================================================================================
    private SoTask checkAbi(Task<SoTask> task) {
        // On a mismatch the whole cache path is deleted and soFile cleared, so fetchSoInfo cannot
        // take its cache shortcuts and a fresh copy is fetched.
        SoTask soTask = task.getResult();
        File cacheFile = soTask.soFile;
        if (FileUtils.isFileExists(cacheFile)) {
            boolean abiMismatch = isAbiMismatch(cacheFile);
            if (abiMismatch) {
                L.logDF("cpu abi changed");
                String cachePath = SoCacheStore.getCachePath(soTask.soTag);
                FileUtils.delete(cachePath);
                soTask.soFile = null;
            }
        }
        return soTask;
    }

    /**
     * Returns the builtin path only for an online entity of this tag whose abi is empty or equal
     * to ours and whose version matches the builtin one. For example, builtin "x_12.so" and online
     * versionCode 12 give the builtin path; versionCode 0 gives null.
     */
    private String getCachedSoPath(SoTask task) {
        String soCachePath = null;
        SoInfoEntity entity = task.entity;
        if (task.source == SoSource.ONLINE && entity.versionCode > 0 && task.soTag.equals(entity.packageName)
                && (TextUtils.isEmpty(entity.osCpuAbi) || abi.equals(entity.osCpuAbi))) {
            String builtinSoPath = getBuiltinSoPath(task.soTag);
            if (!TextUtils.isEmpty(builtinSoPath)) {
                if (parseVersionCode(builtinSoPath) == entity.versionCode) {
                    soCachePath = builtinSoPath;
                }
            }
        }
        return soCachePath;
    }
    // ================================================================================
    // endregion 阶段2：检测本地缓存 ========================================================
    // ================================================================================

    // ================================================================================
    // region 阶段3：获取服务端信息 ========================================================
    // ================================================================================
    private SoTask fetchSoInfo(Task<SoTask> task) throws Exception {
        SoTask soTask = task.getResult();
        // A debug path for the current abi bypasses cache, time window and server entirely, and
        // soFile is cleared so the debug path is processed by downloadSo.
        if (debugSoPaths.containsKey(soTask.soTag)) {
            Map<String, String> pathMap = debugSoPaths.get(soTask.soTag);
            if (pathMap != null && pathMap.containsKey(abi)) {
                L.logDF("use so debug");
                SoInfoEntity infoEntity = new SoInfoEntity();
                infoEntity.packageName = soTask.soTag;
                infoEntity.filePath = pathMap.get(abi);
                infoEntity.osCpuAbi = abi;
                soTask.entity = infoEntity;
                soTask.source = SoSource.DEBUG;
                soTask.soFile = null;
                return soTask;
            }
        }

        long lastUpdateTime = SoCacheStore.getUpdateTime(soTask.soTag);
        // forceCache uses any cache that survived checkAbi without asking the server.
        if (soTask.forceCache && soTask.soFile != null) {
            L.logDF("use so cache force");
            return soTask;
        }

        // The cache is reused while younger than the configured interval. Builtin preparations
        // store 0 as update time, so the difference is huge and the next run asks the server
        // again.
        if (System.currentTimeMillis() - lastUpdateTime < InitConfig.getDefault().getSoDownloadDiffTime()
                && soTask.soFile != null) {
            L.logDF("use so cache today");
            return soTask;
        }
        try {
            NewBaseEntity<SoInfoEntity> response = SoInfoApi.requestSoInfo(soTask.soTag, abi);
            if (response.result == null) {
                // Thrown inside the try, so it reaches the catch below and gets the same builtin
                // fallback as a network error.
                throw new EsException(-1007, response.message);
            }
            L.logDF("so info is : " + response.result);
            soTask.entity = response.result;
            soTask.source = SoSource.ONLINE;
            soTask.soFile = null;
            L.logDF("use so online");
        } catch (Exception e) {
            // Fallback order: builtin if registered, which discards any cache, then a surviving
            // cache. Only with neither is the error rethrown, with non-EsExceptions wrapped as
            // -1007.
            if (useBuiltinSo(soTask)) {
                return soTask;
            } else if (soTask.soFile == null) {
                Exception newExp = e instanceof EsException ? e :
                        new EsException(-1007, e.getMessage());
                throw newExp;
            }
        }

        return soTask;
    }
    // ================================================================================
    // endregion 阶段3：获取服务端信息 ======================================================
    // ================================================================================

    // ================================================================================
    // region 阶段4：下载SO ===============================================================
    // ================================================================================
    private void reportLoadSuccess(String soTag) {
        // Code 0 marks success in the same stat event used by reportSoError.
        StatEvent event = new StatEvent();
        event.setSoTag(soTag)
                .setCode(0);
        event.send();
    }

    private SoTask downloadSo(Task<SoTask> task) throws Exception {
        SoTask soTask = task.getResult();
        // A directory kept from the cache needs no download, and the cache record is not
        // rewritten.
        if (soTask.soFile != null) {
            return soTask;
        }

        L.logDF("prepare so...");
        SoDownloadListener downloadListener = new SoDownloadListener(this, soTask);
        try {
            // The third argument is the builtin path when getCachedSoPath finds its version equal
            // to the online one, otherwise null.
            soTask.soFile = SoDownloader.download(toDownloadRequest(soTask.entity), downloadListener, getCachedSoPath(soTask));
        } catch (Exception e) {
            // Only online downloads fall back to builtin; failures for debug or builtin sources
            // propagate to onTaskFinished.
            if (soTask.source == SoSource.ONLINE && useBuiltinSo(soTask)) {
                L.logW("so download failed, use builtin: " + soTask.soTag, e);
                soTask.soFile = SoDownloader.prepareBuiltin(toDownloadRequest(soTask.entity), downloadListener);
            } else {
                throw e;
            }
        }
        L.logDF("so库下载完成，地址为：" + soTask.soFile.getAbsolutePath());

        /**
         * 更新SO文件缓存记录
         */
        SoCacheStore.putCachePath(soTask.soTag, soTask.soFile.getAbsolutePath());
        // Builtin results get update time 0 so the freshness window never applies to them.
        SoCacheStore.putUpdateTime(soTask.soTag, soTask.source == SoSource.BUILTIN ? 0 : System.currentTimeMillis());

        return soTask;
    }
    // ================================================================================
    // endregion 阶段4：下载SO ==============================================================
    // ================================================================================

    public Map<String, File> getLoadedSoFiles() {
        // Returns a snapshot copy, so callers can't modify soFiles and later loads don't show up
        // in it.
        return new HashMap<>(soFiles);
    }

    @Override
    public void addBuiltinSo(String soTag, String cpuAbi, String soPath) {
        L.logDF("addBuiltinSo " + soTag + " " + cpuAbi + " " + soPath);
        addToPathMap(builtinSoPaths, soTag, cpuAbi, soPath);
    }

    @Override
    public void addDebugSo(String soTag, String cpuAbi, String soPath) {
        L.logDF("addDebugSo " + soTag + " " + cpuAbi + " " + soPath);
        addToPathMap(debugSoPaths, soTag, cpuAbi, soPath);
    }

    @Override
    public void enableHackMode(boolean enabled) {
        // Overrides the constructor's decision for tasks finishing later and for later loadLibrary
        // calls.
        hackMode = enabled;
    }

    @Override
    public File getSoFilePath(String soTag) {
        return soFiles.get(soTag);
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    @Override
    public void loadLibrary(String soTag, String libName) {
        L.logDF("loadLibrary soTag: " + soTag + ", libName: " + libName + ", hking: " + hackMode);
        if (hackMode) {
            // In hack mode the library is looked up by name alone, and soTag is not consulted.
            System.loadLibrary(toLibName(libName));
        } else {
            final File soPath = getSoFilePath(soTag);
            // An unprepared tag returns silently without loading anything.
            if (soPath == null) {
                return;
            }
            // Name normalization, e.g. "foo" or "libfoo" become "libfoo.so", resolved inside the
            // tag's directory.
            if (!libName.startsWith("lib")) {
                libName = "lib" + libName;
            }
            if (!libName.endsWith(".so")) {
                libName = libName + ".so";
            }
            final File soFile = new File(soPath, libName);
            L.logDF("load " + soFile);
            // The file is marked read-only before System.load is called.
            soFile.setWritable(false);
            System.load(soFile.getAbsolutePath());
        }
    }

    @Override
    public void prepareSoFiles(String soName, boolean forceCache, Callback callback) {
        SoTask soTask = new SoTask();
        soTask.soTag = soName;
        soTask.callback = callback;
        soTask.forceCache = forceCache;

        // The size check under the same lock as the add ensures only the caller that finds the
        // queue otherwise empty starts work; later tasks are started by onTaskFinished or the skip
        // path.
        synchronized (pendingTasks) {
            pendingTasks.add(soTask);
            if (pendingTasks.size() > 1) {
                // 添加任务到队列中等待
                return;
            }
        }

        startTask(soTask);
    }

    /**
     * One queued preparation request, created only by prepareSoFiles and filled in by the stages.
     */
    static final class SoTask {
        public SoInfoEntity entity;
        /**
         * The directory holding the library files; null means downloadSo must still produce it
         * from entity.
         */
        public File soFile;
        public SoSource source;
        Callback callback;
        /**
         * so tag
         */
        private String soTag;
        public boolean forceCache;

        private SoTask() {
        }
    }

    /**
     * Where entity came from: the server response, an addDebugSo registration, or an addBuiltinSo
     * registration.
     */
    private enum SoSource {
        ONLINE,
        DEBUG,
        BUILTIN
    }

}
