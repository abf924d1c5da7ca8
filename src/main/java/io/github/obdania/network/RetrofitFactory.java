/*
 * Creates Retrofit service proxies for a base URL. The Retrofit instance is assembled from an
 * optional OkHttp client, converter and call-adapter factories, and an optional custom call
 * factory. Options are collected on the Builder and only applied in build(), which also binds its
 * logger into logging-aware converter factories.
 */
package io.github.obdania.network;

import io.github.obdania.network.log.AndroidLogger;
import io.github.obdania.network.log.Logger;
import io.github.obdania.network.retrofit.LoggerConverterFactory;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit 工厂方法类
 */

public final class RetrofitFactory {
    public static <T> T create(String baseUrl, Class<T> clazz) {
        return new Builder(baseUrl).build(clazz);
    }

    public static RetrofitFactory.Builder createBuilder(String baseUrl) {
        return new Builder(baseUrl);
    }

    public static final class Builder {
        private final String baseUrl;
        private OkHttpClient httpClient;
        private List<Converter.Factory> converterFactories;
        private List<CallAdapter.Factory> callAdapterFactories;
        private Call.Factory customCallFactory;
        private Logger logger;

        private Builder(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        private void addCallAdapters(Retrofit.Builder builder) {
            if (callAdapterFactories != null) {
                for (CallAdapter.Factory factory : callAdapterFactories) {
                    builder.addCallAdapterFactory(factory);
                }
            }
        }

        /**
         * Factories are added in the order they were registered, which is the order Retrofit tries
         * them. The logger is bound here, after build() has defaulted it, so it is never null.
         */
        private void addConverters(Retrofit.Builder builder) {
            if (converterFactories != null) {
                for (Converter.Factory converterFactory : converterFactories) {
                    builder.addConverterFactory(converterFactory);
                    //绑定日志
                    if (converterFactory instanceof LoggerConverterFactory) {
                        ((LoggerConverterFactory) converterFactory).setLogger(logger);
                    }
                }
            }
        }

        private void applyClient(Retrofit.Builder builder) {
            // The default client is created with OkHttpFactory's own default logger, not this
            // Builder's. It is kept in the field, so later build() calls on this Builder reuse it.
            if (httpClient == null) httpClient = OkHttpFactory.create();
            builder.client(httpClient);
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            if (callAdapterFactories == null) callAdapterFactories = new LinkedList<>();
            callAdapterFactories.add(factory);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            if (converterFactories == null) converterFactories = new LinkedList<>();
            converterFactories.add(factory);
            return this;
        }

        public <T> T build(Class<T> clazz) {
            if (logger == null) logger = AndroidLogger.defaultLogger;
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            applyClient(builder);
            addConverters(builder);
            addCallAdapters(builder);
            // Applied after client(). Retrofit's client() only sets the call factory, so this
            // custom one replaces the OkHttp client for making calls.
            if (customCallFactory != null) {
                builder.callFactory(customCallFactory);
            }
            Retrofit retrofit = builder.build();
            // Each build() makes a new Retrofit instance, and converter factories registered here
            // get setLogger again with the current logger.
            return retrofit.create(clazz);
        }

        public Builder callFactory(Call.Factory factory) {
            this.customCallFactory = factory;
            return this;
        }

        public Builder client(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }
    }

}
