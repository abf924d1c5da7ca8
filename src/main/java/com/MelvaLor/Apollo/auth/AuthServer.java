/*
 * Performs a delayed, signed HTTP authorization check for the SDK and retries it within daily,
 * per-session and lifetime limits. A Request schedules one send on its own single-thread executor
 * after a delay. The send opens a connection (POST when a body is set, GET otherwise), reads the
 * whole response as text and reports to an IRequestCallback. AuthRequest builds the signed form
 * body just before sending and wraps the response text in an AuthResult, which splits key=value
 * fields, decrypts the data field and derives validity and expiry. AuthHandler drives the flow:
 * check() reads the cached server response and starts a request when it is missing, invalid or
 * expired, and its callbacks persist results and retry counts through SpDataHelper and notify an
 * AuthChecker.AuthListener.
 */
package com.MelvaLor.Apollo.auth;

import android.text.TextUtils;

import com.MelvaLor.Apollo.ApolloSDK;
import com.MelvaLor.Apollo.Config;
import com.MelvaLor.Apollo.util.ApolloLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AuthServer {

    private static final String TAG = "AuthServer";

    private interface AuthConfig {
        /**
         * The host part can be replaced through a JVM system property; the fixed path is appended
         * in either case.
         */
        String SERVER_URL = System.getProperty("com.MelvaLor.Apollo.auth_host", "https://sdk-auth.example") + "/api/v1/sdk/auth";
        /**
         * Base delay unit of 60,000 ms; AuthHandler multiplies it by its request counter, so the
         * first request waits one minute and the second two.
         */
        long REQUEST_INTERVAL = 1000L * 60;// minute
    }


    /**
     * 网络访问，基础类
     */
    public static class Request {

        /**
         * Used for both connect and read timeouts unless overridden: 10,000 ms.
         */
        private static final int DEFAULT_TIME_OUT_MILLIS = 1000 * 10;
        /**
         * Default wait between start() and send(), 30,000 ms; AuthHandler replaces it with its own
         * delay.
         */
        private static final int DEFAULT_DELAYED_MILLIS = 1000 * 30;

        private final String mUrl;
        private int mConnectTimeout = DEFAULT_TIME_OUT_MILLIS;
        private int mReadTimeout = DEFAULT_TIME_OUT_MILLIS;
        private long mDelayedMillis = DEFAULT_DELAYED_MILLIS;
        /**
         * Must be set before start(), which refuses to run without it; onSuccess and onFailed call
         * it without a null check.
         */
        protected IRequestCallback mCallback = null;

        private String mBody = null;
        /**
         * Created lazily by addHeader; null means no custom headers are sent.
         */
        private Map<String, String> mHeaders = null;

        /**
         * Status codes passed to onFailed, each one more than the previous: OK 0, invalid response
         * 1, read failed 2, exception 3, invalid data 4.
         */
        public static int STATUS_OK = 0;
        public static int STATUS_INVALID_RESPONSE = STATUS_OK + 1;
        public static int STATUS_READ_FAILED = STATUS_INVALID_RESPONSE + 1;
        public static int STATUS_EXCEPTION = STATUS_READ_FAILED + 1;
        public static int STATUS_INVALID_DATA = STATUS_EXCEPTION + 1;

        public Request(String url) {
            mUrl = url;
        }

        /**
         * Headers are kept in a HashMap, so a repeated key replaces the earlier value and send
         * order is not preserved.
         */
        public Request addHeader(String key, String value) {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            mHeaders.put(key, value);
            return this;
        }

        public Request setBody(String body) {
            mBody = body;
            return this;
        }

        public Request setConnectTimeout(int connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        public Request setDelayedMillis(long delayedMillis) {
            mDelayedMillis = delayedMillis;
            return this;
        }

        public Request setReadTimeout(int readTimeout) {
            mReadTimeout = readTimeout;
            return this;
        }

        public Request setCallback(IRequestCallback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Returns false without scheduling when the URL is empty or no callback is set. Otherwise
         * it returns true at once and the request runs later on a newly created worker thread, so
         * callbacks arrive on that thread, not the caller's.
         */
        public boolean start() {
            if (TextUtils.isEmpty(mUrl) || mCallback == null) {
                return false;
            }

            // Each call creates its own executor, so separate starts never share a worker thread.
            ScheduledExecutorService executor = newSingleThreadScheduledExecutor(TAG);
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            }, mDelayedMillis, TimeUnit.MILLISECONDS);
            // the delayed task still runs; the worker thread ends afterwards
            executor.shutdown();

            return true;
        }

        /**
         * Maps outcomes to callbacks: handleBody reports success, read failure or invalid data; a
         * status outside the accepted range reports STATUS_INVALID_RESPONSE; and any throwable,
         * including one raised inside handleBody, reports STATUS_EXCEPTION.
         */
        protected void send() {
            HttpURLConnection connection = null;
            try {
                connection = createConnection();
                connection.connect();

                int code = connection.getResponseCode();
                if (isResponseOk(code)) {
                    handleBody(connection);
                } else {
                    onFailed(STATUS_INVALID_RESPONSE);
                }

            } catch (Throwable e) {
                ApolloLog.w(TAG, "failed", e);
                onFailed(STATUS_EXCEPTION);

            } finally {
                // Disconnect errors are swallowed so they cannot replace the outcome already
                // reported.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable e) {

                    }
                }
            }
        }

        /**
         * The body is written here, before send() calls connect(); getting the output stream
         * already opens the connection.
         */
        private HttpURLConnection createConnection() throws Throwable {
            URL url = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A non-empty body switches the method to POST; a null or empty body means GET.
            boolean doOutput = !TextUtils.isEmpty(mBody);
            connection.setRequestMethod(doOutput ? "POST" : "GET");
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);

            // headers
            if (mHeaders != null) {
                Set<Map.Entry<String, String>> entries = mHeaders.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // body
            if (!TextUtils.isEmpty(mBody)) {
                connection.setDoOutput(true);
                doOutput = true;
                OutputStream stream = connection.getOutputStream();
                try {
                    if (stream != null) {
                        // getBytes() encodes with the platform default charset.
                        stream.write(mBody.getBytes());
                        stream.flush();
                    } else {
                        ApolloLog.w(TAG, "body stream null");
                    }

                } catch (Throwable e) {
                    // Write failures are only logged; the request still proceeds to connect and
                    // read the response code.
                    ApolloLog.w(TAG, "body failed", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable e1) {

                        }
                    }
                }
            }

            return connection;
        }

        private void handleBody(HttpURLConnection connection) throws Throwable {
            // When getInputStream returns null, the error stream is logged and the request fails
            // with STATUS_READ_FAILED; an empty body instead fails with STATUS_INVALID_DATA.
            InputStream stream = connection.getInputStream();
            if (stream == null) {
                stream = connection.getErrorStream();
                ApolloLog.d(TAG, "handleBody error:" + readData(stream));
                onFailed(STATUS_READ_FAILED);
            } else {
                String data = readData(stream);
                if (TextUtils.isEmpty(data)) {
                    onFailed(STATUS_INVALID_DATA);
                } else {
                    onSuccess(data);
                }
            }
        }

        private boolean isResponseOk(int responseCode) {
            // Accepts 200 through 303 inclusive, so 204 or 302 counts as success and its body is
            // read, while 304 and above are reported as an invalid response.
            return responseCode >= 200 && responseCode <= 303;
        }

        /**
         * Line breaks are dropped while joining lines, so "a\nb" becomes "ab". A read error
         * part-way returns the text gathered so far instead of failing.
         */
        private String readData(InputStream stream) {
            if (stream == null) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(stream));

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

            } catch (Throwable e) {
                ApolloLog.d(TAG, "readData failed", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable e) {

                    }
                }
            }
            return builder.toString();
        }

        /**
         * Subclasses override this to convert the raw text before it reaches the callback.
         */
        protected void onSuccess(Object result) {
            mCallback.onSuccess(result);
        }

        protected void onFailed(int status) {
            mCallback.onFailed(status, null);
        }
    }


    /**
     * Builds its body inside send(), so the timestamp in the signed text reflects when the delayed
     * request runs, not when it was scheduled.
     */
    public static class AuthRequest extends Request {
        private static final String HEADER_CONTENT_TYPE = "Content-Type";
        private static final String HEADER_VALUE_URL_ENCODED = "application/x-www-form-urlencoded";

        private static final String SDK_NAME_APOLLO = "Apollo";
        private static final String ENCODE_UTF_8 = "UTF-8";

        private static final String AUTH_VERSION = "1.0";
        private static final String KEY_AUTH_PARAMS = "sdkAuthParams";
        private static final String KEY_AUTH_SIGNATURE = "sdkAuthSignature";

        private static final String SDK_PLATFORM = "android";
        /**
         * The same separator joins the plain parameter string and the signature input.
         */
        private static final String PARAM_SEPARATOR = "`";

        private final PackageInfo mPkg;
        private final KeyHelper.AuthKey mAuthKey;
        private final String mUid;

        public AuthRequest(PackageInfo pkg, KeyHelper.AuthKey authKey, Config config) {
            super(AuthConfig.SERVER_URL);
            mPkg = pkg;
            mAuthKey = authKey;
            mUid = config.getUid();
        }

        /**
         * Returns null when hashing or URL encoding fails; send() then leaves the body unset.
         */
        private String generateBody() {
            // prepare data
            String appKey = mAuthKey.raw;
            String appKeyMd5 = KeyHelper.Digest.md5(appKey);
            String appPackage = mPkg.name();
            // Always sent empty, but it keeps its slot so later fields stay in position.
            String rpk = "";
            String clientVersion = SDK_NAME_APOLLO;
            String clientCodeVersion = SDK_NAME_APOLLO;
            long timestampSecond = System.currentTimeMillis() / 1000;
            String uid = mUid;

            // prepare items
            // 版本`包名`rpk地址（空）`appKey的md5`SDK名`SDK名`平台`uid`当前时间戳（秒）
            final String plainText = AUTH_VERSION
                    + PARAM_SEPARATOR + appPackage
                    + PARAM_SEPARATOR + rpk
                    + PARAM_SEPARATOR + appKeyMd5
                    + PARAM_SEPARATOR + clientVersion
                    + PARAM_SEPARATOR + clientCodeVersion
                    + PARAM_SEPARATOR + SDK_PLATFORM
                    + PARAM_SEPARATOR + uid
                    + PARAM_SEPARATOR + timestampSecond;

            // The signature input is the plain text plus one more separator and the raw app key;
            // the body itself carries only the key's MD5 inside the plain text.
            String signature = KeyHelper.Digest.md5(plainText + PARAM_SEPARATOR + appKey);
            if (TextUtils.isEmpty(signature)) {
                ApolloLog.e(TAG, "md5 failed: " + plainText);
                return null;
            }

            // encoding
            String encodedPlainText = null;
            String encodedSignature = null;
            try {
                // Encoding makes the backticks and other reserved characters safe as form values.
                encodedPlainText = URLEncoder.encode(plainText, ENCODE_UTF_8);
                encodedSignature = URLEncoder.encode(signature, ENCODE_UTF_8);
            } catch (Throwable e) {
                ApolloLog.e(TAG, "encode failed", e);
            }
            if (TextUtils.isEmpty(encodedPlainText) || TextUtils.isEmpty(encodedSignature)) {
                return null;
            }

            // build
            // SDK验证参数在Body中使用，其中参数名即sdkAuthParams和sdkAuthSignature固定不变
            String authBody = KEY_AUTH_PARAMS + "=" + encodedPlainText
                    + "&" + KEY_AUTH_SIGNATURE + "=" + encodedSignature;
            return authBody;
        }

        private String getCoreVersion() {
            String version = ApolloSDK.getVersion();
            return  version == null ? "" : version;
        }

        private String getProcessName() {
            return KeyHelper.getProcessName();
        }

        @Override
        protected void send() {
            String body = generateBody();
            // When no body could be built, no body or content type is set, so the request goes out
            // as a GET to the same URL.
            if (!TextUtils.isEmpty(body)) {
                addHeader(HEADER_CONTENT_TYPE, HEADER_VALUE_URL_ENCODED);
                setBody(body);
            }
            super.send();
        }

        @Override
        protected void onSuccess(Object result) {
            // The cast relies on handleBody passing the response text as a String.
            super.onSuccess(createAuthResult((String) result));
        }

        protected AuthResult createAuthResult(String result) {
            return new AuthResult(result);
        }
    }


    /**
     * 验证结果
     */
    public static class AuthResult {
        /**
         * Responses use backtick-separated key=value pairs at two levels: the outer text carries
         * code and encrypted data, and the decrypted data carries v, auth_valid and
         * session_expired.
         */
        private static final String SEPARATOR = "`";
        private static final String SEPARATOR_KV = "=";
        private static final String VALUE_CODE_OK = "1";

        /**
         * 原始数据
         */
        public final String rawData;
        /**
         * server返回的原始code
         */
        public String serverCode;
        /**
         * Set only when the server code differs from the OK value; it holds the decrypted data
         * field, which may be null.
         */
        public String failedMessage;
        /**
         * 是否可用
         */
        public final boolean isValid;
        /**
         * 是否可运行（Server认证成功）
         */
        public final boolean isAuthorization;
        /**
         * True when not authorized or when the current time is past expiredTime.
         */
        public final boolean isExpired;
        /**
         * 服务认证返回的过期时间
         */
        public final long expiredTime;

        /**
         * All fields are computed once here. A null or unparsable input gives isValid false,
         * isAuthorization false and expiredTime 0, and therefore isExpired true.
         */
        public AuthResult(String result) {
            rawData = result;
            Map<String, Object> map = parse(result);
            if (map == null || map.isEmpty()) {
                isValid = false;
                isAuthorization = false;
                expiredTime = 0;

            } else {
                isValid = true;

                Object value = map.get(KEY_AUTH_VALID);
                isAuthorization = value != null && (Boolean)value;

                value = map.get(KEY_SESSION_EXPIRED);
                // Already in milliseconds, since parse multiplies the server's seconds by 1000;
                // when authorization is false the expiry may be absent and stays 0.
                expiredTime = value == null ? 0 : (long)value;
            }

            // An unauthorized result is always expired, so check() requests again each time it
            // reads one from the cache.
            isExpired = !isAuthorization || System.currentTimeMillis() > expiredTime;
        }

        private static final String KEY_CODE = "code";
        private static final String KEY_DATA = "data";
        private static final String KEY_VERSION = "v";
        private static final String KEY_AUTH_VALID = "auth_valid";
        private static final String KEY_SESSION_EXPIRED = "session_expired";

        /**
         * 从获取的数据中分析
         * auth_valid表示sdk是否可用，session_expired是过期时间
         * @return auth_valid - session_expired格式的类型
         */
        private Map<String, Object> parse(String data) {
            // Steps: split the outer text, require both code and data, decrypt data, reject any
            // code other than the OK value, then split the decrypted text into typed values.
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            String encryptedData = null;
            Map<String, String> map = parseFormatData(data);
            if (map != null) {
                serverCode = map.get(KEY_CODE);
                encryptedData = map.get(KEY_DATA);
            }

            // Both fields must be present even for a failure code, otherwise no failure message is
            // recorded.
            if (TextUtils.isEmpty(serverCode) || TextUtils.isEmpty(encryptedData)) {
                ApolloLog.d(TAG, "data invalid: " + data + ", serverCode:" + serverCode + ", encryptedData:" + encryptedData);
                return null;
            }

            // success，并不是可用状态
            String decryptedData = decrypt(encryptedData);
            if (!VALUE_CODE_OK.equals(serverCode)) {
                ApolloLog.d(TAG, "server failed: " + decryptedData);
                failedMessage = decryptedData;
                return null;
            }

            // 成功，则需要继续 解析解密得到的data数据
            Map<String, String> formattedMap = parseFormatData(decryptedData);
            if (formattedMap == null || formattedMap.isEmpty()) {
                ApolloLog.d(TAG, "decryptedData invalid:" + decryptedData);
                return null;
            }

            Map<String, Object> resultMap = new HashMap<>();
            // Copied as text and may be null.
            resultMap.put(KEY_VERSION, formattedMap.get(KEY_VERSION));
            try {
                // Boolean.valueOf does not throw and maps null or anything other than "true"
                // (ignoring case) to false, so this key is always present afterwards.
                resultMap.put(KEY_AUTH_VALID, Boolean.valueOf(formattedMap.get(KEY_AUTH_VALID)));
            } catch (Throwable e) { }

            try {
                // Converts seconds to milliseconds, so 1000 becomes 1,000,000. A missing or
                // non-numeric value throws NumberFormatException, which is swallowed and leaves
                // the key absent.
                resultMap.put(KEY_SESSION_EXPIRED, Long.valueOf(formattedMap.get(KEY_SESSION_EXPIRED)) * 1000);
            } catch (Throwable e) { }


            // Accepted when authorization is false, or when it is true and an expiry was parsed;
            // an authorized result without an expiry is rejected.
            if (resultMap.get(KEY_AUTH_VALID) != null
                   && (!(boolean) resultMap.get(KEY_AUTH_VALID) || resultMap.containsKey(KEY_SESSION_EXPIRED))) {
                return resultMap;
            }

            ApolloLog.d(TAG, "decode invalid:" + decryptedData);
            return null;
        }

        /**
         * Splits on backticks, then each item at its first "=". Items with no key (no "=" or a
         * leading "=") or an empty value are skipped, and null is returned when nothing is kept.
         * For example "code=1`data=x=y" gives code→1 and data→x=y.
         */
        private Map<String, String> parseFormatData(String data) {
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            Map<String, String> map = null;
            try {
                String[] array = data.split(SEPARATOR);
                for (String item : array) {
                    int index = item.indexOf(SEPARATOR_KV);
                    String key = index > 0 ? item.substring(0, index) : null;
                    String value = index < item.length() ? item.substring(index + 1) : null;

                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        // ignore
                    } else {
                        if (map == null) {
                            map = new HashMap<>();
                        }
                        map.put(key, value);
                    }
                }

            } catch (Throwable e) {
                ApolloLog.d(TAG, "parse failed, data: " + data, e);
            }
            return map;
        }

        protected String decrypt(String data) {
            // A null or empty decrypted array returns null, which makes the later parse fail;
            // otherwise the bytes are read with the platform default charset.
            byte[] decodeData = KeyHelper.KeyCodec.decrypt(data);
            if (decodeData == null || decodeData.length == 0) {
                return null;
            }
            return new String(decodeData);
        }

        @Override
        public String toString() {
            return rawData;
        }
    }

    /**
     * 验证结果回调
     */
    public interface IRequestCallback {
        /**
         * Request subclasses here always pass a status code and a null throwable.
         */
        void onFailed(int code, Throwable e);
        void onSuccess(Object o);
    }

    /**
     * Threads get the given name and otherwise inherit the creating thread's settings, such as
     * daemon status.
     */
    private static ScheduledExecutorService newSingleThreadScheduledExecutor(final String name) {
        return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name);
            }
        });
    }

    /**
     * 授权验证请求器，主要负责在服务不可用和可用两种状态的重试逻辑
     */
    public static class AuthHandler implements IRequestCallback {
        /**
         * Persisted keys: the last raw server response, the date of the stored daily count, the
         * daily failure count and the total failure count.
         */
        private static final String KEY_AUTH_RESULT = "sa_r";
        private static final String KEY_AUTH_RETRY_DATE_KEY = "sa_d";
        private static final String KEY_AUTH_RETRY_COUNT_KEY = "sa_dc";
        private static final String KEY_AUTH_ALL_COUNT_KEY = "sa_tc";

        /**
         * Prevents overlapping requests: requestAuth sets it and either callback clears it. It
         * also serves as the lock that serializes onAuthFailed.
         */
        private final AtomicBoolean mRequesting = new AtomicBoolean(false);
        /**
         * Starts at 1 and grows on each non-transport failure; it scales the next request's delay
         * and caps retries within one session at maxSessionRetryCount.
         */
        private final AtomicInteger mRequestCnt = new AtomicInteger(1);
        /**
         * Counts transport retries; nothing here resets it, so one handler makes at most four such
         * retries.
         */
        protected final AtomicInteger mRetryCnt = new AtomicInteger(0);
        /**
         * Computed once per handler and then reused, so a handler that lives past a day boundary
         * keeps the earlier date.
         */
        private volatile String mToday;
        private AuthChecker.AuthListener mAuthListener;

        private final Config mConfig;
        private final PackageInfo mPkg;
        private final KeyHelper.AuthKey mAuthKey;

        public AuthHandler(PackageInfo pkg, KeyHelper.AuthKey authKey, Config config) {
            mPkg = pkg;
            mAuthKey = authKey;
            mConfig = config;
        }

        /**
         * Returns the cached authorization when the cached response parses, starting a background
         * request if it is expired. When the cache is missing or invalid, or an exception occurs,
         * it starts a request and returns true.
         */
        public boolean check() {
            try {
                AuthResult authResult = getCachedResult();
                if (authResult.isValid) {
                    // 缓存结果有效，过期时重新请求验证
                    if (authResult.isExpired) {
                        requestAuth();
                    }

                    ApolloLog.d(TAG, "check: matched " + authResult);
                    return authResult.isAuthorization;
                }

                // 缓存中不存在或者不可用，则说明按最新方式重新走一遍认证的流程
                ApolloLog.d(TAG, "check: invalid cached " + authResult);
                requestAuth();

            } catch (Throwable e) {
                ApolloLog.w(TAG, "failed", e);
                ApolloLog.d(TAG, "check: failed");
                // 异常，也需要重试
                requestAuth();
            }

            return true;
        }

        /**
         * @return 缓存中之前获取转换后的结果
         */
        protected AuthResult getCachedResult() {
            // A missing stored value yields an invalid AuthResult rather than null.
            return new AuthResult(SpDataHelper.get(KEY_AUTH_RESULT));
        }

        private void onAuthFailed(int failedCode) {
            synchronized (mRequesting) {
                // Invalid responses and exceptions take a short retry path. Read failures and
                // invalid data take the counted path, which is persisted across launches.
                if (failedCode == Request.STATUS_INVALID_RESPONSE || failedCode == Request.STATUS_EXCEPTION) {
                    // 用于异常处理的重试，有次数限制（超过后在下次check时触发）
                    if (mRetryCnt.getAndIncrement() <= 3) {
                        requestAuth();
                    }

                } else {
                    // 这种失败的重试，主要是server不可用时尝试次数会增加
                    int requestCnt = mRequestCnt.incrementAndGet();

                    // 1. 检查app总的重试次数
                    int totalFailedCount = getCurrentTotalRetryCount() + 1;
                    if (totalFailedCount > maxRetryCount()) {
                        ApolloLog.d(TAG, "onAuthFailed: reach total " + totalFailedCount);
                        // 达到最大值，告诉宿主
                        updateAuthResult(false);
                    }

                    // 2. 每日最大重试启动验证逻辑
                    int everyDayCount = getCurrentDateRetryCount() + 1;
                    // With 8 failures already recorded today, everyDayCount is 9, which is not
                    // below 9, so no retry. Likewise requestCnt 4 exceeds the session limit of 3.
                    if (everyDayCount < maxDayRetryCount() && requestCnt <= maxSessionRetryCount()) {
                        requestAuth();
                    } else {
                        ApolloLog.d(TAG, "onAuthFailed: reach date " + everyDayCount + ", " + requestCnt);
                    }

                    // 记录重新启动后，开始的Count
                    updateRetryInfo(getDateToday(), everyDayCount, totalFailedCount);
                }
            }
        }

        @Override
        public void onFailed(int failedCode, Throwable e) {
            ApolloLog.e(TAG, "failed: " + failedCode, e);
            // Cleared before the retry logic so requestAuth inside onAuthFailed can start a new
            // request.
            mRequesting.set(false);
            onAuthFailed(failedCode);
        }

        @Override
        public void onSuccess(Object o) {
            ApolloLog.d(TAG, "success: " + o);
            mRequesting.set(false);

            AuthResult authResult = (AuthResult) o;
            // An unusable result reports false to the listener but counts as neither a failure nor
            // a reason to retry.
            if (authResult != null && authResult.isValid) {
                // An unauthorized but valid result is also saved; the next check() then returns
                // false and, because it is expired, requests again.
                updateAuthResult(authResult.isAuthorization);

                // 保存，在下次重新启动时，可以读取
                saveServerResult(authResult.rawData);

                // 清空记录的server失败次数，这是重新验证，之前的失败不计算了
                updateRetryInfo(getDateToday(), 0, 0);

            } else {
                // 结果无效，告诉宿主验证失败
                updateAuthResult(false);
            }
        }

        /**
         * Lifetime failure limit across launches: 180.
         */
        protected int maxRetryCount() {
            return 3 * 60;
        }

        protected int maxDayRetryCount() {
            return 9;// 一天最多不超过9次
        }

        protected int maxSessionRetryCount() {
            return 3;
        }

        /**
         * Without a listener the result is only logged. When reached from a callback, this runs on
         * the request's worker thread.
         */
        protected void updateAuthResult(boolean isSuccess) {
            ApolloLog.d(TAG, "onAuthResult: " + isSuccess);
            AuthChecker.AuthListener listener = mAuthListener;
            if (listener != null) {
                listener.onAuthResult(isSuccess);
            }
        }

        protected void saveServerResult(String save) {
            SpDataHelper.set(KEY_AUTH_RESULT, save);
        }

        protected int getCurrentTotalRetryCount() {
            return SpDataHelper.getInt(KEY_AUTH_ALL_COUNT_KEY);
        }

        /**
         * The stored daily count applies only when its stored date equals today; on a new day it
         * reads as 0 without clearing the stored value.
         */
        protected int getCurrentDateRetryCount() {
            String todayDate = getDateToday();
            String oldDate = SpDataHelper.get(KEY_AUTH_RETRY_DATE_KEY);
            if (TextUtils.isEmpty(todayDate) || !todayDate.equals(oldDate)) {
                return 0;
            }

            return SpDataHelper.getInt(KEY_AUTH_RETRY_COUNT_KEY);
        }

        protected String getDateToday() {
            if (TextUtils.isEmpty(mToday)) {
                mToday = new DateHelper().toDay();
            }
            return mToday;
        }

        protected void updateRetryInfo(String date, int everyDayCount, int allCount) {
            ApolloLog.d(TAG, "updateRetryInfo " + date + ":" + everyDayCount + ", total:" + allCount);
            SpDataHelper.set(new String[]{KEY_AUTH_RETRY_DATE_KEY, KEY_AUTH_RETRY_COUNT_KEY, KEY_AUTH_ALL_COUNT_KEY},
                    new String[]{date, String.valueOf(everyDayCount), String.valueOf(allCount)});
        }

        /**
         * Delay is mRequestCnt × 60,000 ms: one minute at first, two minutes after the first
         * counted failure, and so on.
         */
        protected void sendAuthRequest() {
            new AuthRequest(mPkg, mAuthKey, mConfig)
                    .setDelayedMillis(mRequestCnt.get() * AuthConfig.REQUEST_INTERVAL)
                    .setCallback(this)
                    .start();
        }

        /**
         * Two gates: the persisted daily count must be below maxDayRetryCount, and no other
         * request may be in progress.
         */
        private void requestAuth() {
            // 禁止在重试的方式下，超过最大验证次数
            int todayRetryCount = getCurrentDateRetryCount();
            if (todayRetryCount >= maxDayRetryCount()) {
                ApolloLog.d(TAG, "requestAuth: reach date " + todayRetryCount);
                return;
            }

            // 确保同时只有一个请求过程
            if (mRequesting.getAndSet(true)) {
                return;
            }

            ApolloLog.d(TAG, "requestAuth: " + mAuthKey);
            sendAuthRequest();
        }

        /**
         * Replaces any earlier listener; the current one is read each time a result is reported.
         */
        public void setAuthListener(AuthChecker.AuthListener listener) {
            mAuthListener = listener;
        }
    }
}
