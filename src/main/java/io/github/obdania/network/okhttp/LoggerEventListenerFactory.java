/*
 * Base for OkHttp event listener factories that hold a Logger; the logger stays null until
 * setLogger is called.
 */
package io.github.obdania.network.okhttp;

import io.github.obdania.network.log.Logger;

import okhttp3.EventListener;

public abstract class LoggerEventListenerFactory implements EventListener.Factory {

    protected Logger logger;

    public void setLogger(Logger logger) {
        this.logger = logger;
    }


}
