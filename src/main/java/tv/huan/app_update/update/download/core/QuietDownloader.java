/*
 * Runs HTTP downloads on a fixed thread pool and reports each status change to the watchers
 * through a main-thread Handler. initializeDownloader must be called first: it sets the config and
 * the pool, and a download queued before that is marked ERROR. ENTRIES keeps every known entry by
 * id, while TASKS holds only the queued or running ones; both are guarded by the class lock. A
 * Task leaves TASKS in finish, which acts once per task. pause, cancel and deleteById all go
 * through stop, which either signals the Task or, when there is none, updates the entry directly.
 */
package tv.huan.app_update.update.download.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tv.huan.app_update.update.download.DownloadConfig;
import tv.huan.app_update.update.download.notify.DataUpdatedWatcher;

/**
 * Downloads files over HTTP(S) in the background into the configured folder, one connection per
 * download, and tells the watchers of each state change on the main thread. A paused download
 * resumes where it stopped when the server honours Range; a cancelled one loses its file.
 */
public class QuietDownloader {

    private static final String TAG = "QuietDownloader";
    /**
     * Used as both the connect and the read timeout, so 15 s without data from the server fails
     * the attempt.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * publish posts here, so every watcher callback runs on the main thread, whatever thread
     * changed the entry.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Watchers WATCHERS = new Watchers();
    /**
     * Insertion-ordered, so initializeDownloader restarts entries in the order they were first
     * queued.
     */
    private static final Map<String, DownloadEntry> ENTRIES = new LinkedHashMap<>();
    /**
     * Holds a Task from download until its finish; a Task present here is what makes download
     * ignore a second request for the same id.
     */
    private static final Map<String, Task> TASKS = new HashMap<>();

    /**
     * Both config and executor stay null until the first initializeDownloader call and are
     * replaced on each later call.
     */
    private static DownloadConfig config;
    private static ExecutorService executor;

    public static void initializeDownloader(DownloadConfig downloadConfig) {
        // Entries to restart are collected inside the lock and started after it is released.
        List<DownloadEntry> recover = new ArrayList<>();
        synchronized (QuietDownloader.class) {
            if (executor != null) {
                // Downloads already handed to the old pool still finish there.
                executor.shutdown();
            }
            config = downloadConfig;
            // Each download holds one thread, so both limits bound the pool.
            int threads = Math.max(1, Math.min(config.getMaxDownloadTasks(), config.getMaxDownloadThreads()));
            // With getMaxDownloadTasks 3 and getMaxDownloadThreads 5 the pool gets 3 threads; if
            // either limit is 0 or negative, Math.max still keeps 1.
            executor = Executors.newFixedThreadPool(threads);
            // Only PAUSED and ERROR entries restart; CANCELLED and COMPLETED ones are not fetched
            // again.
            if (config.isAutoRecovery()) {
                for (DownloadEntry entry : ENTRIES.values()) {
                    if (entry.status == DownloadEntry.Status.PAUSED || entry.status == DownloadEntry.Status.ERROR) {
                        recover.add(entry);
                    }
                }
            }
        }
        for (DownloadEntry entry : recover) {
            download(entry);
        }
    }

    public static void addObserver(DataUpdatedWatcher watcher) {
        WATCHERS.addObserver(watcher);
    }

    public static void removeObserver(DataUpdatedWatcher watcher) {
        WATCHERS.deleteObserver(watcher);
    }

    /**
     * Queues the download. An entry already queued or running under the same id is left alone. An
     * entry with bytes already written resumes from them.
     */
    public static void download(DownloadEntry entry) {
        synchronized (QuietDownloader.class) {
            // When a Task is already queued or running, the caller's entry is not stored, so the
            // existing object stays the one in ENTRIES.
            if (TASKS.containsKey(entry.id)) {
                log("already downloading: " + entry.id);
                return;
            }
            // Storing first lets queryById find the entry even when it ends in ERROR below; a new
            // object under a known id replaces the old one.
            ENTRIES.put(entry.id, entry);
            if (executor == null) {
                Log.e(TAG, "download before initializeDownloader: " + entry.id);
                // No Task is made, so this entry does not move on until download is called again
                // after initializeDownloader.
                entry.status = DownloadEntry.Status.ERROR;
            } else {
                entry.status = DownloadEntry.Status.WAITING;
                Task task = new Task(entry, config);
                TASKS.put(entry.id, task);
                // future is set only after the Task is in the pool; a stop that comes earlier
                // skips the cancel and relies on run seeing stopStatus.
                task.future = executor.submit(task);
            }
        }
        // Published outside the lock, reporting WAITING or ERROR.
        publish(entry);
    }

