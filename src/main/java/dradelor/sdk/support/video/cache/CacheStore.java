/*
 * Coordinates video caching. startCacheTask creates or updates one CacheJob per URL and runs it on
 * DownloadExecutor; the job probes the origin for the file length, frees space, then drives an
 * Mp4CacheTask. Each change in the task comes back through the TaskListener callbacks, which save
 * the key's .info properties, notify the URL's listeners and wake readers waiting on the key's
 * lock from CacheLockManager. The jobs map is the shared record of running work: isCached and
 * makeRoom read it, and each job removes itself through end(). The loopback proxy is started
 * separately by startServer.
 */
package dradelor.sdk.support.video.cache;

import com.talterio.toolkit.utils.FileUtils;

import dradelor.sdk.support.video.cache.common.CacheException;
import dradelor.sdk.support.video.cache.listener.CacheListener;
import dradelor.sdk.support.video.cache.model.CacheTaskParams;
import dradelor.sdk.support.video.cache.socket.LocalProxyServer;
import dradelor.sdk.support.video.cache.storage.StorageUtils;
import dradelor.sdk.support.video.cache.task.CacheTaskBase;
import dradelor.sdk.support.video.cache.task.Mp4CacheTask;
import dradelor.sdk.support.video.cache.utils.CacheLog;
import dradelor.sdk.support.video.cache.utils.CacheSegmentUtils;
import dradelor.sdk.support.video.cache.utils.DownloadExecutor;
import dradelor.sdk.support.video.cache.utils.ProxyCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * The video cache: one task per URL that caches the file into &lt;cache dir&gt;/&lt;key&gt;/ (key
 * = MD5 of the URL), the listeners of each URL, and the local proxy server on loopback. The state
 * of each key is kept in &lt;key&gt;.info beside its data, so a cache outlives the process until
 * it expires.
 */
public final class CacheStore {

    private static final String TAG = "CacheStore";
    private static final String INFO_SUFFIX = ".info";
    /** The origin server could not be asked for the file. */
    public static final int ERROR_PREPARE = 1;
    /** A segment download failed. */
    public static final int ERROR_DOWNLOAD = 2;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * store.
     */
    private static volatile CacheStore instance;

    /**
     * Starts with the builder defaults and is replaced whole by initProxyConfig; volatile so jobs
     * on executor threads read the newest config.
     */
    private volatile ProxyConfig config = new ProxyConfigBuilder().build();
    /**
     * Maps a URL to its listeners; a CopyOnWriteArraySet lets notifyListeners iterate while other
     * threads add listeners, and adding the same listener twice keeps one entry.
     */
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();
    /** The running job of each URL. */
    private final Map<String, CacheJob> jobs = new ConcurrentHashMap<>();
    private final LocalProxyServer server = new LocalProxyServer();

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        // The first null check skips the lock once the store exists; the second stops two threads
        // that both saw null from each building a store.
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    /** Takes the options and deletes, in the background, the cached files older than its expire time. */
    public void initProxyConfig(ProxyConfig proxyConfig) {
        // Jobs read config when they need it, so the new values apply to later reads, including
        // reads by jobs that are already running.
        this.config = proxyConfig;
        File dir = StorageUtils.getCacheDir();
        // The lambda captures this call's proxyConfig, so the cleanup uses this expire time even
        // if the config is replaced again before it runs.
        DownloadExecutor.execute(() -> StorageUtils.deleteCacheFiles(dir, proxyConfig.getExpireTime()));
    }

    public ProxyConfig getProxyConfig() {
        return config;
    }

    /**
     * synchronized so two callers cannot start the server at once; a failed start is only logged
     * and is not rethrown.
     */
    public synchronized void startServer() {
        try {
            server.start();
            CacheLog.i(TAG, "video cache proxy on 127.0.0.1:" + server.getPort());
        } catch (IOException e) {
            CacheLog.e(TAG, "proxy server failed to start: " + e);
        }
    }

