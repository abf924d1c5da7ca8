/*
 * Sends one JSON request to the update server and hands the outcome to a listener. setNetRequest
 * and setOnResultListener fill the request and listener fields. post() then runs execute on a new
 * thread, which serializes the request, writes it and reads the status and body. It then posts
 * both to the main looper for the listener.
 */
package tv.huan.app_update.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tv.huan.app_update.utils.LogUtils;

/**
 * One JSON POST to the update server. post() sends it on a background thread; the listener gets
 * the HTTP status and the body on the main thread (-1 and null when no answer came).
 */
public class NetWork {

    private static final String TAG = "HuanNetWork";
    private static final int TIMEOUT_MS = 15000;

    public interface OnResultListener {
        void onResult(int statusCode, String body);
    }

    private final Context context;
    private final String url;
    private SilenceRequest request;
    private OnResultListener listener;

    public NetWork(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setNetRequest(String action, SilenceRequest.ParamBean param) {
        this.request = new SilenceRequest(action, param);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void post() {
        new Thread(this::execute, TAG).start();
    }

    private void execute() {
        // These stay -1 and null when any step throws, so the listener still hears of a failed
        // call.
        int status = -1;
        String body = null;
        HttpURLConnection connection = null;
        try {
            // With no request set, an empty JSON object is sent.
            byte[] payload = (request == null ? "{}" : request.toJson(context)).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // The body length is known up front, so it is streamed with a fixed Content-Length
            // instead of being buffered.
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null,
            // hence the check below.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? null : read(in);
        } catch (Exception e) {
            LogUtils.e(TAG, "post " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final int resultStatus = status;
        final String resultBody = body;
        // The listener is read when the main thread runs this, so one set after post() but before
        // delivery still gets the result; with none, the result is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onResult(resultStatus, resultBody);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