    public static DownloadEntry queryById(String id) {
        synchronized (QuietDownloader.class) {
            // Returns the live entry, not a copy, so its fields keep changing while the download
            // runs; null for an unknown id.
            return ENTRIES.get(id);
        }
    }

    /** Stops the download and deletes what it wrote. */
    public static void cancel(DownloadEntry entry) {
        stop(entry.id, DownloadEntry.Status.CANCELLED);
    }

    /** Stops the download and keeps what it wrote, for a later download(entry). */
    public static void pause(DownloadEntry entry) {
        stop(entry.id, DownloadEntry.Status.PAUSED);
    }

    /** Forgets the download, stopping it first, and deletes its file. */
    public static void deleteById(String id) {
        // stop runs first so a running Task is told to end. If config is null, nothing is deleted
        // below.
        stop(id, DownloadEntry.Status.CANCELLED);
        DownloadEntry entry;
        synchronized (QuietDownloader.class) {
            entry = ENTRIES.remove(id);
        }
        if (entry != null && config != null) {
            new File(config.getDownloadDir(), entry.fileName).delete();
        }
    }

    private static void stop(String id, DownloadEntry.Status status) {
        Task task;
        DownloadEntry entry;
        synchronized (QuietDownloader.class) {
            task = TASKS.get(id);
            entry = ENTRIES.get(id);
        }
        // With a Task, only the Task changes the entry, in finish.
        if (task != null) {
            task.stop(status);
        } else if (entry != null && entry.status != DownloadEntry.Status.COMPLETED
                && entry.status != DownloadEntry.Status.CANCELLED) {
            // Without a Task the entry is changed here. CANCELLED deletes the partial file and
            // zeroes currentLength, so a later download starts from byte 0; PAUSED keeps both.
            // COMPLETED and CANCELLED entries are left as they are.
            if (status == DownloadEntry.Status.CANCELLED && config != null) {
                new File(config.getDownloadDir(), entry.fileName).delete();
                entry.currentLength = 0;
            }
            entry.status = status;
            publish(entry);
        }
    }

    /** Watchers get a copy, so a later change of the entry cannot alter a pending notification. */
    private static void publish(DownloadEntry entry) {
        DownloadEntry copy = entry.copy();
        MAIN.post(() -> WATCHERS.publish(copy));
    }

