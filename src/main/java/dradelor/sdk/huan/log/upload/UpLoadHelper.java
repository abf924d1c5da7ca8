/*
 * Talks to a remote log service over HTTP using one shared baseUrl: it signs a request for an
 * upload address, uploads a local log file to that address, posts the file's metadata, fetches
 * global and per-device config, and reports task results. uploadFile drives the upload chain:
 * getUploadUrl signs and fetches the target, NetWorkHelper.putFile sends the file, and on success
 * postFileInfo posts the server-assigned file name. Listener callbacks fire in the order onStart,
 * onProgress, onSuccess, then onPostSuccess or onPostFail. A failure before the transfer reports
 * onFail with -101, and a transfer failure reports -102. The config getters replace the reply's
 * JSON with its "result" object before returning it.
 */
package dradelor.sdk.huan.log.upload;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import dradelor.sdk.huan.log.HLog;
import dradelor.sdk.huan.log.bean.NetResultBean;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadHelper {

    private static final String TAG = UpLoadHelper.class.getSimpleName();

    private static String baseUrl = "https://api.logservice.example/logapi";

    private static final String appKey = "YOUR_APP_KEY";
    private static final String appSecret = "YOUR_APP_SECRET";

    /**
     * Each byte becomes two lowercase hex digits. Formatter treats a negative Byte as unsigned, so
     * 0xAB gives "ab" and 0x0F gives "0f", and a 16-byte MD5 digest yields 32 characters.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String s = String.format("%02x", b);
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Hashes the bytes of src in the platform default charset. On any exception it logs and
     * returns "", so the caller still builds a URL instead of seeing an exception.
     */
    private static String computeMD5(String src) {
        Log.d(TAG, "computeMD5 原始数据长度 " + src.length());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(src.getBytes());
            return bytesToHexString(bytes);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Extends ProgressListener so one object gets both the transfer callbacks that uploadFile
     * forwards (onProgress, onSuccess, onFail) and the start and post steps declared here.
     */
    public interface UploadFileListener extends NetWorkHelper.ProgressListener {
        void onStart();

        void onPostSuccess();

        void onPostFail(int errCode, String failStr);
    }

    /**
     * 获取上传链接
     *
     * @return 获取上传链接结果
     */
    private static NetResultBean getUploadUrl() {
        // Seconds, not milliseconds. The same value goes into the signed string and the query, so
        // the two must stay identical.
        long timeStamp = System.currentTimeMillis() / 1000;
        Log.d(TAG, "getUploadUrl timeStamp " + timeStamp);

        // The signed text joins the literal labels and values. For example, key "k", secret "s"
        // and time 100 give "appKeykappSecrets100", which is then hashed.
        String data = String.format("appKey%sappSecret%s%d", appKey, appSecret, timeStamp);

        String sign = computeMD5(data);
        Log.d(TAG, "getUploadUrl sign " + sign);

        // Only the key, timestamp and sign are sent; the secret enters the request only through
        // the hash.
        String url = String.format("%s/api/quick/logan/getPreSignUrl?appKey=%s&timeStamp=%s&sign=%s",
                baseUrl, appKey, timeStamp, sign);

        Log.d(TAG, "getUploadUrl urlStr " + url);
        NetResultBean resultBean = NetWorkHelper.get(url);
        if (resultBean.success) {
            Log.d(TAG, "Response getUploadUrl: " + resultBean.resJson);
            try {
                // On success, resJson becomes the text of the "result" object. It is null when
                // that object is missing or the reply fails to parse, so uploadFile sees empty
                // data rather than the whole reply.
                JSONObject jsonObject = new JSONObject(resultBean.resJson);
                JSONObject resultJson = jsonObject.optJSONObject("result");
                if (resultJson != null) {
                    resultBean.resJson = resultJson.toString();
                } else {
                    resultBean.resJson = null;
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException " + e.getMessage());
                resultBean.resJson = null;
            }
        } else {
            Log.e(TAG, String.format("getSalvageConfig error: %s %d", resultBean.errorMsg, resultBean.resCode));
        }
        return resultBean;
    }

    /**
     * 回传任务执行结果
     *
     * @param taskId    任务id
     * @param state     任务执行状态
     * @param failDates 任务失败文件日期串
     * @param mark      任务标示
     * @return 网络请求结果
     */
    public static NetResultBean notifyTaskComplete(long taskId, int state, String failDates, String mark) {
        // Locale.ENGLISH keeps the %d numbers in ASCII digits; failDates and mark are URL-encoded.
        String urlStr = String.format(Locale.ENGLISH, "%s/api/quick/logan/reportTaskResult?id=%d&status=%d&failDates=%s&mark=%s",
                baseUrl, taskId, state, Uri.encode(failDates), Uri.encode(mark));
        // The reply is returned as received, with no "result" unwrapping as in the getters.
        NetResultBean resultMessage = NetWorkHelper.get(urlStr);
        if (resultMessage.success) {
            Log.d(TAG, "notifyTaskComplete " + resultMessage.resJson);
        } else {
            Log.e(TAG, String.format("notifyTaskComplete error: %s %d", resultMessage.errorMsg, resultMessage.resCode));
        }
        return resultMessage;
    }

    /**
     * Runs only from the upload's onSuccess. fileName is the name the server returned from
     * getUploadUrl, not the local path, and logDate is the time of this post in milliseconds. A
     * JSONException is only logged, so a partly filled body may still be sent.
     */
    private static void postFileInfo(String fileName, UpLoadHelper.UploadFileListener listener) {
        String urlStr = String.format("%s/api/quick/logan/uploadBucket", baseUrl);
        JSONObject params = new JSONObject();

        try {
            params.put("logFileName", fileName);
            params.put("logDate", System.currentTimeMillis());
            params.put("logType", HLog.getLogTypeString());
            // DeviceInfoHelper adds more fields into the same object before the three empty fields
            // below.
            DeviceInfoHelper.fillSoftAndDeviceInfo(params);
            params.put("appId", "");
            params.put("unionId", "");
            params.put("platform", "");
        } catch (JSONException e) {
            Log.e(TAG, "postFileInfo " + e.getMessage());
        }
        NetResultBean resultMessage = NetWorkHelper.post(urlStr, String.valueOf(params));
        if (resultMessage.success) {
            Log.d(TAG, "postFileInfo " + resultMessage.resJson);
            if (listener != null) {
                listener.onPostSuccess();
            }
        } else {
            Log.e(TAG, String.format("postFileInfo error: %s %d", resultMessage.errorMsg, resultMessage.resCode));
            if (listener != null) {
                listener.onPostFail(resultMessage.resCode, resultMessage.errorMsg);
            }
        }
    }

    /**
     * The %s slots are filled by DeviceInfoHelper.fillGetConfigParams, and the resulting path is
     * appended to baseUrl. This request uses fastGet, while the other requests use get.
     */
    public static NetResultBean getGlobalConfig() {
        String configFormat = "/api/quick/logan/getGlobalConfig?uid=%s&androidId=%s&ethMac=%s&wifiMac=%s&pkg=%s&appVersion=%s&logVersion=%s&androidVersion=%s";
        String urlStr = DeviceInfoHelper.fillGetConfigParams(configFormat);
        urlStr = baseUrl + urlStr;

        NetResultBean configMessage = NetWorkHelper.fastGet(urlStr);
        Log.d(TAG, "getGlobalConfig " + urlStr);

        if (configMessage.success) {
            Log.d(TAG, "Response getGlobalConfig: " + configMessage.resJson);
            try {
                // Unlike getUploadUrl, a reply without "result" keeps its full text here; only a
                // parse error sets resJson to null.
                JSONObject jsonObject = new JSONObject(configMessage.resJson);
                JSONObject resultJson = jsonObject.optJSONObject("result");
                if (resultJson != null) {
                    configMessage.resJson = resultJson.toString();
                }
            } catch (JSONException e) {
                Log.e(TAG, "getGlobalConfig 数据解析失败");
                configMessage.resJson = null;
            }
        } else {
            Log.e(TAG, String.format("getGlobalConfig error: %s %d", configMessage.errorMsg, configMessage.resCode));
        }
        return configMessage;
    }

    /**
     * 根据设备号拾取所需日志信息
     *
     * @return 请求结果
     */
    public static NetResultBean getSalvageConfig() {
        // The four %s slots are filled from device identifiers by fillGetSalvageParams before
        // baseUrl is prefixed.
        String urlStr = "/api/quick/logan/getDeviceConfig?uid=%s&androidId=%s&ethMac=%s&wifiMac=%s";
        urlStr = DeviceInfoHelper.fillGetSalvageParams(urlStr);
        urlStr = baseUrl + urlStr;
        NetResultBean configMessage = NetWorkHelper.get(urlStr);
        if (configMessage.success) {
            Log.d(TAG, "Response getSalvageConfig: " + configMessage.resJson);
            try {
                JSONObject jsonObject = new JSONObject(configMessage.resJson);
                JSONObject resultJson = jsonObject.optJSONObject("result");
                if (resultJson != null) {
                    configMessage.resJson = resultJson.toString();
                }
            } catch (JSONException e) {
                Log.e(TAG, "getSalvageConfig 数据解析失败");
                configMessage.resJson = null;
            }
        } else {
            Log.e(TAG, String.format("getSalvageConfig error: %s %d", configMessage.errorMsg, configMessage.resCode));
        }
        return configMessage;
    }

    /**
     * Error codes: -101 means no usable upload address (request failed, empty data, bad JSON, or a
     * missing url or fileName), and -102 means the file transfer itself failed.
     */
    public static void uploadFile(final String filePath, final UpLoadHelper.UploadFileListener listener) {
        Log.d(TAG, "uploadFile filePath " + filePath);

        final File logFile = new File(filePath);

        NetResultBean bean = getUploadUrl();
        if (bean.success) {
            String resultString = bean.resJson;
            String failMsg = "";
            // Empty data also covers the case where getUploadUrl set resJson to null because the
            // reply had no "result". It falls through to the shared onFail below.
            if (!TextUtils.isEmpty(resultString)) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    final String uploadUrl = jsonObject.optString("url");
                    final String fileName = jsonObject.optString("fileName");
                    // Both values are required. onStart fires only when a transfer is actually
                    // about to begin.
                    if (!TextUtils.isEmpty(uploadUrl) && !TextUtils.isEmpty(fileName)) {
                        if (listener != null) {
                            listener.onStart();
                        }
                        NetWorkHelper.putFile(uploadUrl, logFile, new NetWorkHelper.ProgressListener() {
                            @Override
                            public void onProgress(long currSize, long totalSize) {
                                // The percentage uses long arithmetic: 512 of 2048 bytes gives
                                // 512*100/2048 = 25.
                                Log.d(TAG, String.format("send progress %d %s", (currSize * 100 / totalSize), filePath));
                                if (listener != null) {
                                    listener.onProgress(currSize, totalSize);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "send success " + filePath);
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                // The metadata post follows the listener's onSuccess, so a
                                // listener sees onSuccess and then exactly one of onPostSuccess or
                                // onPostFail.
                                postFileInfo(fileName, listener); //上传文件信息到服务
                            }

                            @Override
                            public void onFail(int errCode, String failStr) {
                                Log.d(TAG, String.format("send fail %d %s %s", errCode, failStr, filePath));
                                if (listener != null) {
                                    // The transfer's own code is folded into the message. For
                                    // example, errCode 500 with "x" becomes onFail(-102, "500
                                    // ：x").
                                    listener.onFail(-102, errCode + " ：" + failStr);
                                }
                            }
                        });
                    } else {
                        failMsg = "上传url或fileName为空";
                        if (listener != null) {
                            listener.onFail(-101, failMsg);
                        }
                    }
                    // Returning here skips the shared onFail below, which is reached only when the
                    // data was empty.
                    return;
                } catch (JSONException e) {
                    Log.e(TAG, "获取上传链接接口数据解析失败：" + e.getMessage());
                    if (listener != null) {
                        listener.onFail(-101, "json解析出错：" + e.getMessage());
                    }
                    return;
                }
            } else {
                failMsg = "接口数据为空";
            }

            if (listener != null) {
                listener.onFail(-101, failMsg);
            }
        } else {
            if (listener != null) {
                // The address request failed; its HTTP code and message are folded into the text
                // under -101.
                listener.onFail(-101, bean.resCode + " ：" + bean.errorMsg);
            }
        }
    }

    /**
     * Replaces the prefix for every request built afterwards. Paths are appended directly and
     * start with "/", so a URL ending in "/" yields a doubled slash.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
