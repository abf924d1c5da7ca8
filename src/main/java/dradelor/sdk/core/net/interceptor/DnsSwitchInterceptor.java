/*
 * Retries a failed call through the next resolver of the client's SmartDns whenever the failure
 * looks like a resolution or connection problem. intercept starts proceedWithDnsSwitch, which
 * calls itself once per successful DNS switch. The attempts end when a call succeeds, when the
 * error is of another kind, or when SmartDns declines to switch. Before each retry it reports the
 * failure, clears the cached address of the proxy host and empties the connection pool. intercept
 * then logs how many retries the call used.
 */
package dradelor.sdk.core.net.interceptor;

import tracking.DynamicDnsEvent;

import android.text.TextUtils;

import app.tag.RequestTag;

import io.github.obdania.network.okhttp.LoggerInterceptor;
import io.github.obdania.network.okhttp.compat.NetworkCompat;
import io.github.obdania.network.okhttp.dns.DnsProxy;
import io.github.obdania.network.okhttp.dns.SmartDns;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DnsSwitchInterceptor extends LoggerInterceptor {

    /**
     * Log lines are tagged with the Call's identity hash in hex, so every attempt of one call
     * shares an id; the request argument is not used.
     */
    private static String callId(Chain chain, Request request) {
        return Integer.toHexString(System.identityHashCode(chain.call()));
    }

    /**
     * attemptCount is 0 for the first try and grows by one per recursion. attemptHolder lets
     * intercept read the last count even when an exception escapes.
     */
    private Response proceedWithDnsSwitch(Chain chain, Request request, String callIdStr, int attemptCount, int[] attemptHolder) throws IOException {
        String host = chain.request().url().host();
        // 记录重试次数
        attemptHolder[0] = attemptCount;
        // 打印尝试次数
        String callIdInfo = "[" + callIdStr + "#" + attemptCount + "]";
        String tag = "okhttp_.dns_switch";
        mLogger.i(tag, host + " " + callIdInfo + (attemptCount == 0 ? " intercept" : " retry") + " proceed");
        // 拿到客户端
        OkHttpClient client = NetworkCompat.client().getClient(chain.call());
        // 拿到 dns 代理和当前 dns index
        SmartDns smartDns = (SmartDns) client.dns();
        // The index is captured before proceeding, so switchToNextDns is told which resolver this
        // attempt started with rather than whatever is current after the failure.
        int nowDnsIndex = smartDns.getCurrentDnsIndex();

        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (mLogger.isDebug()) {
                mLogger.d(tag, host + " " + callIdInfo + " dns switch start");
            }
            // Only UnknownHostException, SocketTimeoutException and ConnectException lead to a
            // switch; any other IOException is rethrown straight away.
            if (isDnsFailure(e)) {
                // The DynamicDnsEvent is uploaded only for requests tagged with a RequestTag, and
                // it carries that tag's request id.
                RequestTag requestTag = request.tag(RequestTag.class);
                if (requestTag != null) {
                    DnsProxy nowDns = smartDns.getCurrentDns();
                    String dnsTypeName = (nowDns == null) ? "null" : nowDns.getTypeName();
                    new DynamicDnsEvent()
                            .withRequestId(requestTag.getRequestId())
                            .withType(dnsTypeName)
                            .withUrl(request.url().toString())
                            .withMessage(e.toString())
                            .uploadDefault();
                }
                mLogger.i(tag, host + " " + callIdInfo + " 请求 " + host + " 失败 -> " + e.getMessage());
                if (mLogger.isDebug()) {
                    e.printStackTrace();
                }
                // A false result means SmartDns did not move on, which ends the retries and
                // rethrows the error.
                boolean switchDns = smartDns.switchToNextDns(host, nowDnsIndex);
                mLogger.i(tag, host + " " + callIdInfo + " 尝试切换 DNS -> " + switchDns);
                if (switchDns) {
                    // 清除 代理的 缓存
                    evictProxyDnsCache(client, request, smartDns);

                    try {
                        if (mLogger.isDebug()) {
                            mLogger.i(tag, host + " evictAll");
                        }
                        client.connectionPool().evictAll();
                        if (mLogger.isDebug()) {
                            mLogger.i(tag, host + " evictAll end");
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    // For example, if attempt 0 fails with UnknownHostException, the switch
                    // succeeds and attempt 1 succeeds, intercept logs one retry.
                    return proceedWithDnsSwitch(chain, request, callIdStr, attemptCount + 1, attemptHolder);
                }
            }
            throw e;
        } finally {
            // This runs for every attempt, so nested retries each log an end line as the recursion
            // unwinds.
            if (mLogger.isDebug()) {
                mLogger.d(tag, host + " " + callIdInfo + " dns switch end");
            }
        }
    }

    /**
     * Takes the first HTTP-type proxy that the client's ProxySelector offers for the URL and drops
     * that proxy's host name from the SmartDns cache. If there is no HTTP proxy, nothing is
     * cleared, and any exception is printed and swallowed.
     */
    private void evictProxyDnsCache(OkHttpClient client, Request request, SmartDns smartDns) {
        try {
            List<Proxy> proxyList = client.proxySelector().select(request.url().uri());
            Proxy proxy = null;
            if (proxyList != null && !proxyList.isEmpty()) {
                for (Proxy selectProxy : proxyList) {
                    if (selectProxy.type() == Proxy.Type.HTTP) {
                        proxy = selectProxy;
                        break;
                    }
                }
            }

            if (proxy != null) {
                SocketAddress address = proxy.address();
                if (address instanceof InetSocketAddress) {
                    String hostName = ((InetSocketAddress) address).getHostName();
                    if (!TextUtils.isEmpty(hostName)) {
                        smartDns.clearCache(hostName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NetworkWatchInterceptor also uses this check and skips reporting these three exception
     * types.
     */
    public static boolean isDnsFailure(IOException e) {
        return e instanceof UnknownHostException
                || e instanceof SocketTimeoutException
                || e instanceof ConnectException;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String callIdString = callId(chain, request);

        // 使用数组来跟踪尝试次数
        int[] attemptCount = {0};

        Response response;
        try {
            response = proceedWithDnsSwitch(chain, request, callIdString, 0, attemptCount);
        } catch (Throwable th) {
            String host = chain.request().url().host();
            String tag = "okhttp_.dns_switch";
            mLogger.i(tag, host + " [" + callIdString + "] 请求结束 失败, 重试 "
                    + attemptCount[0] + " 次");

            throw th;
        }

        String host = chain.request().url().host();
        String tag = "okhttp_.dns_switch";
        // 请求结束
        mLogger.i(tag, host + " [" + callIdString + "] 请求结束 成功, 重试 "
                + attemptCount[0] + " 次");

        return response;
    }
}