    private static void log(String msg) {
        if (config != null && config.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Subclassed because Observable.setChanged is protected; without that call, notifyObservers
     * sends nothing.
     */
    private static class Watchers extends Observable {
        void publish(DownloadEntry entry) {
            setChanged();
            notifyObservers(entry);
        }
    }

    /**
     * Retry loop for one entry, run on a pool thread; its flags are volatile because stop and
     * finish are called from other threads.
     */
    private static class Task implements Runnable {
        private final DownloadEntry entry;
        private final DownloadConfig config;
        private final File file;
        /**
         * Set by stop to PAUSED or CANCELLED; run and transfer check it and end with that status
         * instead of COMPLETED or ERROR.
         */
        private volatile DownloadEntry.Status stopStatus;
        /**
         * Non-null only while transfer has a connection open, so stop can disconnect it and
         * unblock a read.
         */
        private volatile HttpURLConnection connection;
        /**
         * Read and set under the class lock in finish, so the entry gets only one final status
         * even when stop and run both reach finish.
         */
        private volatile boolean done;
        private volatile boolean started;
        Future<?> future;

        Task(DownloadEntry entry, DownloadConfig config) {
            this.entry = entry;
            this.config = config;
            // The path is fixed when the Task is made, from the config of that moment.
            this.file = new File(config.getDownloadDir(), entry.fileName);
        }

        /** A task still in the queue ends at once; a running one when its connection closes. */
        void stop(DownloadEntry.Status status) {
            stopStatus = status;
            // cancel(false) returns true for a queued task and also for a running one, without an
            // interrupt. !started tells the two apart: a queued task never reaches run, so finish
            // must be called here.
            if (future != null && future.cancel(false) && !started) {
                finish(status);
                return;
            }
            HttpURLConnection current = connection;
            // Disconnecting makes a blocked connect or read throw, and run turns that into
            // stopStatus.
            if (current != null) {
                current.disconnect();
            }
        }

        @Override
        public void run() {
            started = true;
            // With retry on and getMaxRetryCount 2 there are 3 tries in all; with retry off, 1.
            int attempts = config.isOpenRetry() ? config.getMaxRetryCount() + 1 : 1;
            for (int attempt = 1; ; attempt++) {
                // Checked before each try, so a stop between tries ends the loop without opening
                // another connection.
                if (stopStatus != null) {
                    finish(stopStatus);
                    return;
                }
                try {
                    transfer();
                    // transfer returns normally both after a full read and when its loop sees
                    // stopStatus, so stopStatus is checked again here.
                    if (stopStatus != null) {
                        finish(stopStatus);
                    } else {
                        finish(DownloadEntry.Status.COMPLETED);
                    }
                    return;
                } catch (IOException e) {
                    // A stop disconnects the connection, which usually surfaces as this exception;
                    // it is not counted as a failure.
                    if (stopStatus != null) {
                        finish(stopStatus);
                        return;
                    }
                    Log.w(TAG, "download " + entry.url + " failed (" + attempt + "/" + attempts + "): " + e);
                    // Otherwise the loop tries again at once, and transfer resumes from the bytes
                    // already written when the server allows.
                    if (attempt >= attempts) {
                        finish(DownloadEntry.Status.ERROR);
                        return;
                    }
                }
            }
        }

        private void transfer() throws IOException {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            entry.status = DownloadEntry.Status.CONNECTING;
            publish(entry);
            // Resumes from the smaller of the recorded count and the real file size, so a short
            // file is not taken as further along; with no file it starts at 0. E.g. currentLength
            // 5000 and a 4096-byte file give Range bytes=4096-.
            long start = file.exists() ? Math.min(entry.currentLength, file.length()) : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(entry.url).openConnection();
            connection = conn;
            try {
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                // Appending needs both a 206 reply and a Range request. A 200 reply to a Range
                // request means the whole file is coming, so start drops to 0 and the file is
                // overwritten.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL && start > 0;
                if (!append && code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                if (!append) {
                    start = 0;
                }
                // -1 when the server gives no length; totalLength then stays 0 and the loop
                // publishes no progress. A 206 length covers only the rest of the file, so start
                // is added: start 4096 and length 6000 give 10096.
                long length = conn.getContentLengthLong();
                entry.currentLength = start;
                entry.totalLength = length < 0 ? 0 : start + length;
                entry.status = DownloadEntry.Status.CONNECT_SUCCESSFUL;
                publish(entry);
                log("connected " + entry);

                long lastNotify = 0;
                boolean notified = false;
                // DOWNLOADING is set without a publish; watchers first see it with the first
                // progress notice.
                entry.status = DownloadEntry.Status.DOWNLOADING;
                // With append false the file is truncated, so a fresh or restarted download keeps
                // no stale bytes.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked after each read and before writing, so on a stop the file holds
                        // only bytes already counted in currentLength.
                        if (stopStatus != null) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        entry.currentLength += n;
                        long now = System.nanoTime() / 1000000L;
                        // The first chunk always publishes; after that there is at most one notice
                        // per getMinOperateInterval milliseconds, measured on the monotonic
                        // nanoTime clock.
                        if (entry.totalLength > 0 && (!notified || now - lastNotify >= config.getMinOperateInterval())) {
                            notified = true;
                            lastNotify = now;
                            publish(entry);
                        }
                    }
                }
                // A known length that is not reached means the connection ended early; this counts
                // as a failed try and may be retried from currentLength.
                if (entry.totalLength > 0 && entry.currentLength < entry.totalLength) {
                    throw new IOException("connection closed at " + entry.currentLength + " of " + entry.totalLength);
                }
                // For an unknown length the bytes read become the final size, so totalLength is
                // right at COMPLETED.
                entry.totalLength = entry.currentLength;
            } finally {
                // Cleared so stop finds no connection once this attempt is over.
                connection = null;
                conn.disconnect();
            }
        }

        private void finish(DownloadEntry.Status status) {
            synchronized (QuietDownloader.class) {
                // stop and run may both call finish; done lets only the first one publish.
                if (done) {
                    return;
                }
                done = true;
                // Removed only while this Task is still the registered one, so another Task under
                // the same id is kept.
                if (TASKS.get(entry.id) == this) {
                    TASKS.remove(entry.id);
                }
            }
            // CANCELLED deletes the partial file and resets the count; PAUSED and ERROR keep both
            // for a resume.
            if (status == DownloadEntry.Status.CANCELLED) {
                file.delete();
                entry.currentLength = 0;
            }
            entry.status = status;
            log("finished " + entry);
            publish(entry);
        }
    }
}
