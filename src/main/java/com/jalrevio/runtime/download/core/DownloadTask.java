/*
 * Queues and runs APK downloads. All scheduling state lives in static collections guarded by the
 * DownloadTask class lock. init must run first; until then public calls do nothing or are refused.
 * A request flows from download through accept and enqueue to schedule, which starts a Worker on
 * the pool. When a Worker finishes it frees its slot and calls schedule to start the next entry.
 * pause, cancel and delete move a worker from running to stopping, and a later worker for the same
 * id waits for it to exit before touching the file.
 */
package com.jalrevio.runtime.download.core;

import android.text.TextUtils;

import com.jalrevio.runtime.download.DownloadConfig2;
import com.jalrevio.runtime.download.notify.DownloadEntryObserver;
import com.jalrevio.runtime.download.utils.LogUtils2;
import com.jalrevio.runtime.download.utils.ThrottleGate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import dradelor.sdk.support.EsPromise;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * APK 下载器：按优先级排队，同时最多下载 maxThreads 个任务；服务器支持 Range 时
 * 每个任务分 maxConnections 段并行下载，并能断点续传。记录保存在 apk_download.db，
 * 状态变化经 DownloadStore 通知监听者。
 */
public class DownloadTask {

    private static final String TAG = "DownloadTask";

    /**
     * Segment jobs are submitted from inside workers to this same pool. A cached pool adds a
     * thread for each, so a worker waiting on its segments never waits for a free thread.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final DownloadStore store = DownloadStore.getInstance();
    /** 正在下载的任务 */
    private static final Map<String, Worker> running = new HashMap<>();
    /** 已暂停或取消、线程还没退出的任务；同一条目的新任务等它退出再写文件 */
    private static final Map<String, Worker> stopping = new HashMap<>();
    /** 排队的条目，优先级高的在前 */
    private static final List<DownloadEntry> waiting = new ArrayList<>();

    /**
     * Null means not initialised. Every public entry point checks it under the lock.
     */
    private static DownloadConfig2 config;
    private static OkHttpClient client;

