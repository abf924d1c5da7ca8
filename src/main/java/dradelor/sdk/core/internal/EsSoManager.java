/*
 * Installs and loads native library bundles by tag. prepareSoFiles queues a request, and only the
 * queue head runs. That request passes through a background chain that reuses a cached directory
 * and discards it if its ELF class does not fit the device ABI. The chain asks the server for
 * library info when the cache is missing or stale, and downloads when no usable cache is left.
 * onInstallFinished records the result in soFileCache, sends a tracking event, calls back and
 * starts the next queued tag. loadLibrary then loads a library from the recorded directory, or by
 * short name through System.loadLibrary in hack mode.
 */
package dradelor.sdk.core.internal;

import soloader.AbiUtils;
import soloader.ClassLoaderHacker;
import soloader.SoCachePrefs;

import api.PluginApi;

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
import dradelor.sdk.core.assets.SoAssetLoader;
import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.entity.SoInfoEntity;
import dradelor.sdk.core.utils.DeviceCompat;
import dradelor.sdk.core.utils.ThreadPools;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.ISoManager;

import notice.Notice;
import notice.PassThroughHelper;

import tracking.SoEvent;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class EsSoManager implements ISoManager {

    /**
     * When true, installed directories are injected into the app class loader and libraries are
     * loaded by short name with System.loadLibrary.
     */
    private boolean hackMode;
    /**
     * Device ABI string; it is sent with each info request and compared with a cached library's
     * ELF class.
     */
    private String abi;

    /**
     * Maps a tag to its installed library directory. It is filled only after a successful install
     * and is read by loadLibrary and by the skip path in startInstall.
     */
    private final Map<String, File> soFileCache = new HashMap<>(5);

    /**
     * FIFO queue of install requests whose head is the one in progress; every change to it is made
     * while synchronized on the vector.
     */
    private final Vector<SoInstallTask> pendingTasks = new Vector<>(10);

    /**
     * Each step receives the SoInstallTask returned by the step before it. Because they are
     * chained with onSuccess, a step that throws skips the steps after it.
     */
    private final Continuation<SoInstallTask, SoInstallTask> checkCacheStep = task -> checkCache(task);

    private final Continuation<SoInstallTask, SoInstallTask> validateAbiStep = task -> validateCpuAbi(task);

    private final Continuation<SoInstallTask, SoInstallTask> fetchInfoStep = task -> fetchSoInfo(task);

    private final Continuation<SoInstallTask, SoInstallTask> downloadStep = task -> downloadSo(task);

    public EsSoManager() {
        // On by default for devices DeviceCompat flags, or on API 22 and lower with an arm64-v8a
        // CPU ABI; enableHackMode can override it later.
        hackMode = DeviceCompat.needsSoHack() || (Build.VERSION.SDK_INT <= 22 && "arm64-v8a".equals(Build.CPU_ABI));
        abi = AbiUtils.getAbi(EsContext.get().getContext());

        L.logIF("use abi: " + abi + ", inject: " + hackMode);
    }

    /**
     * Mutable state for one tag's install. It is carried through all four steps and read back by
     * onInstallFinished.
     */
    private static final class SoInstallTask {

        private String tag;
        private Callback callback;
        public SoInfoEntity soInfo;
        /**
         * Directory to load from. checkCache sets it, an ABI mismatch or a fresh server response
         * clears it, and downloadSo sets it again.
         */
        public File soFile;
        public boolean forceCache;
    }

    /**
     * Reduces a library name to the form System.loadLibrary takes; for example, both libfoo.so and
     * foo.so become foo.
     */
    private String stripLibName(String libName) {
        if (libName.startsWith("lib")) {
            libName = libName.substring(3);
        }
        int endIndex = libName.endsWith(".so") ? (libName.length() - 3) : libName.length();
        libName = libName.substring(0, endIndex);
        return libName;
    }

    /**
     * Adopts the cached path only if it is an existing directory with at least one entry.
     * Otherwise soFile stays null and the later steps fetch and download.
     */
    private static SoInstallTask checkCache(Task<SoInstallTask> task) {
        L.logIF("check cache");

        SoInstallTask install = task.getResult();

        String cachePath = SoCachePrefs.getSoPath(install.tag);
        if (!TextUtils.isEmpty(cachePath)) {
            File file = new File(cachePath);
            if (file.exists() && file.isDirectory()) {
                // 验证文件数量是否正确
                File[] list = file.listFiles();
                if (list != null && list.length > 0) {
                    install.soFile = file;
                }
            }
        }

        return install;
    }

    private SoInstallTask validateCpuAbi(Task<SoInstallTask> task) {
        SoInstallTask install = task.getResult();
        // A cached directory whose libraries do not fit this device is deleted and soFile cleared,
        // so fetchSoInfo treats the tag as uncached.
        if (FileUtils.isFileExists(install.soFile)) {
            // 验证是否abi文件与设备不匹配

            if (hasWrongAbi(install.soFile)) {
                L.logIF("cpu abi changed");
                // 清除
                FileUtils.delete(SoCachePrefs.getSoPath(install.tag));
                install.soFile = null;
            }
        }
        return install;
    }

    /**
     * Skips the server call only when forceCache is set and a cache exists. Without forceCache, a
     * cached copy younger than the configured interval is kept; an older one is refetched, and is
     * kept only when the info request fails.
     */
    private SoInstallTask fetchSoInfo(Task<SoInstallTask> task) throws Exception {
        SoInstallTask install = task.getResult();

        long lastDownloadTime = SoCachePrefs.getDownloadTime(install.tag);
        // Example: with forceCache false, an interval of 86,400,000 ms and a last download
        // 3,600,000 ms ago, diff is below allowDiff and an existing cache is kept. If the last
        // download was 90,000,000 ms ago, the info is refetched.
        if (!install.forceCache
                || install.soFile == null) {
            long diff = System.currentTimeMillis() - lastDownloadTime;
            long allowDiff = InitConfig.getDefault().getSoDownloadDiffTime();

            if (diff >= allowDiff || install.soFile == null) {
                try {
                    NewBaseEntity resp = PluginApi.getSoInfo(install.tag, abi);
                    if (resp.result == null) {
                        throw new EsException(-1007, resp.message);
                    }

                    L.logIF("so info is : " + resp.result.toString());
                    install.soInfo = (SoInfoEntity) resp.result;
                    // Clearing soFile makes downloadSo fetch the new package even when a cached
                    // copy existed.
                    install.soFile = null;
                } catch (Exception e) {
                    // If a cached copy exists, the failure is swallowed and the cache is used.
                    // Without one, errors that are not EsException are wrapped with code -1007, so
                    // onInstallFinished sees one error type.
                    if (install.soFile == null) {
                        if (!(e instanceof EsException)) {
                            throw new EsException(-1007, e.getMessage());
                        }
                        throw e;
                    }
                }
            } else {
                L.logIF("so use cache today");
            }
        } else {
            L.logIF("so use cache force");
        }

        return install;
    }

    private SoInstallTask downloadSo(Task<SoInstallTask> task) {
        SoInstallTask install = task.getResult();
        // A cache that survived the earlier steps is returned unchanged. Otherwise soInfo is set,
        // because fetchSoInfo either filled it or threw.
        if (install.soFile != null) {
            return install;
        }

        L.logIF("prepare so...");

        SoInfoEntity info = install.soInfo;

        Notice notice = new Notice(info.packageName, info.versionCode, info.filePath)
                .setMd5(info.md5)
                .setCpuAbi(info.osCpuAbi);

        // Download progress steps reach the caller only when its callback is a ProgressCallback.
        File file = SoAssetLoader.download(notice, new PassThroughHelper() {

            @Override
            public void rejectIndex(int step) {
                if (install.callback instanceof ProgressCallback) {
                    ((ProgressCallback)install.callback).onDownloadProgress(step);
                }
            }
        });

        L.logIF("so库下载完成，地址为：" + file.getAbsolutePath());

        install.soFile = file;

        // checkCache and fetchSoInfo read this stored path and time on the next install of this
        // tag.
        SoCachePrefs.putSoPath(install.tag, file.getAbsolutePath());
        SoCachePrefs.putDownloadTime(install.tag, System.currentTimeMillis());

        return install;
    }

    private void startInstall(SoInstallTask install) {
        // A tag already installed in this process is not reinstalled. It leaves the queue, the
        // next request starts, and a non-null callback gets onSuccess.
        if (soFileCache.containsKey(install.tag)) {
            L.logIF("skip " + install.tag);
            SoInstallTask next = null;
            synchronized (pendingTasks) {
                pendingTasks.remove(install);
                if (pendingTasks.size() > 0) {
                    next = pendingTasks.get(0);
                }
            }
            if (next != null) {
                startInstall(next);
            }
            if (install.callback != null) {
                install.callback.onSuccess();
            }
            return;
        }

        L.logIF("start so installer");

        // The steps run in order on the background pool. continueWith runs after both success and
        // failure, so the queue advances either way.
        Task
                .forResult(install)
                .onSuccess(checkCacheStep, ThreadPools.BACKGROUND)
                .onSuccess(validateAbiStep, ThreadPools.BACKGROUND)
                .onSuccess(fetchInfoStep, ThreadPools.BACKGROUND)
                .onSuccess(downloadStep, ThreadPools.BACKGROUND)
                .continueWith(task -> onInstallFinished(task));
    }

    private Void onInstallFinished(Task<SoInstallTask> task) {
        // Reads the head, which is the task that just ran because only the head is ever started.
        SoInstallTask soInstall = pendingTasks.get(0);
        if (task.isFaulted()) {
            Exception error = task.getError();
            // Errors are turned into EsException. An EsException keeps its own code,
            // HttpRequestException maps to -1001, and anything else maps to -1 with its toString
            // text.
            EsException esExp;
            if (error instanceof EsException) {
                esExp = (EsException)error;
            } else {
                // 网络异常改个code
                if (error instanceof HttpRequest.HttpRequestException) {
                    esExp = new EsException(-1001, error.getMessage());
                } else {
                    esExp = new EsException(-1, error.toString());
                }
            }

            L.logW("load so", esExp);
            reportLoadError(soInstall.tag, esExp.getCode(), esExp.getMessage());

            if (soInstall.callback != null) {
                // Exceptions from the callback are caught and logged, so they cannot keep the
                // queue from advancing below.
                try {
                    soInstall.callback.onError(esExp);
                } catch (Exception e) {
                    L.logW("so callback", e);
                }
            }

        } else {
            File soFile = soInstall.soFile;
            // Recording the directory lets loadLibrary find it and sends later prepareSoFiles
            // calls for this tag down the skip path.
            soFileCache.put(soInstall.tag, soFile);
            if (L.DEBUG) {
                L.logD("put with tag " + soInstall.tag + " " + soFile);
            }

            // Injecting the directory into the context's class loader is what lets loadLibrary use
            // System.loadLibrary with a short name in hack mode.
            if (hackMode) {
                L.logIF("hack so");

                Context context = EsContext.get().getContext();
                L.logIF("CL: " + context.getClassLoader());
                ClassLoaderHacker.inject(context, soFile);
                L.logIF("hack CL: " + context.getClassLoader());
            }

            L.logIF("success");
            reportLoadSuccess(soInstall.tag);

            if (soInstall.callback != null) {
                try {
                    soInstall.callback.onSuccess();
                } catch (Exception e) {
                    L.logW("so callback", e);
                }
            }
        }

        // Removes the finished head and starts the next queued install after either outcome, so
        // one failure does not stall the queue.
        SoInstallTask next = null;
        synchronized (pendingTasks) {
            pendingTasks.remove(0);
            if (pendingTasks.size() > 0) {
                next = pendingTasks.get(0);
            }
        }
        if (next != null) {
            startInstall(next);
        }

        return null;
    }

    private static boolean isSoFileFilter(File file, String name) {
        return name.endsWith(".so");
    }

    /**
     * Returns true, meaning the cache must be dropped, if no .so file is present, the first one is
     * shorter than five bytes or lacks the ELF magic, it cannot be read, or its class does not fit
     * the ABI. Only the first file listed is checked.
     */
    private boolean hasWrongAbi(File dir) {
        File[] files = dir.listFiles((file, name) -> {
            return isSoFileFilter(file, name);
        });
        if (files == null || files.length == 0) {
            return true;
        }

        boolean ret = false;
        File soFile = files[0];
        if (!soFile.exists()) {
            return true;
        }

        if (soFile.length() < 5) {
            return true;
        }

        try (RandomAccessFile raf = new RandomAccessFile(soFile, "r")) {
            byte[] elfHead = new byte[5];
            raf.read(elfHead);

            if (elfHead[0] != 127 || elfHead[1] != 69
                    || elfHead[2] != 76 || elfHead[3] != 70) {
                return true;
            }

            // The ELF class byte is 1 for 32-bit and 2 for 64-bit: 32-bit must go with a 32-bit
            // ABI and 64-bit with a 64-bit one.
            if (elfHead[4] == 1 && !abi.contains("64")) {
                ret = false;
            } else if (elfHead[4] == 2 && abi.contains("64")) {
                ret = false;
            } else {
                // Example: abi arm64-v8a with class byte 1, or armeabi-v7a with class byte 2, ends
                // here, and the cache is rejected.
                ret = true;
            }

        } catch(Exception e) {
            // A read failure also counts as a mismatch, so an unreadable cache is deleted and
            // downloaded again.
            ret = true;
        }

        return ret;
    }

    /**
     * Failure events carry the EsException code as their state, while reportLoadSuccess uses state
     * 0.
     */
    private void reportLoadError(String tag, int code, String msg) {
        SoEvent event = new SoEvent();
        event.withName(tag).withState(code).withMessage(msg);
        event.send();
    }

    private void reportLoadSuccess(String tag) {
        SoEvent event = new SoEvent();
        event.withName(tag).withState(0);
        event.send();
    }

    // ISoManager
    @Override
    public void enableHackMode(boolean enabled) {
        // Affects later loadLibrary calls and installs that finish after this call; directories
        // injected earlier are left as they are.
        hackMode = enabled;
    }

    @Override
    public File getSoFilePath(String soTag) {
        // Null until the tag has installed successfully in this process.
        return soFileCache.get(soTag);
    }

    @Override
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public void loadLibrary(String soTag, String libName) {
        L.logIF("loadLibrary soTag: " + soTag + ", libName: " + libName + ", hking: " + hackMode);

        if (hackMode) {
            // In hack mode the library is found through the injected class loader, so only the
            // short name is passed, e.g. libfoo.so becomes foo.
            System.loadLibrary(stripLibName(libName));
            return;
        }

        File dir = getSoFilePath(soTag);
        // A tag that is not installed is ignored without loading anything or raising an error.
        if (dir == null) {
            return;
        }

        // Turns the name into a file name; for example, foo becomes libfoo.so and libfoo becomes
        // libfoo.so.
        if (!libName.startsWith("lib")) {
            libName = "lib" + libName;
        }

        if (!libName.endsWith(".so")) {
            libName += ".so";
        }

        File soFile = new File(dir, libName);
        L.logIF("load " + soFile);

        System.load(soFile.getAbsolutePath());
    }

    @Override
    public void prepareSoFiles(String soTag, boolean forceCache, Callback callback) {
        SoInstallTask soInstall = new SoInstallTask();
        soInstall.tag = soTag;
        soInstall.callback = callback;
        soInstall.forceCache = forceCache;
        // Only the request that brings the queue to size one starts right away. For example, while
        // A is installing, B is queued and started by onInstallFinished once A is done.
        synchronized (pendingTasks) {
            pendingTasks.add(soInstall);
            if (pendingTasks.size() > 1) {
                // 在等待中
                return;
            }
        }

        startInstall(soInstall);
    }
}
