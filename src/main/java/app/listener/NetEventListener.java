/*
 * OkHttp event listener that logs each call phase at debug level and reports connection failures.
 * connectFailed is the only method that logs without a debug check and does more than log: for
 * requests carrying a RequestTag it uploads a DynamicDnsEvent with the request id, the DNS source
 * SmartDns is currently using, the failed IP, the URL and the exception text. The isDebug checks
 * skip building log strings when debug output is off.
 */
package app.listener;

import tracking.DynamicDnsEvent;

import app.tag.RequestTag;

import io.github.obdania.network.log.Logger;
import io.github.obdania.network.okhttp.compat.NetworkCompat;
import io.github.obdania.network.okhttp.dns.DnsProxy;
import io.github.obdania.network.okhttp.dns.SmartDns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetEventListener extends EventListener {
    private Logger logger;

    public NetEventListener(Logger logger) {
        this.logger = logger;
    }

    private static final String TAG = "okhttp_.NetEvent";

    @Override
    public void callEnd(Call call) {
        if (logger.isDebug()) {
            logger.d(TAG, "callEnd");
        }
    }

    @Override
    public void callStart(Call call) {
        if (logger.isDebug()) {
            logger.d(TAG, "callStart");
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (logger.isDebug()) {
            logger.d(TAG, "connectEnd " + inetSocketAddress + ", proxy:" + proxy);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // Not gated by isDebug, unlike every other event here.
        logger.w(TAG, "connectFailed -> " + ioe.getMessage());

        RequestTag requestTag = call.request().tag(RequestTag.class);
        // Untagged requests are only logged, not reported.
        if (requestTag == null) {
            return;
        }
        long requestId = requestTag.getRequestId();
        // The cast requires the call's client to resolve through SmartDns; any other Dns throws
        // ClassCastException here. A null current DNS is reported as the text null.
        DnsProxy dnsProxy = ((SmartDns) NetworkCompat.client().getClient(call).dns()).getCurrentDns();
        String dnsTypeName = dnsProxy == null ? "null" : dnsProxy.getTypeName();
        // The address OkHttp was connecting to when it failed, as a numeric string.
        String ip = inetSocketAddress.getAddress().getHostAddress();
        String url = call.request().url().toString();

        // ioe.toString() keeps the exception class name along with its message, unlike the warn
        // line above.
        new DynamicDnsEvent().withRequestId(requestId).withType(dnsTypeName).withIp(ip).withUrl(url).withMessage(ioe.toString()).uploadDefault();
    }


    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (logger.isDebug()) {
            logger.d(TAG, "connectStart");
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (logger.isDebug()) {
            logger.d(TAG, "connectionAcquired");
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (logger.isDebug()) {
            logger.d(TAG, "connectionReleased");
        }
    }

    @Override
    public void dnsEnd(Call call, String s, List<InetAddress> list) {
        if (logger.isDebug()) {
            // s is the host name looked up and list the addresses it resolved to.
            logger.d(TAG, "dnsEnd " + s + " " + list);
        }
    }

    @Override
    public void dnsStart(Call call, String s) {
        if (logger.isDebug()) {
            logger.d(TAG, "dnsStart " + s);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        // byteCount is the request body size in bytes that OkHttp reports.
        if (logger.isDebug()) {
            logger.d(TAG, "requestBodyEnd byteCount:" + byteCount);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        if (logger.isDebug()) {
            logger.d(TAG, "requestBodyStart");
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (logger.isDebug()) {
            logger.d(TAG, "requestHeadersEnd");
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (logger.isDebug()) {
            logger.d(TAG, "requestHeadersStart");
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // byteCount is the number of response body bytes read.
        if (logger.isDebug()) {
            logger.d(TAG, "responseBodyEnd byteCount:" + byteCount);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        if (logger.isDebug()) {
            logger.d(TAG, "responseBodyStart");
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (logger.isDebug()) {
            logger.d(TAG, "responseHeadersEnd");
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (logger.isDebug()) {
            logger.d(TAG, "responseHeadersStart");
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (logger.isDebug()) {
            // handshake may be null, and then only the event name is logged; otherwise the TLS
            // version and cipher suite are added.
            logger.d(TAG, "secureConnectEnd " + (handshake == null ? "" : ("tls: " + handshake.tlsVersion() + ",cip: " + handshake.cipherSuite())));
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        if (logger.isDebug()) {
            logger.d(TAG, "secureConnectStart");
        }
    }
}
