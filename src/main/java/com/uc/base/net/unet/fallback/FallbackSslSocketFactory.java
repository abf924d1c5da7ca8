/*
 * An SSLSocketFactory that delegates to a platform SSLContext, "TLS" or else "SSL", initialized
 * with the default key and trust managers. Every createSocket overload delegates to that context's
 * factory and passes the resulting socket through enableTls. On API levels above Jelly Bean and
 * below Lollipop, enableTls turns on TLSv1.1 and TLSv1.2. isTlsSupported reports whether
 * initialization completed; if it did not, the delegate stays null, so callers check it before
 * installing this factory.
 */
package com.uc.base.net.unet.fallback;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class FallbackSslSocketFactory extends SSLSocketFactory {
    private boolean tlsSupported;
    private SSLSocketFactory sslFactory;

    /**
     * Failures are printed and swallowed, leaving tlsSupported false and sslFactory null.
     */
    public FallbackSslSocketFactory() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (sc == null){
            try {
                sc = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        if (sc == null) {
            return;
        }

        try {
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sc.init(null, null, null);
            sslFactory = sc.getSocketFactory();
            tlsSupported = true;
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    // 低版本的http implements是无法使用tls1.2以及更高的版本，因此在这里强制开启
    private Socket enableTls(Socket socket) {
        // The range covers API 17 through 20. If the socket rejects these protocols, the exception
        // is printed and the socket keeps its default protocols.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (socket != null && socket instanceof SSLSocket){
                try {
                    ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        }
        return socket;
    }

    /**
     * True only after SSLContext.init succeeded and the delegate factory exists.
     */
    public boolean isTlsSupported(){
        return tlsSupported;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(sslFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(sslFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(sslFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(sslFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(sslFactory.createSocket(address, port, localAddress, localPort));
    }

    static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
