/*
 * Hostname verifier that passes every check to OkHttp's built-in verifier, so a hostname is
 * accepted exactly when OkHttp's default would accept it.
 */
package io.github.obdania.network.okhttp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * ssl host verify with okhttp's default verifier
 */
public class HostnameNotVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }

}
