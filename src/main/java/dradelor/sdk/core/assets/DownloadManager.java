package dradelor.sdk.core.assets;

import app.download.DownloadEntity;

import com.talterio.toolkit.utils.FileUtils;

import dradelor.sdk.core.plugin.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one file from a list of addresses, trying each in turn until one gives a file whose
 * md5 matches. Requests run one at a time, each on the thread that enqueues it, and enqueue
 * returns once the request has succeeded or every address has failed.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the request through its addresses; the callback hears progress, each failed address
     * (with its index), and the success.
     */
    public synchronized void enqueue(DownloadRequest request) {
        final DownloadCallback callback = request.callback != null ? request.callback : new DownloadCallback();
        for (int i = 0; i < request.urls.size(); i++) {
            final String url = request.urls.get(i);
            if (!request.resumable) {
                // FileDownloader keeps the part it has fetched beside the target, as <target>.tmp.
                FileUtils.delete(new File(request.file.getPath() + ".tmp"));
            }
            final String[] localPath = new String[1];
            final DownloadException[] error = new DownloadException[1];
            DownloadEntity entity = DownloadEntity.create()
                    .setUrl(url)
                    .setTargetFile(request.file)
                    .setMd5(request.md5)
                    .setName(request.file.getName());
            FileDownloader.download(entity, new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(String path) {
                    localPath[0] = path;
                }

                @Override
                public void onError(int errCode, String err) {
                    error[0] = new DownloadException(errCode, err);
                }

                @Override
                public void onProgress(long progress, long total) {
                    callback.onProgress(request, progress, total, progress >= total);
                }
            });
            if (localPath[0] != null) {
                callback.onSuccess(request, localPath[0]);
                return;
            }
            callback.onFailure(request, i, url,
                    error[0] != null ? error[0] : new DownloadException(-3, "download failed"));
        }
    }

    /**
     * One file to fetch: its addresses in order, where it goes, its md5 (empty skips the check) and
     * whether a part left by an earlier try may be continued.
     */
    public static class DownloadRequest {

        private final List<String> urls = new ArrayList<>();
        private File file;
        private String md5;
        private boolean resumable;
        private DownloadCallback callback;

        public DownloadRequest urls(List<String> urls) {
            this.urls.clear();
            this.urls.addAll(urls);
            return this;
        }

        public DownloadRequest file(File file) {
            this.file = file;
            return this;
        }

        public DownloadRequest md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public DownloadRequest resumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public DownloadRequest setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    /**
     * Hears a request's progress and result; override what is needed.
     */
    public static class DownloadCallback {

        protected void onProgress(DownloadRequest request, long progress, long total, boolean isCompleted) {
        }

        protected void onSuccess(DownloadRequest request, String file) {
        }

        /**
         * One address failed; index is its place in the request's list.
         */
        protected void onFailure(DownloadRequest request, int index, String url, Exception e) {
        }
    }

    /**
     * Why an address failed: an HTTP status, -1 for an empty body, -2 for an md5 mismatch or -3 for
     * an I/O error.
     */
    public static class DownloadException extends Exception {

        public final int code;

        public DownloadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