    public static synchronized void init(DownloadConfig2 cfg) {
        // Only the first call loads the database and restores entries. Later calls replace the
        // config and client only, then let schedule apply the new limits.
        boolean first = config == null;
        config = cfg;
        client = new OkHttpClient.Builder()
                .connectTimeout(cfg.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(cfg.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        if (first) {
            DownloadDatabase.getInstance().init(cfg.getContext());
            for (DownloadEntry entry : store.getAll()) {
                store.put(entry.id, entry);
                // An active status found at startup means the process ended mid-download.
                if (isActive(entry.status)) {
                    // 上次进程退出时还在下载：自动恢复或记为暂停
                    if (cfg.isResumable()) {
                        enqueue(entry);
                    } else {
                        entry.status = DownloadEntry.Status.PAUSED;
                        store.persist(entry);
                    }
                }
            }
        }
        schedule();
    }

    /**
     * The refusal reason is worked out under the lock, but the promise is settled outside it, so
     * promise callbacks never run while the lock is held.
     */
    public static void download(DownloadEntry entry, EsPromise promise) {
        String refusal;
        synchronized (DownloadTask.class) {
            refusal = config == null ? "download is not initialised, call initDownloadConfig first" : accept(entry);
        }
        if (refusal == null) {
            promise.resolve(true);
        } else {
            LogUtils2.logError(refusal + ": " + entry);
            promise.reject(refusal);
        }
    }

    public static synchronized DownloadEntry find(String id) {
        return config == null || id == null ? null : store.get(id);
    }

    public static synchronized void pause(DownloadEntry entry) {
        if (config == null) {
            return;
        }
        // stop finds the entry whether it is running or queued. If it is neither, pause changes
        // nothing. The old worker may keep running briefly, but its finish is ignored because it
        // has left running.
        DownloadEntry stopped = stop(entry.id);
        if (stopped != null) {
            stopped.currentLength = downloaded(stopped);
            stopped.status = DownloadEntry.Status.PAUSED;
            store.update(stopped);
            schedule();
        }
    }

    public static synchronized void cancel(DownloadEntry entry) {
        if (config == null) {
            return;
        }
        // Falls back to the store so a paused, failed or completed entry can also be cancelled and
        // its file deleted.
        DownloadEntry target = stop(entry.id);
        if (target == null) {
            target = store.get(entry.id);
        }
        if (target == null) {
            return;
        }
        fileOf(target).delete();
        // Clearing ranges and the length makes the next download of this URL start from byte zero.
        target.ranges.clear();
        target.currentLength = 0;
        target.status = DownloadEntry.Status.CANCELLED;
        store.update(target);
        schedule();
    }

    /** 删除条目的记录 */
    public static synchronized void delete(String id) {
        if (config == null) {
            return;
        }
        // stop is called first so no worker keeps the entry in running after its record is gone.
        stop(id);
        store.remove(id);
        schedule();
    }

    public static void addListener(DownloadEntryObserver listener) {
        store.addObserver(listener);
    }

    public static void removeListener(DownloadEntryObserver listener) {
        store.deleteObserver(listener);
    }

    /** 收下一个下载请求；不收时返回原因 */
    private static String accept(DownloadEntry entry) {
        DownloadEntry known = store.get(entry.id);
        // A repeat request for an entry that is already running or queued is accepted without
        // queuing it twice.
        if (known != null && (running.containsKey(known.id) || waiting.contains(known))) {
            return null; // 已在下载或排队
        }
        // A completed entry is reported as done again only if force-redownload is off, the cache
        // name matches and the file length still equals currentLength. Otherwise it is downloaded
        // anew.
        if (known != null && known.status == DownloadEntry.Status.COMPLETED && !config.isForceRedownload()
                && TextUtils.equals(known.cacheName, entry.cacheName)
                && fileOf(known).length() == known.currentLength) {
            known.pkgName = entry.pkgName;
            store.update(known); // 文件已下好，再报一次完成
            return null;
        }
        DownloadEntry target = entry;
        // Reusing the stored object keeps its ranges and totalLength, which transfer needs to
        // decide whether to resume.
        if (known != null && (known.status == DownloadEntry.Status.PAUSED || known.status == DownloadEntry.Status.ERROR)
                && TextUtils.equals(known.cacheName, entry.cacheName)) {
            // 接着上次的进度下载
            known.pkgName = entry.pkgName;
            known.priority = entry.priority;
            target = known;
        }
        // Refuses only when every thread slot is busy and the queue is at its limit. With
        // maxThreads 2 and queueSize 5, a request arriving while 2 are running and 5 are waiting
        // is refused.
        if (running.size() >= config.getMaxThreads() && waiting.size() >= config.getQueueSize()) {
            return "download queue is full";
        }
        enqueue(target);
        schedule();
        return null;
    }

    private static void enqueue(DownloadEntry entry) {
        int i = 0;
        // Inserts after every entry of equal or higher priority. With queued priorities [5,3,3], a
        // new 3 goes to index 3 and a new 4 goes to index 1.
        while (i < waiting.size() && waiting.get(i).priority >= entry.priority) {
            i++;
        }
        waiting.add(i, entry);
        entry.status = DownloadEntry.Status.WAITING;
        store.update(entry);
    }

    private static void schedule() {
        while (!waiting.isEmpty() && running.size() < config.getMaxThreads()) {
            DownloadEntry entry = waiting.remove(0);
            // Handing over any worker still stopping for this id makes the new worker wait for it
            // before writing the file.
            Worker worker = new Worker(entry, stopping.get(entry.id));
            running.put(entry.id, worker);
            entry.status = DownloadEntry.Status.CONNECTING;
            store.update(entry);
            pool.execute(worker);
        }
    }

    /** 停下条目的下载或把它移出队列；返回被停下的条目，没有则返回 null */
    private static DownloadEntry stop(String id) {
        Worker worker = running.remove(id);
        if (worker != null) {
            // Setting the flag does not interrupt the thread. copy and transfer check it between
            // reads, so the worker ends at its next check.
            worker.stopped = true;
            stopping.put(id, worker);
            return worker.entry;
        }
        for (Iterator<DownloadEntry> it = waiting.iterator(); it.hasNext(); ) {
            DownloadEntry entry = it.next();
            if (entry.id.equals(id)) {
                it.remove();
                return entry;
            }
        }
        return null;
    }

    private static long downloaded(DownloadEntry entry) {
        long sum = 0;
        for (Long n : entry.ranges.values()) {
            sum += n;
        }
        return sum;
    }

    private static boolean isActive(DownloadEntry.Status status) {
        return status == DownloadEntry.Status.WAITING || status == DownloadEntry.Status.CONNECTING
                || status == DownloadEntry.Status.CONNECT_SUCCESSFUL || status == DownloadEntry.Status.DOWNLOADING;
    }

    private static File fileOf(DownloadEntry entry) {
        String name = entry.cacheName;
        if (TextUtils.isEmpty(name)) {
            String path = entry.url.replaceAll("[?#].*$", "");
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        return config.getDownloadFile(name);
    }

    /** 不再重试的失败（HTTP 错误） */
    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Worker implements Runnable {

        final DownloadEntry entry;
        private final Worker previous;
        /**
         * Counted down in finally, so a successor waiting on it proceeds however this worker ends.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        volatile boolean stopped;

        Worker(DownloadEntry entry, Worker previous) {
            this.entry = entry;
            this.previous = previous;
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.done.await();
                }
                // attempt 0 is the first try, so maxRetries 2 allows three transfers in all. Each
                // retry calls transfer again, which resumes from the saved ranges when the server
                // supports ranges.
                for (int attempt = 0; ; attempt++) {
                    try {
                        transfer();
                        // transfer also returns normally after a stop. finish then does nothing,
                        // because stop has already removed this worker from running.
                        finish(DownloadEntry.Status.COMPLETED, entry.httpCode, null);
                        return;
                    } catch (Failure e) {
                        finish(DownloadEntry.Status.ERROR, e.code, e.getMessage());
                        return;
                    } catch (IOException e) {
                        // A stopped worker does not retry.
                        if (stopped || attempt >= config.getMaxRetries()) {
                            finish(DownloadEntry.Status.ERROR, 0, String.valueOf(e));
                            return;
                        }
                        LogUtils2.logWarning(TAG, "retry " + entry.url + " after " + e);
                    }
                }
            } catch (InterruptedException e) {
                finish(DownloadEntry.Status.ERROR, 0, String.valueOf(e));
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                finish(DownloadEntry.Status.ERROR, 0, String.valueOf(e));
            } finally {
                done.countDown();
                synchronized (DownloadTask.class) {
                    // A later stop may have registered a newer worker under the same id. Removing
                    // only this worker's own mapping leaves that one in place.
                    if (stopping.get(entry.id) == this) {
                        stopping.remove(entry.id);
                    }
                }
            }
        }

        private void transfer() throws IOException, Failure, InterruptedException {
            File file = fileOf(entry);
            // The first request asks for bytes=0- as a probe. A 206 answer means the server serves
            // ranges, and a 200 answer means it does not.
            Request request = new Request.Builder().url(entry.url).header("Range", "bytes=0-").build();
            long total;
            int parts;
            try (Response response = client.newCall(request).execute()) {
                entry.realUrl = response.request().url().toString();
                entry.httpCode = response.code();
                if (!response.isSuccessful()) {
                    throw new Failure(response.code(), "HTTP " + response.code() + " " + response.message());
                }
                boolean range = response.code() == 206;
                // For a 206 answer the total comes from Content-Range. Otherwise it is the body
                // length, which OkHttp reports as -1 when unknown.
                total = range ? totalOf(response.header("Content-Range")) : response.body().contentLength();
                // Resumes only if the server still serves ranges, the total is unchanged, progress
                // was saved and the file is not empty. Any other case resets the ranges and
                // truncates the file to zero.
                boolean resume = range && entry.supportRange && total == entry.totalLength
                        && !entry.ranges.isEmpty() && file.length() > 0;
                if (!resume) {
                    entry.supportRange = range && total > 0;
                    entry.totalLength = total;
                    entry.ranges.clear();
                    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                        raf.setLength(0);
                    }
                }
                notifyStatus(DownloadEntry.Status.CONNECT_SUCCESSFUL);
                notifyStatus(DownloadEntry.Status.DOWNLOADING);
                if (!entry.supportRange) {
                    // 不能分段：整个文件从头读这个响应
                    entry.ranges.put(0, 0L);
                    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                        copy(response.body().byteStream(), raf, 0, total - 1, null);
                    }
                    return;
                }
                if (!resume) {
                    // One part if the file is smaller than maxConnections bytes. With
                    // maxConnections 3 and a total of 1000, three parts are used.
                    parts = total < config.getMaxConnections() ? 1 : Math.max(1, config.getMaxConnections());
                    for (int i = 0; i < parts; i++) {
                        entry.ranges.put(i, 0L);
                    }
                } else {
                    // On resume the part count comes from the saved ranges, so segment boundaries
                    // match the earlier run even if maxConnections has changed.
                    parts = entry.ranges.size();
                }
            }
            if (stopped) {
                return;
            }
            AtomicReference<Exception> failure = new AtomicReference<>();
            List<Future<?>> others = new ArrayList<>();
            // Parts 1 to n-1 run on the pool, and part 0 runs on this worker's thread.
            for (int i = 1; i < parts; i++) {
                final int part = i;
                final int count = parts;
                others.add(pool.submit(() -> part(part, count, total, file, failure)));
            }
            part(0, parts, total, file, failure);
            for (Future<?> other : others) {
                try {
                    other.get();
                } catch (ExecutionException e) {
                    failure.compareAndSet(null, (Exception) e.getCause());
                }
            }
            // The first recorded exception wins. It is rethrown as its own type so run can choose
            // between a retry and an immediate error.
            Exception e = failure.get();
            if (e instanceof Failure) {
                throw (Failure) e;
            } else if (e instanceof IOException) {
                throw (IOException) e;
            } else if (e != null) {
                throw (RuntimeException) e;
            }
        }

        /** 用一个 Range 请求下完第 part 段剩下的部分 */
        private void part(int part, int parts, long total, File file, AtomicReference<Exception> failure) {
            // With total 1000 and 3 parts, the segments are 0–332, 333–665 and 666–999.
            long start = total * part / parts;
            long end = total * (part + 1) / parts - 1;
            // Skips the bytes already written for this segment. An offset past end means the
            // segment is complete, so no request is made.
            long offset = start + entry.ranges.get(part);
            if (offset > end) {
                return;
            }
            Request request = new Request.Builder().url(entry.url)
                    .header("Range", "bytes=" + offset + "-" + end).build();
            try (Response response = client.newCall(request).execute();
                 RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // Any answer other than 206 becomes a Failure, which ends the download without a
                // retry.
                if (response.code() != 206) {
                    entry.httpCode = response.code();
                    throw new Failure(response.code(), "range request answered HTTP " + response.code());
                }
                raf.seek(offset);
                // end - start is the index of the segment's last byte within the segment: 332 for
                // the middle segment above, so done must reach 333.
                copy(response.body().byteStream(), raf, part, end - start, failure);
            } catch (Exception e) {
                // Errors are recorded rather than thrown. The other parts see the failure and stop
                // at their next read.
                failure.compareAndSet(null, e);
            }
        }

        /**
         * 把响应写到文件当前位置，边写边记第 part 段的进度；last 是该段最后一个字节的段内位置（总长未知时为负）。
         */
        private void copy(InputStream in, RandomAccessFile raf, int part, long last, AtomicReference<Exception> failure)
                throws IOException {
            byte[] buffer = new byte[config.getBufferSize()];
            // Counting starts from the saved progress, so a resumed segment adds to its earlier
            // total.
            long done = entry.ranges.get(part);
            int len;
            // The non-range path passes a null failure, so only the stop flag and end of stream
            // end that loop.
            while (!stopped && (failure == null || failure.get() == null) && (len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                done += len;
                entry.ranges.put(part, done);
                // The gate thins out progress notifications so not every buffer triggers a store
                // update.
                if (ThrottleGate.getInstance().tryAcquire()) {
                    notifyStatus(DownloadEntry.Status.DOWNLOADING);
                }
            }
            // A stream that ends before the segment is full throws an IOException, so run retries
            // and resumes from the recorded progress.
            if (!stopped && (failure == null || failure.get() == null) && last >= 0 && done <= last) {
                throw new IOException("connection closed after " + done + " of " + (last + 1) + " bytes");
            }
        }

        /** 仍是当前任务时更新状态并通知 */
        private void notifyStatus(DownloadEntry.Status status) {
            synchronized (DownloadTask.class) {
                // A worker that was paused, cancelled or deleted no longer changes the entry's
                // status or length.
                if (running.get(entry.id) == this) {
                    entry.currentLength = downloaded(entry);
                    entry.status = status;
                    store.update(entry);
                }
            }
        }

        private void finish(DownloadEntry.Status status, int code, String message) {
            synchronized (DownloadTask.class) {
                if (running.get(entry.id) != this) {
                    return; // 已被暂停、取消或删除
                }
                running.remove(entry.id);
                entry.currentLength = downloaded(entry);
                entry.httpCode = code;
                entry.errorMsg = message;
                entry.status = status;
                store.update(entry);
                // The slot freed by removing this worker from running is handed straight to the
                // next queued entry.
                schedule();
            }
        }

        /** Content-Range: bytes 0-99/1234 → 1234；总长未知时 -1 */
        private static long totalOf(String contentRange) {
            if (contentRange == null || contentRange.endsWith("/*")) {
                return -1;
            }
            try {
                return Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
