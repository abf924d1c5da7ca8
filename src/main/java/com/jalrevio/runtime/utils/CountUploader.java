/*
 * Builds one tracking event describing the device, the host app and a caller-supplied page source,
 * then posts it to the track server with up to four attempts. upload is the only entry point: it
 * calls buildEvent once and then loops over sendCount, with sleepRetry pausing between failures.
 * Every failure is logged and swallowed, so callers get neither an exception nor a result.
 */
package com.jalrevio.runtime.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jalrevio.runtime.PluginAssetConfig;
import com.talterio.toolkit.utils.AppUtils;
import com.talterio.toolkit.utils.DeviceUtils;
import com.talterio.toolkit.utils.NetworkUtils;
import com.talterio.toolkit.utils.log.L;
import com.github.kevinsawicki.http.HttpRequest;

import dradelor.sdk.core.internal.EsContext;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public final class CountUploader {

    /**
     * A non-empty custom track server set on EsContext overrides the default.
     */
    private static String getTrackServerUrl() {
        String customTrackServer = EsContext.get().getCustomTrackServer();
        if (!TextUtils.isEmpty(customTrackServer)) {
            return customTrackServer;
        }
        return "https://track.provider.example";
    }

    /**
     * A fresh request is built for each attempt, with 15 second connect and read timeouts and no
     * keep-alive, so a failed connection is never reused.
     */
    private static HttpRequest createRequest() {
        return HttpRequest
                .post(getTrackServerUrl() + "/rp/api/v2/zero/event/track", true)
                .contentType("application/json")
                .header("isEncode", "true")
                .header("Keep-Alive", "false")
                .header("Connection", "close")
                .connectTimeout(15000)
                .readTimeout(15000)
                .followRedirects(true)
                .useCaches(false);
    }

    /**
     * Returns true only on HTTP 200. Any other code, or any thrown error, is logged with the
     * 1-based attempt number and gives false. The finally block disconnects even when send throws.
     */
    private static boolean sendCount(String body, int attempt) {
        HttpRequest request = null;
        try {
            request = createRequest();
            request.send(body);

            int code = request.code();
            if (code != 200) {
                L.logWF("Upload count failed, attempt " + attempt + ": " + code + " " + request.message());
                return false;
            }

            L.logD("Upload count success");
            return true;
        } catch (Throwable t) {
            L.logWF("Upload count failed, attempt " + attempt, t);
            return false;
        } finally {
            if (request != null) {
                request.disconnect();
            }
        }
    }

    private static JSONObject buildEvent(Map<String, Object> pageSource) throws Exception {
        // A missing MAC becomes an empty string, and the colons are removed below, so
        // aa:bb:cc:dd:ee:ff is sent as aabbccddeeff.
        String ethMac = Objects.toString(NetworkUtils.getEthMac(), "");
        String wifiMac = Objects.toString(NetworkUtils.getWifiMac(), "");

        JSONObject developer = new JSONObject();
        // Both key fields are read from PluginAssetConfig byte arrays, decoded as UTF-8.
        developer.put("apikey", new String(PluginAssetConfig.keyBytes, StandardCharsets.UTF_8));
        developer.put("secretkey", new String(PluginAssetConfig.secretBytes, StandardCharsets.UTF_8));
        developer.put("vercode", AppUtils.getAppVersionCode());
        developer.put("vername", AppUtils.getAppVersionName());
        developer.put("packagename", AppUtils.getAppPackageName());

        JSONObject device = new JSONObject();
        device.put("brand", Build.BRAND);
        device.put("clientType", Build.DEVICE);
        device.put("dnum", DeviceUtils.getAndroidID());
        device.put("mac", ethMac.replace(":", ""));
        device.put("esMac", ethMac.replace(":", ""));
        device.put("esWifiMac", wifiMac.replace(":", ""));
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("deviceVersion", Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);

        JSONObject param = new JSONObject();
        param.put("channelCode", "GENERAL");
        param.put("versionCode", AppUtils.getAppVersionCode());

        JSONObject runtime = new JSONObject();
        runtime.put("sdkVersion", "");
        runtime.put("sdkCID", "");
        runtime.put("hostPackageName", AppUtils.getAppPackageName());
        runtime.put("hostVersion", AppUtils.getAppVersionCode());
        runtime.put("hostChannel", "GENERAL");

        // The page source map is flattened into a JSON string under page_source_id, so the server
        // receives it as text, not as a nested object.
        JSONObject pageSourceJson = new JSONObject(pageSource);
        JSONObject data = new JSONObject();
        data.put("id", "XY_PROCESS_FORK");
        data.put("name", "三方拉起小柚服务");
        data.put("page_id", "BACKGROUND");
        data.put("page_name", "IxvaTraService");
        data.put("page_source_id", pageSourceJson.toString());

        JSONObject root = new JSONObject();
        root.put("action", "es_common_page_exposure");
        root.put("developer", developer);
        root.put("device", device);
        root.put("param", param);
        root.put("runtime", runtime);
        root.put("data", data);
        return root;
    }

    /**
     * When interrupted, it restores the interrupt flag and returns false, which makes upload stop
     * retrying instead of sleeping again.
     */
    private static boolean sleepRetry() {
        try {
            Thread.sleep(500L);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            L.logWF("Upload count retry interrupted", e);
            return false;
        }
    }

    public static void upload(Map<String, Object> pageSource) {
        try {
            JSONObject event = buildEvent(pageSource);
            JSONObject reqBody = new JSONObject();
            // The event JSON is UTF-8 encoded, Base64-encoded without line breaks, and wrapped as
            // the single body field of the request JSON.
            reqBody.put("body", Base64.encodeToString(event.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            String body = reqBody.toString();

            // i runs from 0 to 3, giving four attempts numbered 1 to 4. The sleep is skipped after
            // the last attempt, so a full failure waits 1.5 seconds in total, plus up to the
            // timeouts of each attempt.
            for (int i = 0; i <= 3; i++) {
                if (sendCount(body, i + 1)) {
                    return;
                }
                if (i < 3 && !sleepRetry()) {
                    return;
                }
            }
        } catch (Throwable t) {
            // Only errors from building the event or the JSON wrapper reach here, because
            // sendCount and sleepRetry catch their own. The upload is then dropped without any
            // attempt.
            L.logWF("Build count event failed", t);
        }
    }
}
