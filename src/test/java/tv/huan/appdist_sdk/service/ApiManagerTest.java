/*
 * Checks that ApiManager keeps a registry from a service interface to its implementation. It also
 * checks that ApiManager reads its API key, secret key and host package from the static
 * ApplicationInit.CONFIG, and gives null while that is unset.
 */
package tv.huan.appdist_sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import tv.huan.appdist_sdk.ApplicationInit;
import tv.huan.appdist_sdk.DistConfig;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @After
    public void reset() {
        // Both are static, so they are reset after each test to keep this test's state out of
        // later tests.
        ApplicationInit.CONFIG = null;
        ApiManager.apiMap.clear();
    }

    @Test
    public void registeredImplIsFoundAndKeysComeFromTheSdkConfig() {
        // A dynamic proxy that returns null from every method is enough, since only the instance's
        // identity is checked.
        PluginService service = (PluginService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PluginService.class}, (proxy, method, args) -> null);
        // Nothing is found before registration.
        assertNull(ApiManager.getImpl(PluginService.class));
        ApiManager.registerImpl(PluginService.class, service);
        assertSame(service, ApiManager.getImpl(PluginService.class));

        assertNull(ApiManager.getApiKey());
        ApplicationInit.CONFIG = new DistConfig("api", "secret", "tv.huan.host");
        assertEquals("api", ApiManager.getApiKey());
        assertEquals("secret", ApiManager.getSecretKey());
        assertEquals("tv.huan.host", ApiManager.getHostPackageName());
    }
}