    public boolean isServerRunning() {
        return server.isRunning();
    }

    public void addCacheListener(String url, CacheListener listener) {
        listeners.computeIfAbsent(url, k -> new CopyOnWriteArraySet<>()).add(listener);
    }

    /**
     * Caches url, with headers sent to the origin server. extra may ask for a part only:
     * "targetCachedSegCount" (the first n segments) or "targetCachedSegEndIndex" (segments up to
     * that index); else the config's maxSegments or endIndex, else the whole file. A running task
     * of the URL takes the new target and goes on, unless restart stops it and starts it again.
     */
    public void startCacheTask(String url, Map<String, String> headers, Map<String, Object> extra, boolean restart) {
        // For example, targetCachedSegCount 3 gives end index 2; with no extra and the default
        // config the result is -1, meaning the whole file.
        int targetEndIndex = getTargetEndIndex(extra);
        CacheJob job;
        // Holding the jobs lock makes the look-up and the replacement one step, so two concurrent
        // calls for the same URL cannot both create a job.
        synchronized (jobs) {
            CacheJob running = jobs.get(url);
            if (running != null && !restart) {
                running.targetEndIndex = targetEndIndex;
                // completed stays true only when it was already true and the new target is cached
                // as well; asking for more segments than are cached sets it false.
                running.params.setCompleted(running.params.isCompleted() && isTargetCached(running.params, targetEndIndex));
                // resume does nothing until the job's run has created its task.
                running.resume();
                return;
            }
            if (running != null) {
                // The old job is flagged cancelled so its later callbacks return early, and its
                // end() cannot remove the new job because remove(url, this) matches only itself.
                running.cancel();
            }
            job = new CacheJob(url, headers, targetEndIndex);
            jobs.put(url, job);
        }
        // The job runs on the download executor, so this call returns without waiting for the
        // probe or the download.
        DownloadExecutor.execute(job);
    }

    /** Whether the requested part of the key (or URL) is cached. */
    public boolean isCached(String key) {
        // Running jobs are checked first, matched by key or by URL, because their params are newer
        // than the saved file.
        for (CacheJob job : jobs.values()) {
            if (job.params.getKey().equals(key) || job.params.getUrl().equals(key)) {
                return job.params.isCompleted();
            }
        }
        // With no running job, the .info on disk decides; a key with no readable saved state
        // counts as not cached.
        CacheTaskParams params = loadParams(key);
        return params != null && params.isCompleted();
    }

    /**
     * Order of choice: a positive targetCachedSegCount n gives n-1; otherwise a non-negative
     * targetCachedSegEndIndex is used as is; otherwise config maxSegments-1 when positive;
     * otherwise config endIndex. Values that are not Numbers are ignored.
     */
    private int getTargetEndIndex(Map<String, Object> extra) {
        Object count = extra == null ? null : extra.get("targetCachedSegCount");
        Object endIndex = extra == null ? null : extra.get("targetCachedSegEndIndex");
        if (count instanceof Number && ((Number) count).intValue() > 0) {
            return ((Number) count).intValue() - 1;
        }
        if (endIndex instanceof Number && ((Number) endIndex).intValue() >= 0) {
            return ((Number) endIndex).intValue();
        }
        // Read once into a local so both checks use the same config even if initProxyConfig
        // replaces it meanwhile.
        ProxyConfig current = config;
        if (current.getMaxSegments() > 0) {
            return current.getMaxSegments() - 1;
        }
        return current.getEndIndex();
    }

    /** Whether segments 0..targetEndIndex (all when it is negative or past the end) are cached. */
    private static boolean isTargetCached(CacheTaskParams params, int targetEndIndex) {
        int count = params.getSegmentCount();
        // With no known segment count nothing can be checked, so the answer is false.
        if (count <= 0) {
            return false;
        }
        // For example, with 10 segments, target 3 checks segments 0 to 3, while target 20 or -1
        // checks segments 0 to 9.
        int last = targetEndIndex < 0 ? count - 1 : Math.min(targetEndIndex, count - 1);
        for (int i = 0; i <= last; i++) {
            // A segment with no recorded size has never been written, so the target is not cached.
            Long size = params.getSegmentSizes().get(i);
            if (size == null || !CacheSegmentUtils.isSegmentComplete(params.getTotalSize(), i, size)) {
                return false;
            }
        }
        return true;
    }

