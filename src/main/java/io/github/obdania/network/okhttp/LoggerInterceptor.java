/*
 * Base for OkHttp interceptors that need a Logger. Subclasses read mLogger, which stays null until
 * setLogger runs.
 */
package io.github.obdania.network.okhttp;

import androidx.annotation.Keep;

import io.github.obdania.network.log.Logger;

import okhttp3.Interceptor;

public abstract class LoggerInterceptor implements Interceptor {

    @Keep
    protected Logger mLogger;

    public void setLogger(Logger logger) {
        mLogger = logger;
    }

}
