/*
 * Builds an OkHttpClient from a caller-supplied or new OkHttp builder, then copies that client and
 * adds shared behaviour to the copy. The configured logger is bound into logging-aware
 * interceptors and the event-listener factory. An HTTP logging interceptor is added, DNS is
 * wrapped in SmartDns, and connection specs and optional custom TLS settings are applied. Proxy,
 * TLS and logger options are only stored on the Builder until build() is called.
 */
package io.github.obdania.network;

import android.text.TextUtils;

import io.github.obdania.network.log.AndroidLogger;
import io.github.obdania.network.log.Logger;
import io.github.obdania.network.okhttp.HostnameNotVerifier;
import io.github.obdania.network.okhttp.LoggerEventListenerFactory;
import io.github.obdania.network.okhttp.LoggerInterceptor;
import io.github.obdania.network.okhttp.SSLSocketFactoryProxy;
import io.github.obdania.network.okhttp.compat.NetworkCompat;
import io.github.obdania.network.okhttp.dns.SmartDns;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Okhttp 工厂方法类
 */

public final class OkHttpFactory {
    private OkHttpFactory() {

    }

    public static OkHttpClient create() {
        return new Builder().build();
    }

    public static OkHttpFactory.Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Stays null until okBuilder, httpProxy or socksProxy sets it. In that case build() falls
         * back to a fresh OkHttp builder.
         */
        private OkHttpClient.Builder clientBuilder;
        private Logger logger;
        private boolean trustAllCerts;
        private TlsVersion[] tlsVersions;

        private Builder() {

        }

        /**
         * Expects logger to be non-null, which build() guarantees. It works on a newBuilder copy,
         * but the interceptor and listener-factory instances are shared, so setLogger changes them
         * for every client that holds them.
         */
        private OkHttpClient decorateClient(OkHttpClient client) {
            OkHttpClient.Builder builder = client.newBuilder();
            for (Interceptor socketFactory : client.interceptors()) {
                bindLogger(socketFactory, logger);
            }
            for (Interceptor interceptor : client.networkInterceptors()) {
                bindLogger(interceptor, logger);
            }
            HttpLoggingInterceptor loggingInterceptor;
            // With a prefix, log lines go through logInfo to the configured logger at info level;
            // otherwise the interceptor's own default output is used. Debug loggers get full
            // bodies, and others get NONE, which logs nothing.
            if (!TextUtils.isEmpty(logger.getPrefix())) {
                loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor(this::logInfo);
            } else {
                loggingInterceptor = new HttpLoggingInterceptor();
            }
            loggingInterceptor.setLevel(logger.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            // Appended after any application interceptors already on the client, so it sees
            // requests as those interceptors changed them.
            builder.addInterceptor(loggingInterceptor);

            // The existing resolver, which is the system default unless one was set, is wrapped
            // rather than replaced. The type check keeps an already wrapped resolver from being
            // wrapped again.
            if (!(client.dns() instanceof SmartDns)) {
                Dns dns = client.dns();
                builder.dns(SmartDns.newBuilder().addDns(dns).build());
            }
            applyTls(builder);
            EventListener.Factory factory = client.eventListenerFactory();
            //设置日志
            if (factory instanceof LoggerEventListenerFactory) {
                ((LoggerEventListenerFactory) factory).setLogger(logger);
            }
            OkHttpClient okHttpClient = builder.build();
            logger.d("okhttp_.Client", String.valueOf(okHttpClient.dns()));
            return okHttpClient;
        }

        private void logInfo(String msg) {
            logger.i("okhttp", msg);
        }

        private void bindLogger(Interceptor interceptor, Logger logger) {
            if (interceptor instanceof LoggerInterceptor) {
                ((LoggerInterceptor) interceptor).setLogger(logger);
            }
        }

        private void applyTls(OkHttpClient.Builder builder) {
            List<ConnectionSpec> connectionSpecs;
            // Example: tlsVersions(TLS_1_2) gives plain HTTP plus a modern-TLS spec limited to TLS
            // 1.2. No versions, or an empty array, falls back to NetworkCompat's defaults. Either
            // way, any connection specs on the supplied builder are replaced.
            if (tlsVersions != null && tlsVersions.length > 0) {
                ConnectionSpec specs = new ConnectionSpec
                        .Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(tlsVersions).build();
                connectionSpecs = Arrays.asList(ConnectionSpec.CLEARTEXT, specs);
            } else {
                connectionSpecs = NetworkCompat.client().defaultConnectionSpecs();
            }
            builder.connectionSpecs(connectionSpecs);
            SSLSocketFactory ssl = null;
            X509TrustManager tm = null;
            if (trustAllCerts) {
                try {
                    SSLContext sslcontext = SSLContext.getInstance("TLS");
                    TrustManager[] trustAllCerts = SSLSocketFactoryProxy.getTrustManager();
                    sslcontext.init(null, trustAllCerts, new SecureRandom());
                    ssl = sslcontext.getSocketFactory();
                    // The first entry of the array from SSLSocketFactoryProxy is cast and paired
                    // with the socket factory built from the same array.
                    tm = (X509TrustManager) trustAllCerts[0];
                } catch (final Throwable e) {
                    logger.e("okhttp_.Client", e.getMessage());
                    if (logger.isDebug()) e.printStackTrace();
                }
            }

            if (ssl != null && tm != null) {
                builder.sslSocketFactory(ssl, tm);
                builder.hostnameVerifier(new HostnameNotVerifier());
            }
        }

        public OkHttpClient build() {
            if (logger == null) {
                logger = AndroidLogger.defaultLogger;
            }
            OkHttpClient.Builder clientBuilder = this.clientBuilder == null ?
                    new OkHttpClient.Builder() : this.clientBuilder;
            // The logging interceptor is added only to the copy made in decorateClient, so
            // building twice from the same Builder does not stack them.
            OkHttpClient client = clientBuilder.build();
            return decorateClient(client);
        }

        /**
         * 设置http代理
         */
        public Builder httpProxy(String host, int port) {
            // An empty host or a non-positive port leaves the builder untouched. A client has a
            // single proxy, so a later httpProxy or socksProxy call replaces this one.
            if (!TextUtils.isEmpty(host) && port > 0) {
                if (this.clientBuilder == null) {
                    this.clientBuilder = new OkHttpClient.Builder();
                }
                this.clientBuilder.proxy(new Proxy(
                        Proxy.Type.HTTP,
                        new InetSocketAddress(host, port)));
            }
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Replaces any builder that httpProxy or socksProxy created earlier, discarding its proxy,
         * so call this before the proxy methods.
         */
        public Builder okBuilder(OkHttpClient.Builder builder) {
            this.clientBuilder = builder;
            return this;
        }

        /**
         * 设置socks代理
         *
         * @param host host地址
         * @param port 端口号
         */
        public Builder socksProxy(String host, int port) {
            if (!TextUtils.isEmpty(host) && port > 0) {
                if (this.clientBuilder == null) {
                    this.clientBuilder = new OkHttpClient.Builder();
                }
                this.clientBuilder.proxy(new Proxy(
                        Proxy.Type.SOCKS,
                        new InetSocketAddress(host, port)));
            }
            return this;
        }

        public Builder tlsVersions(TlsVersion... versions) {
            tlsVersions = versions;
            return this;
        }

        public Builder trustAllCertsAndHosts(boolean trustAllCerts) {
            this.trustAllCerts = trustAllCerts;
            return this;
        }
    }
}
