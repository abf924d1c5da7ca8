/*
 * Lazily creates and caches one instance per service class from a registered provider, behind a
 * process-wide singleton. Callers register a provider first. The first getService call for that
 * class creates the instance, and later calls return the cached one until it is destroyed.
 */
package io.github.obdania.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一服务提供器
 */
public class ApiManager {
    /**
     * Holds the created instances keyed by class. Only this map is emptied by destroy, so
     * registered providers are kept.
     */
    private final Map<Class<?>, Object> services;
    private final Map<Class<?>, Provider<?>> providers;

    private ApiManager() {
        providers = new ConcurrentHashMap<>(5);
        services = new ConcurrentHashMap<>(5);
    }

    public static ApiManager get() {
        return ApiManagerHolder.INSTANCE;
    }

    /**
     * 销毁所有的服务
     */
    public void destroy() {
        services.clear();
    }

    /**
     * 销毁单一指定服务
     */
    public void destroy(Class<?> clazz) {
        services.remove(clazz);
    }

    public <PROVIDER extends Provider<?>> PROVIDER getProvider(Class<?> clazz) {
        return (PROVIDER) providers.get(clazz);
    }

    public <SERVICE> SERVICE getService(Class<SERVICE> clazz) {
        Object service = services.get(clazz);
        // Double-checked lookup: locking on the services map means two threads that miss at the
        // same time run the provider only once.
        if (service == null) {
            synchronized (services) {
                service = services.get(clazz);
                if (service == null) {
                    if (providers.containsKey(clazz)) {
                        service = providers.get(clazz).create();
                    } else {
                        throw new RuntimeException(clazz + " NOT register provider");
                    }
                    services.put(clazz, service);
                }
            }
        }
        return (SERVICE) service;
    }

    /**
     * 注册服务提供器
     */
    public <SERVICE> void register(Class<SERVICE> clazz, Provider<SERVICE> provider) {
        // Replacing a provider does not drop an instance already cached for that class. Call
        // destroy(clazz) so the next getService uses the new provider.
        providers.put(clazz, provider);
    }

    private static final class ApiManagerHolder {
        private static final ApiManager INSTANCE = new ApiManager();
    }

    public interface Provider<SERVICE> {
        SERVICE create();
    }
}
