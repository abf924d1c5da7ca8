/*
 * Base retrofit2 converter factory that only adds a logger for subclasses, null until setLogger is
 * called.
 */
package io.github.obdania.network.retrofit;

import io.github.obdania.network.log.Logger;

import retrofit2.Converter;

/**
 * Custom Converter.Factory of retrofit2.
 */
public abstract class LoggerConverterFactory extends Converter.Factory {

    protected Logger logger;

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

}
