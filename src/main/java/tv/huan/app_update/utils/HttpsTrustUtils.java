package tv.huan.app_update.utils;

/**
 * TLS set-up of the update SDK's HttpsURLConnection requests (the update check and the APK
 * download). None of them needs the platform's checks relaxed, so certificate and host-name
 * verification stay as the platform sets them: nothing process-wide is changed here.
 */
public class HttpsTrustUtils {

    public static void handleSSLHandshake() {
        LogUtils.d("HttpsTrustUtils", "https requests keep the platform's certificate and host-name checks");
    }
}