    private void notifyListeners(CacheTaskParams params, Consumer<CacheListener> event) {
        // Listeners are keyed by URL, not by MD5 key; a URL with no listeners is skipped.
        Set<CacheListener> set = listeners.get(params.getUrl());
        if (set != null) {
            set.forEach(event);
        }
    }

    private static File getKeyDir(String key) {
        return new File(StorageUtils.getCacheDir(), key);
    }

    /** The stored state of a key, or null when it has none or its data file is gone. */
    private static CacheTaskParams loadParams(String key) {
        File info = new File(getKeyDir(key), key + INFO_SUFFIX);
        // Both the .info file and the data file must exist; state without data, or data without
        // state, counts as no cache.
        if (!info.isFile() || !new File(getKeyDir(key), key + CacheTaskBase.VIDEO_SUFFIX).isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(info)) {
            properties.load(in);
            CacheTaskParams params = new CacheTaskParams(properties.getProperty("url"), key);
            params.setTotalSize(Long.parseLong(properties.getProperty("totalSize", "0")));
            params.setCachedSize(Long.parseLong(properties.getProperty("cachedSize", "0")));
            params.setSegmentCount(Integer.parseInt(properties.getProperty("segmentCount", "0")));
            params.setCompleted(Boolean.parseBoolean(properties.getProperty("completed")));
            Map<Integer, Long> sizes = new HashMap<>();
            for (String name : properties.stringPropertyNames()) {
                if (name.startsWith("segment.")) {
                    // Entries named segment.<index> hold each segment's cached size; substring(8)
                    // removes the "segment." prefix.
                    sizes.put(Integer.parseInt(name.substring(8)), Long.parseLong(properties.getProperty(name)));
                }
            }
            params.setSegmentSizes(sizes);
            // A file with no url property is treated the same as no saved state.
            return params.getUrl() == null ? null : params;
        } catch (IOException | NumberFormatException e) {
            CacheLog.e(TAG, "unreadable " + info + ": " + e);
            return null;
        }
    }

    private static void saveParams(CacheTaskParams params) {
        File dir = getKeyDir(params.getKey());
        // When the key's folder is missing nothing is saved, the folder is not created and its
        // time is not touched.
        if (!dir.isDirectory()) {
            return;
        }
        Properties properties = new Properties();
        properties.setProperty("url", params.getUrl());
        properties.setProperty("totalSize", String.valueOf(params.getTotalSize()));
        properties.setProperty("cachedSize", String.valueOf(params.getCachedSize()));
        properties.setProperty("segmentCount", String.valueOf(params.getSegmentCount()));
        properties.setProperty("completed", String.valueOf(params.isCompleted()));
        for (Map.Entry<Integer, Long> entry : params.getSegmentSizes().entrySet()) {
            properties.setProperty("segment." + entry.getKey(), String.valueOf(entry.getValue()));
        }
        try (OutputStream out = new FileOutputStream(new File(dir, params.getKey() + INFO_SUFFIX))) {
            // store rewrites the whole file on each call, so it holds the full current state
            // rather than only the changes.
            properties.store(out, null);
        } catch (IOException e) {
            CacheLog.e(TAG, "cannot save " + params.getKey() + ": " + e);
        }
        // The folder's time is the last use of the key, by which it expires or gives way.
        dir.setLastModified(System.currentTimeMillis());
    }

