/*
 * Blocking HttpURLConnection helpers used by the upload code. GET (5 s or 15 s timeouts) and JSON
 * POST return a NetResultBean holding the status code, the body, and an error text. Only status
 * 200 counts as success, and exceptions are caught into the result rather than thrown. putFile
 * streams a file with PUT, reports progress per chunk, and repeats the upload while the server
 * answers with a 5xx code. It reports the final outcome once through ProgressListener.
 */
package dradelor.sdk.huan.log.upload;

import android.util.Log;

import dradelor.sdk.huan.log.bean.NetResultBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http network help
 * <br>
 * provide get/post/put api
 *
 * @file NetWorkHelper
 */
public class NetWorkHelper {
    private static final String TAG = "NetWorkHelper";

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String PUT = "PUT";

    /** default connect time: 15 second */
    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    /** default read time: 15 second */
    private static final int DEFAULT_READ_TIMEOUT = 15000;

    /** fast connect time: 5 second */
    private static final int FAST_CONNECT_TIMEOUT = 5000;
    /** fast read time: 5 second */
    private static final int FAST_READ_TIMEOUT = 5000;

    /**
     * do fast get http request （network timeout : 5 second）
     *
     * @param url request url
     * @return net result
     */
    public static NetResultBean fastGet(String url) {
        return innerGet(url, true);
    }

    /**
     * fill network timeout
     *
     * @param connection  connection
     * @param isFastLevel if is fast level,use fast network timeout ,or use default network timeout
     */
    private static void fillTimeout(HttpURLConnection connection, boolean isFastLevel) {
        // Each timeout is applied separately: 5000 ms for fast calls and 15000 ms otherwise.
        if (connection == null) return;

        int connectTimeout = isFastLevel ? FAST_CONNECT_TIMEOUT : DEFAULT_CONNECT_TIMEOUT;
        int readTimeout = isFastLevel ? FAST_READ_TIMEOUT : DEFAULT_READ_TIMEOUT;

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /**
     * do normal get http request （network timeout : 15 second）
     *
     * @param url request url
     * @return net result
     */
    public static NetResultBean get(String url) {
        return innerGet(url, false);
    }

    /**
     * Any code other than 200, including other 2xx codes, is a failure with "network error",
     * though resCode still holds the code.
     */
    public static NetResultBean innerGet(String url, boolean isFastLevel) {
        NetResultBean result = new NetResultBean();
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod(GET);
            fillTimeout(connection, isFastLevel);
            // getResponseCode sends the request and waits for the status line.
            int responseCode = connection.getResponseCode();
            result.resCode = responseCode;
            if (result.resCode == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine strips line breaks, so a body "{\n}" is stored as "{}".
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                result.success = true;
                result.resJson = response.toString();
            } else {
                result.success = false;
                result.errorMsg = "network error";
            }
        } catch (Exception e) {
            // If the URL or the connection fails before a response, resCode stays 0 and errorMsg
            // holds the exception message.
            result.success = false;
            result.errorMsg = e.getMessage();
        }
        return result;
    }

    /**
     * do post request
     *
     * @param url  request url
     * @param data request data
     * @return post request result
     */
    public static NetResultBean post(String url, String data) {
        NetResultBean result = new NetResultBean();
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod(POST);
            // Output must be enabled before getOutputStream, and the body is written and closed
            // before getResponseCode, so the request is sent complete.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            // The body is encoded in the platform default charset, not a charset declared in the
            // Content-Type header.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            writer.write(data);
            writer.flush();
            writer.close();
            int responseCode = connection.getResponseCode();
            result.resCode = responseCode;
            if (result.resCode == 200) {
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                try {
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    // Closing and disconnecting here runs even if reading the body throws.
                    reader.close();
                    connection.disconnect();
                }
                result.success = true;
                result.resJson = response.toString();
            } else {
                result.success = false;
                result.errorMsg = "network error";
            }
        } catch (Exception e) {
            result.success = false;
            result.errorMsg = e.getMessage();
        }
        return result;
    }

    /**
     * do upload put request, retrying on 5xx responses
     *
     * @param urlStr   upload url
     * @param file     upload file
     * @param listener upload status listener
     */
    public static void putFile(String urlStr, File file, ProgressListener listener) {
        // These values outlive each attempt, so after the loop they describe the last attempt.
        HttpURLConnection connection = null;
        boolean success = false;
        int retryCount = 0;
        int errCode = -1;
        String errMsg = "";
        boolean retry = false;
        do {
            try {
                URL url = new URL(urlStr);
                // 创建 HttpURLConnection 对象
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(PUT);
                connection.setDoOutput(true);
                // 获取 OutputStream 对象，以写入请求正文
                OutputStream outputStream = connection.getOutputStream();
                // 读取本地文件并写入到请求正文中
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                long totalBytesWritten = 0;

                // The inner finally closes both streams even when a read or write fails; the
                // IOException then reaches the outer catch.
                try {
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesWritten += bytesRead;
                        // 发送进度
                        if (listener != null) {
                            // Progress is reported after each chunk of up to 4096 bytes. A
                            // 10000-byte file reports 4096, 8192 and 10000 against a total of
                            // 10000.
                            listener.onProgress(totalBytesWritten, file.length());
                        }
                    }
                    outputStream.flush();
                } finally {
                    fileInputStream.close();
                    outputStream.close();
                }
                // 处理响应
                int responseCode = connection.getResponseCode();
                Log.d(TAG, "uploadFile responseCode " + responseCode);
                if (responseCode == 200) {
                    // 成功
                    success = true;
                } else {
                    // 失败
                    success = false;
                    errMsg = "response error";
                    errCode = responseCode;
                }
                // Any non-5xx code leaves the loop; break still runs the finally below. On 5xx,
                // retryCount goes 0, 1, 2, 3, so there are three retries and up to four attempts
                // in all, with no delay between them.
                if ((responseCode / 100) != 5) break;
                if (retryCount++ < MAX_RETRY_COUNT) {
                    retry = true;
                } else {
                    retry = false;
                }
            } catch (IOException e) {
                // An IOException stops retrying. errCode keeps its earlier value: -1, or the HTTP
                // code of a previous attempt.
                success = false;
                retry = false;
                errMsg = e.getMessage();
                Log.e(TAG, "uploadFile fail " + e.getMessage());
            } finally {
                // Each attempt closes its own connection before the next one opens a new one.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } while (retry);
        // The listener hears the result once, after all attempts. onFail gets -1 when no HTTP
        // response was ever read.
        if (listener != null) {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFail(errCode, errMsg);
            }
        }
    }

    /**
     * max retry count is 3
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * buffer size is 4096
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * result callback
     */
    public interface ProgressListener {
        /**
         * current is the number of bytes written so far in this attempt; total is the file length.
         */
        void onProgress(long current, long total);

        /**
         * Called only when the last attempt returned 200.
         */
        void onSuccess();

        /**
         * errCode is the last HTTP status or -1; errMsg is "response error" or the exception
         * message.
         */
        void onFail(int errCode, String errMsg);
    }
}
