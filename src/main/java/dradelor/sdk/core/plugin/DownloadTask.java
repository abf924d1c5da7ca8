/*
 * Runs one FileDownloader download on an AsyncTask worker thread and relays its start, progress,
 * success and error to a DownloadListener. doInBackground calls FileDownloader.download, which
 * returns only after all of its callbacks have run, so the path stored in the AtomicReference on
 * success becomes the task result given to onPostExecute. Progress goes through publishProgress so
 * onProgressUpdate runs on the main thread, while errors are posted from the worker.
 */
package dradelor.sdk.core.plugin;

import app.download.DownloadEntity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.talterio.toolkit.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicReference;

public class DownloadTask extends AsyncTask<DownloadEntity, Pair<Long, Long>, String> {
    private DownloadListener listener;

    public DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }


    @Override
    protected String doInBackground(DownloadEntity... downloadEntities) {
        // Only onSuccess sets a path; on error the value stays null, and onPostExecute then skips
        // the success call.
        final AtomicReference<String> result = new AtomicReference<>();
        if (downloadEntities != null) {
            FileDownloader.download(downloadEntities[0], new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(String localPath) {
                    result.set(localPath);
                }

                @Override
                public void onError(int errCode, String err) {
                    result.set(null);
                    if (listener != null) {
                        // On the main thread, like the listener's other calls.
                        ThreadUtils.runOnUiThread(() -> listener.onError(errCode, err));
                    }
                }

                @Override
                public void onProgress(long percent, long max) {
                    publishProgress(new Pair<>(percent, max));
                }
            });
        }

        return result.get();
    }

    @Override
    protected void onPostExecute(String s) {
        // An empty or null result means the download failed, and onError has already been posted,
        // so no success is reported.
        if (listener != null && !TextUtils.isEmpty(s)) {
            listener.onSuccess(s);
        }
    }

    @Override
    protected void onProgressUpdate(Pair<Long, Long>... values) {
        // Only the first pair is read; each publishProgress call in doInBackground sends a single
        // pair.
        long progress = values[0].first;
        long max = values[0].second;
        if (listener != null) {
            listener.onProgress(progress, max);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * onStart comes from onPreExecute, progress from onProgressUpdate and success from
     * onPostExecute.
     */
    public interface DownloadListener {

        void onStart();

        void onSuccess(String files);

        void onError(int errCode, String message);

        void onProgress(long percent, long max);

    }

}