    /** Deletes the least recently used keys (not running ones) until needed more bytes fit into maxCacheSize. */
    private void makeRoom(String keepKey, long needed) {
        // Each entry of the cache dir is one key's folder or a stray file; sizeOf adds up each one
        // recursively.
        File[] entries = StorageUtils.getCacheDir().listFiles();
        if (entries == null) {
            return;
        }
        long used = 0;
        for (File entry : entries) {
            used += sizeOf(entry);
        }
        // Oldest lastModified first, so the least recently saved keys are deleted first;
        // saveParams updates a folder's time.
        Arrays.sort(entries, Comparator.comparingLong(File::lastModified));
        for (File entry : entries) {
            // Example: with a max of 3 GiB, 2.9 GiB used and 200 MiB needed, folders are deleted
            // oldest first until usage falls to 2.8 GiB or less.
            if (used + needed <= config.getMaxCacheSize()) {
                return;
            }
            // The key about to be cached and the keys of running jobs are never deleted, so the
            // loop can end with less room than needed.
            if (entry.getName().equals(keepKey) || isRunning(entry.getName())) {
                continue;
            }
            used -= sizeOf(entry);
            FileUtils.delete(entry);
        }
    }

    /**
     * Linear scan of the running jobs, matched by MD5 key only.
     */
    private boolean isRunning(String key) {
        for (CacheJob job : jobs.values()) {
            if (job.params.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static long sizeOf(File file) {
        // A plain file, for which listFiles returns null, counts its own length; a folder counts
        // every file below it.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** The cache task of one URL: it asks the origin for the file's length, then runs an Mp4CacheTask. */
    private final class CacheJob implements Runnable, CacheTaskBase.TaskListener {

        final String url;
        final Map<String, String> headers;
        /**
         * Loaded from the key's .info when present, so a saved total size and saved segment sizes
         * carry over; the task uses the same object, and isCached and makeRoom read it from other
         * threads.
         */
        final CacheTaskParams params;
        /**
         * volatile because startCacheTask can change the target from another thread while the task
         * runs.
         */
        volatile int targetEndIndex;
        /**
         * Set inside synchronized(this) in run, and read by resume and cancel under the same lock,
         * so either cancel sees the task and stops it or run sees cancelled and never creates it.
         */
        private volatile CacheTaskBase task;
        private volatile boolean cancelled;

        CacheJob(String url, Map<String, String> headers, int targetEndIndex) {
            this.url = url;
            this.headers = headers;
            this.targetEndIndex = targetEndIndex;
            // The MD5 of the URL names the key's folder and the files inside it.
            String key = ProxyCacheUtils.computeMD5(url);
            CacheTaskParams stored = loadParams(key);
            this.params = stored != null ? stored : new CacheTaskParams(url, key);
        }

        @Override
        public void run() {
            try {
                // The origin is probed only when no total size is known; a saved size skips the
                // network call.
                if (params.getTotalSize() <= 0 && !probe()) {
                    end();
                    // An uncacheable URL, with an unknown length or an HLS playlist, gets
                    // onCacheForbidden rather than an error.
                    notifyListeners(params, l -> l.onCacheForbidden(params));
                    return;
                }
            } catch (Exception e) {
                CacheLog.e(TAG, "cannot reach " + url + ": " + e);
                end();
                // Any probe exception, including an HTTP code of 400 or above, is reported as
                // ERROR_PREPARE.
                notifyListeners(params, l -> l.onCacheError(params, ERROR_PREPARE));
                return;
            }
            // A file larger than the whole cache limit could never fit, so it is refused before
            // anything is deleted.
            if (params.getTotalSize() > config.getMaxCacheSize()) {
                CacheLog.e(TAG, url + " is larger than the cache");
                end();
                notifyListeners(params, l -> l.onCacheForbidden(params));
                return;
            }
            // The room needed is the total minus what the key's folder already holds; for example,
            // a 500 MB file with 200 MB cached asks for 300 MB.
            makeRoom(params.getKey(), params.getTotalSize() - sizeOf(getKeyDir(params.getKey())));
            // The saved flag is replaced by a fresh check against this job's target.
            params.setCompleted(isTargetCached(params, targetEndIndex));
            synchronized (this) {
                // A job cancelled before this point returns without a task, without end() and
                // without notifying listeners; the newer job already holds its place in jobs.
                if (cancelled) {
                    return;
                }
                task = new Mp4CacheTask(params, headers);
                task.setTaskListener(this);
            }
            notifyListeners(params, l -> l.onCacheStart(params));
            // The task's state is saved at each of its changes.
            task.start();
        }

        /**
         * Asks the origin for byte 0 to learn the file's length. False when the URL cannot be
         * cached in ranges: no length is known (a live stream), or it is an HLS playlist.
         */
        private boolean probe() throws IOException, CacheException {
            HttpURLConnection connection = ProxyCacheUtils.openConnection(url, headers, 0, 0);
            try {
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new CacheException("Response code " + code);
                }
                String type = String.valueOf(connection.getContentType()).toLowerCase(Locale.US);
                // HLS is detected by a content type containing mpegurl or a URL path ending in
                // .m3u8; the query is cut off at the first '?' before the path is checked.
                if (type.contains("mpegurl") || url.toLowerCase(Locale.US).split("\\?")[0].endsWith(".m3u8")) {
                    CacheLog.e(TAG, url + " is an HLS playlist");
                    return false;
                }
                long total = -1;
                String range = connection.getHeaderField("Content-Range");
                // A 206 reply gives the length after the '/' in Content-Range, so "bytes
                // 0-0/1048576" gives 1048576; a 200 reply gives Content-Length, which is -1 when
                // the header is absent.
                if (code == HttpURLConnection.HTTP_PARTIAL && range != null) {
                    try {
                        total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                    } catch (NumberFormatException ignored) {
                        // "*": the length is unknown
                    }
                } else if (code == HttpURLConnection.HTTP_OK) {
                    total = connection.getContentLengthLong();
                }
                // The total is stored even when it is not positive, so the next run probes again.
                params.setTotalSize(total);
                return total > 0;
            } finally {
                // The connection is closed on every path, including the HLS return and exceptions.
                connection.disconnect();
            }
        }

        /**
         * Shares the lock with the task creation in run, so resume never sees a half-set task.
         */
        synchronized void resume() {
            if (task != null) {
                task.resume();
            }
        }

        synchronized void cancel() {
            // cancelled is set first so callbacks from a task that is still stopping return early.
            cancelled = true;
            if (task != null) {
                task.stop();
            }
        }

        /** The job is over: it leaves the running jobs, unless a newer job of the URL took its place. */
        private void end() {
            // The two-argument remove drops the entry only while the URL still maps to this job.
            jobs.remove(url, this);
        }

        /**
         * The ffconcat playlist of the cached file, &lt;key&gt;.ffconcat beside it, which the proxy
         * serves (FFConcatResponse); written whole under another name, then moved in place.
         */
        private void writePlaylist() {
            File dir = getKeyDir(params.getKey());
            File video = new File(dir, params.getKey() + CacheTaskBase.VIDEO_SUFFIX);
            File playlist = new File(dir, params.getKey() + ".ffconcat");
            File part = new File(dir, playlist.getName() + ".part");
            // The playlist has a single entry: the absolute path of the cached data file, in
            // single quotes.
            String text = "ffconcat version 1.0\nfile '" + video.getAbsolutePath() + "'\n";
            try {
                Files.write(part.toPath(), text.getBytes(StandardCharsets.UTF_8));
                Files.move(part.toPath(), playlist.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                CacheLog.e(TAG, "cannot write the playlist of " + params.getKey() + ": " + e);
            }
        }

        private void wakeReaders() {
            Object lock = CacheLockManager.getInstance().getLock(params.getKey());
            // notifyAll requires holding the lock; readers waiting on the same per-key object wake
            // up and check the files again.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onTaskProgress(float ratio, long cachedSize, float speed) {
            // Progress is only logged at debug level; no listener hears it.
            CacheLog.d(TAG, url + " " + ratio + "% " + cachedSize + " bytes, " + speed + " B/s");
        }

        @Override
        public void onTaskStateChanged() {
            // A cancelled job's task can still report; its state is neither saved nor sent, so the
            // newer job's files and listeners are left alone.
            if (cancelled) {
                return;
            }
            // The requested part is there: the task sees it completed and stops after this range.
            if (!params.isCompleted() && isTargetCached(params, targetEndIndex)) {
                params.setCompleted(true);
            }
            // The state is saved on every change, so a later job, or isCached with no job running,
            // reads the latest progress.
            saveParams(params);
            notifyListeners(params, l -> l.onCacheProgress(params));
            // Readers are woken after the save, so what they find on disk matches the .info.
            wakeReaders();
        }

        @Override
        public void onTaskFinished() {
            if (cancelled) {
                return;
            }
            // The job leaves jobs before listeners run, so a listener that calls startCacheTask
            // gets a new job rather than resuming this one.
            end();
            saveParams(params);
            // The playlist is written only when the task finishes, and before readers are woken.
            writePlaylist();
            wakeReaders();
            notifyListeners(params, l -> l.onCacheFinished(params));
        }

        @Override
        public void onTaskFailed(Exception e) {
            if (cancelled) {
                return;
            }
            CacheLog.e(TAG, "caching " + url + " failed: " + e);
            // The failed job leaves jobs and its partial state is saved, so a later startCacheTask
            // creates a new job that loads those segment sizes.
            end();
            saveParams(params);
            notifyListeners(params, l -> l.onCacheError(params, ERROR_DOWNLOAD));
        }
    }

    /** The options of the cache (CacheOptions as CacheInitHelper hands them on). */
    public static final class ProxyConfig {

        private final int connectTimeout;
        private final int readTimeout;
        private final long expireTime;
        private final long maxCacheSize;
        private final int flags;
        private final int maxSegments;
        private final int endIndex;

        private ProxyConfig(ProxyConfigBuilder builder) {
            connectTimeout = builder.connectTimeout;
            readTimeout = builder.readTimeout;
            expireTime = builder.expireTime;
            maxCacheSize = builder.maxCacheSize;
            flags = builder.flags;
            maxSegments = builder.maxSegments;
            endIndex = builder.endIndex;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public long getMaxCacheSize() {
            return maxCacheSize;
        }

        public int getFlags() {
            return flags;
        }

        public int getMaxSegments() {
            return maxSegments;
        }

        public int getEndIndex() {
            return endIndex;
        }
    }

    /** Builds a ProxyConfig; the defaults are those of CacheOptions. */
    public static final class ProxyConfigBuilder {

        private int connectTimeout = 60_000;
        private int readTimeout = 60_000;
        private long expireTime = 172800000L;
        /**
         * 3 * 1024 * 1024 * 1024 = 3221225472 bytes (3 GiB); the long literals stop the product
         * from overflowing int.
         */
        private long maxCacheSize = 3 * 1024L * 1024L * 1024L;
        private int flags;
        /**
         * -1 for maxSegments and endIndex adds no limit: getTargetEndIndex falls through to -1,
         * the whole file.
         */
        private int maxSegments = -1;
        private int endIndex = -1;

        public ProxyConfigBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public ProxyConfigBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public ProxyConfigBuilder setExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public ProxyConfigBuilder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public ProxyConfigBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public ProxyConfigBuilder setMaxSegments(int maxSegments) {
            this.maxSegments = maxSegments;
            return this;
        }

        public ProxyConfigBuilder setEndIndex(int endIndex) {
            this.endIndex = endIndex;
            return this;
        }

        /**
         * Each call makes a new ProxyConfig from the builder's current values.
         */
        public ProxyConfig build() {
            return new ProxyConfig(this);
        }
    }
}
