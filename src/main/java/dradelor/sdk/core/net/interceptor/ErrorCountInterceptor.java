/*
 * Retries each failed request and counts every failed attempt in the es_track preferences. The
 * count is uploaded at most once per day, and only when a new instance is created. error_count and
 * last_count_time are kept in those preferences, so they survive across runs.
 */
package dradelor.sdk.core.net.interceptor;

import tracking.ErrorCountEvent;

import android.text.format.DateUtils;

import com.talterio.toolkit.utils.SPUtils;

import io.github.obdania.network.okhttp.LoggerInterceptor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class ErrorCountInterceptor extends LoggerInterceptor {
    public ErrorCountInterceptor() {
        checkAndReport();
    }

    private synchronized int getErrorCount() {
        return getPrefs().getInt("error_count", 0);
    }

    /**
     * Any IOException is retried. time runs from 0 to 3, so a call makes up to four attempts, and
     * a call that fails all of them adds 4 to error_count before the last error is thrown.
     */
    private Response retryProceed(int time, Chain chain, Request request) throws IOException {
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            incrementErrorCount();
            if (time < 3) {    // 重试三次
                return retryProceed(time + 1, chain, request);
            } else {
                throw e;
            }
        }
    }

    private synchronized long getLastCountTime() {
        return getPrefs().getLong("last_count_time", 0);
    }

    private SPUtils getPrefs() {
        return SPUtils.getInstance("es_track");
    }

    private synchronized void incrementErrorCount() {
        getPrefs().put("error_count", getErrorCount() + 1);
    }

    private synchronized void resetErrorCount() {
        getPrefs().put("error_count", 0);
    }

    private synchronized void saveLastCountTime() {
        getPrefs().put("last_count_time", System.currentTimeMillis());
    }

    /**
     * Reports only when the last report was not today, or never happened, and errors are pending.
     * For example, 5 errors counted yesterday are uploaded and reset to 0; with no errors, the
     * timestamp is not updated.
     */
    private void checkAndReport() {
        long lastCountTime = getLastCountTime();
        if (lastCountTime <= 0 || !DateUtils.isToday(lastCountTime)) {
            int errorCount = getErrorCount();
            if (errorCount > 0) {
                resetErrorCount();
                saveLastCountTime();
                new ErrorCountEvent().withCount(errorCount).uploadDefault();
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return retryProceed(0, chain, chain.request());
    }
}
