/*
 * Retries failing requests and counts each failed attempt in the "es_track" preference store.
 * Creating an instance reports a count left from earlier as an ErrorCountEvent and resets it,
 * unless a report was already made today.
 */
package interceptors;

import tracking.ErrorCountEvent;

import android.text.format.DateUtils;

import com.talterio.toolkit.utils.SPUtils;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class ErrorCountInterceptor extends LoggerInterceptor {

    public ErrorCountInterceptor() {
        reportStoredErrors();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithRetries(0, chain, chain.request());
    }

    private Response proceedWithRetries(int attempt, Chain chain, Request request) throws IOException{
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            incrementErrorCount();
            // A request is tried at most four times. Attempts 0 through 3 each add one to the
            // stored count, so a request that always fails raises it by 4 before the last
            // exception is rethrown.
            if (attempt >= 3) {
                throw e;
            }
            return proceedWithRetries(attempt + 1, chain, request);
        }
    }

    /**
     * The read and the write happen in one synchronized method, so another thread using this
     * instance cannot slip an update in between.
     */
    private synchronized void incrementErrorCount() {
        int count = getErrorCount();
        getPrefs().put("error_count", count + 1);
    }

    private synchronized void resetErrorCount() {
        getPrefs().put("error_count", 0);
    }

    private synchronized int getErrorCount() {
        return getPrefs().getInt("error_count", 0);
    }

    private synchronized void saveLastCountTime() {
        getPrefs().put("last_count_time", System.currentTimeMillis());
    }

    private synchronized long getLastCountTime() {
        return getPrefs().getLong("last_count_time", 0);
    }

    // Reports the stored error count at most once a day.
    private void reportStoredErrors() {
        long lastCountTime = getLastCountTime();
        // A stored time of 0 means no report has been made yet, so the check only skips when a
        // real report time falls on today.
        if (lastCountTime > 0 && DateUtils.isToday(lastCountTime)) {
            return;
        }

        int errorCount = getErrorCount();
        if (errorCount <= 0) {
            return;
        }

        // The time is saved only when a report is made, so a day with no stored errors does not
        // delay the next report.
        resetErrorCount();
        saveLastCountTime();
        new ErrorCountEvent()
                .withCount(errorCount)
                .report();
    }

    private SPUtils getPrefs() {
        return SPUtils.getInstance("es_track");
    }
}
