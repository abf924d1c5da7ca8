/*
 * Checks that ConfigCache keeps a switch index per domain group, that saving a remote config sets
 * every group back to index 0, and that a new ConfigCache still reads the saved remote content.
 */
package app.network.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talterio.toolkit.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

    @Test
    public void eachGroupKeepsItsSwitchIndexAndRemoteConfigSurvivesAnUpgrade() {
        ConfigCache cache = new ConfigCache();
        cache.saveSwitchIndex("api", 2);
        cache.saveSwitchIndex("track", 1);
        assertEquals(2, cache.getLastSwitchIndex("api"));
        cache.saveRemote("{\"api\":[\"https://127.0.0.1:8443\"]}");
        assertEquals(0, cache.getLastSwitchIndex("api"));
        assertEquals(0, cache.getLastSwitchIndex("track"));

        // As if the config had been stored by another app version from another asset.
        SPUtils prefs = SPUtils.getInstance("network.cache.domain", Context.MODE_PRIVATE);
        // Overwriting ver and id in the cache's own preferences must not make a new ConfigCache
        // drop the remote content.
        prefs.put("ver", 99_999);
        prefs.put("id", 42L);
        assertEquals("{\"api\":[\"https://127.0.0.1:8443\"]}", new ConfigCache().getContent());
    }
}
