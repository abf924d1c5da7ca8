/*
 * Retries a failing request after moving the client's SmartDns on to its next DNS source. On an
 * UnknownHostException, SocketTimeoutException or ConnectException, it reports a DynamicDnsEvent
 * for tagged requests and asks SmartDns to switch for the request host. If the switch succeeds, it
 * clears the HTTP proxy's cached address, evicts pooled connections and recurses. Any other
 * exception, or a refused switch, is rethrown.
 */
package interceptors;

import app.util.LongValueHolder;

import tracking.DynamicDnsEvent;

import android.text.TextUtils;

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
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DnsSwitchInterceptor extends LoggerInterceptor {

    /**
     * Shared by all calls through this interceptor, so the logged numbers count attempts across
     * calls, not within one request.
     */
    private AtomicInteger switchCount = new AtomicInteger(0);

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithDnsSwitch("intercept", chain, chain.request());
    }

    private Response proceedWithDnsSwitch(String from, Chain chain, Request request) throws IOException {
        // Each attempt, first or retry, takes a new number; the finally block logs the same number
        // when that attempt ends, pairing the start and end lines.
        int count = switchCount.getAndIncrement();
        logger.w("okhttp_.dns_switch", from + " proceed " + count);
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (logger.isDebug()) {
                logger.d("okhttp_.dns_switch", "dns switch start " + count);
            }
            if (isDnsFailure(e)) {
                // The client is looked up per call and its DNS is cast to SmartDns, so it must be
                // configured with one.
                OkHttpClient client = NetworkCompat.client().getClient(chain.call());
                SmartDns dns = (SmartDns) client.dns();
                LongValueHolder value = request.tag(LongValueHolder.class);
                // Only requests tagged by TaggedCallFactory get an event; the switch and retry
                // below happen either way.
                if (value != null) {
                    DnsProxy currentDns = dns.getCurrentDns();
                    String type = currentDns == null ? "null" : currentDns.getTypeName();
                    new DynamicDnsEvent()
                            .withRequestId(value.getValue())
                            .withType(type)
                            .withUrl(request.url().toString())
                            .withMessage(e.toString())
                            .report();
                }

                String host = chain.request().url().host();
                logger.w("okhttp_.dns_switch", "请求 " + host + " 失败 -> " + e.getMessage());
                if (logger.isDebug()) {
                    e.printStackTrace();
                }

                // When switchToNextDns returns false, nothing else is tried and the original
                // exception is rethrown below.
                boolean switchOk = dns.switchToNextDns(host);
                logger.w("okhttp_.dns_switch", "尝试切换 DNS -> " + switchOk);
                if (switchOk) {
                    // The proxy address and the pooled connections were set up under the old DNS,
                    // so both are dropped before the retry instead of being reused.
                    clearProxyDnsCache(client, request, dns);

                    try {
                        if (logger.isDebug()) {
                            logger.i("okhttp_.dns_switch", "evictAll");
                        }
                        client.connectionPool().evictAll();
                        if (logger.isDebug()) {
                            logger.i("okhttp_.dns_switch", "evictAll end");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Recurses with the same chain and request; each failure followed by a
                    // successful switch adds one more attempt.
                    return proceedWithDnsSwitch("retry", chain, request);
                }

            }
            throw e;
        } finally {
            if (logger.isDebug()) {
                logger.d("okhttp_.dns_switch", "dns switch end " + count);
            }
        }
    }

    // Drops the cached address of the HTTP proxy so it is resolved again with the new DNS.
    private void clearProxyDnsCache(OkHttpClient client, Request request, SmartDns dns) {
        try {
            // Only the first HTTP-type proxy the selector returns for this URL has its host
            // cleared; SOCKS and direct entries are skipped.
            List<Proxy> proxies = client.proxySelector().select(request.url().uri());
            if (proxies != null && !proxies.isEmpty()) {
                Proxy chosen = null;
                for (Proxy proxy : proxies) {
                    if (proxy.type() == Proxy.Type.HTTP) {
                        chosen = proxy;
                        break;
                    }
                }
                if (chosen != null) {
                    SocketAddress address = chosen.address();
                    if (address instanceof InetSocketAddress) {
                        InetSocketAddress isa = (InetSocketAddress) address;
                        String host = isa.getHostName();
                        if (!TextUtils.isEmpty(host)) {
                            dns.clearCache(host);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while clearing is printed and ignored, so the retry still goes ahead.
            e.printStackTrace();
        }
    }

    /**
     * NetworkWatchInterceptor also uses this check, to skip reporting these three exception types.
     */
    public static boolean isDnsFailure(IOException e) {
        return e instanceof UnknownHostException
                || e instanceof SocketTimeoutException
                || e instanceof ConnectException;
    }

}
