/*
 * ApiManager makes one instance per interface from its registered provider and keeps it until
 * destroy. After destroy, the next getService calls the provider again. An interface with no
 * provider is refused with a RuntimeException naming the class.
 */
package io.github.obdania.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ApiManagerTest {

    interface TrackApi {
    }

    interface UnregisteredApi {
    }

    @Test
    public void aServiceIsMadeOnceByItsProviderUntilDestroyed() {
        AtomicInteger made = new AtomicInteger();
        // The counter shows how many times the provider ran: once for two lookups, then twice
        // after destroy.
        ApiManager.get().register(TrackApi.class, () -> {
            made.incrementAndGet();
            return new TrackApi() {
            };
        });
        TrackApi first = ApiManager.get().getService(TrackApi.class);
        assertSame(first, ApiManager.get().getService(TrackApi.class));
        assertEquals(1, made.get());

        ApiManager.get().destroy(TrackApi.class);
        assertNotSame(first, ApiManager.get().getService(TrackApi.class));
        assertEquals(2, made.get());
    }

    @Test
    public void aServiceWithoutProviderIsRefused() {
        try {
            ApiManager.get().getService(UnregisteredApi.class);
            fail();
        } catch (RuntimeException expected) {
            // The message comes from Class.toString: "interface
            // io.github.obdania.network.ApiManagerTest$UnregisteredApi NOT register provider".
            assertEquals(UnregisteredApi.class + " NOT register provider", expected.getMessage());
        }
    }
}
