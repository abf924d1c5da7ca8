/*
 * Logs OkHttp call events for the calls it is attached to. Every event except connectFailed writes
 * one debug line under the "okhttp_.NetEvent" tag, and only when the logger is in debug mode.
 * connectFailed always logs a warning. When the request carries the LongValueHolder id tag, it
 * also reports a DynamicDnsEvent with the DNS type in use, the failed IP and the URL.
 * TrackingEventListenerFactory creates a new instance for each call it tracks.
 */
package events;

import app.util.LongValueHolder;

import tracking.DynamicDnsEvent;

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

public class LoggingEventListener extends EventListener {
    /**
     * Supplied by the factory and read by every event method, so it must not be null.
     */
    private Logger logger;

    public LoggingEventListener(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void callEnd(Call call) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "callEnd");
        }
    }

    @Override
    public void callStart(Call call) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "callStart");
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress,
            Proxy proxy, Protocol protocol) {
        if (logger.isDebug()) {
            // The proxy is included so direct and proxied connections can be told apart in the
            // log.
            logger.d("okhttp_.NetEvent", "connectEnd " + inetSocketAddress + ", proxy:" + proxy);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
            Proxy proxy, Protocol protocol, IOException e) {
        // Warns before the tag check, so failures of untagged requests are still logged.
        logger.w("okhttp_.NetEvent", "connectFailed -> " + e.getMessage());
        LongValueHolder holder = call.request().tag(LongValueHolder.class);
        // Requests not built through TaggedCallFactory have no id tag and produce no event.
        if (holder == null) { return; }
        long requestId = holder.getValue();
        // Looks up the client that runs this call and casts its DNS to SmartDns, so that client
        // must use a SmartDns or this throws ClassCastException. A null current DNS is reported as
        // the text "null".
        DnsProxy currentDns = ((SmartDns) NetworkCompat.client().getClient(call).dns()).getCurrentDns();
        String type = currentDns == null ? "null" : currentDns.getTypeName();
        // Reports the numeric address the connection attempt used, which can differ from the host
        // in the URL.
        String ip = inetSocketAddress.getAddress().getHostAddress();
        String url = call.request().url().toString();
        // The message is the exception's toString, so the exception class appears next to its
        // message.
        new DynamicDnsEvent()
                .withRequestId(requestId)
                .withType(type)
                .withIp(ip)
                .withUrl(url)
                .withMessage(e.toString())
                .report();
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "connectStart");
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "connectionAcquired");
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "connectionReleased");
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // The resolved list is logged whole, so every address the resolver returned is visible.
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "dnsEnd " + domainName + " " + inetAddressList);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "dnsStart " + domainName);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "requestBodyEnd byteCount:" + byteCount);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "requestBodyStart");
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "requestHeadersEnd");
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "requestHeadersStart");
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "responseBodyEnd byteCount:" + byteCount);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "responseBodyStart");
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "responseHeadersEnd");
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "responseHeadersStart");
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (logger.isDebug()) {
            // A null handshake leaves the suffix empty, so only the event name is logged.
            String tls = handshake == null ? "" : "tls: " + handshake.tlsVersion() + ",cip: " + handshake.cipherSuite();
            logger.d("okhttp_.NetEvent", "secureConnectEnd " + tls);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        if (logger.isDebug()) {
            logger.d("okhttp_.NetEvent", "secureConnectStart");
        }
    }
}
