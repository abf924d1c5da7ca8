/*
 * Starts EsThirdActivityStartAndOfflineLocal with consent already stored for the cast app and
 * reads the EsData it hands to BrowserStandardActivity. This is done once with the network up and
 * once with no active network. The helper pumps the main looper until that activity is started,
 * pauses the start screen to confirm it finishes, and then returns the data. The online case
 * expects an empty URL and no default proxy; the offline case expects the default proxy.
 */
package com.jalrevio.runtime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalrevio.runtime.utils.RuntimeStore;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.ui.BrowserStandardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The plain start screen: online from the server, offline from a plain package; gone on pause. */
@RunWith(RobolectricTestRunner.class)
public class EsThirdActivityStartAndOfflineLocalTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void finishApps() {
        EsViewManager.get().finishAllApp();
        // The consent given here is not left to other tests.
        RuntimeStore.setPpShow("", false);
    }

    private EsData startedApp() throws InterruptedException {
        // Storing consent for this package skips the policy dialog, so the start goes straight to
        // the page host.
        RuntimeStore.setPpShow("es.tv.huan.escast", true);
        ActivityController<EsThirdActivityStartAndOfflineLocal> start =
                Robolectric.buildActivity(EsThirdActivityStartAndOfflineLocal.class).setup();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Other started activities are drained and skipped; only the page host's intent ends
            // the wait.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(BrowserStandardActivity.class.getName())) {
                    Activity screen = start.pause().get();
                    assertTrue(screen.isFinishing());
                    return (EsData) intent.getSerializableExtra("data");
                }
            }
            Thread.sleep(20);
        }
        // If no page host has started after 500 rounds of about 20 ms each, the test fails rather
        // than returning null.
        throw new AssertionError("no app started");
    }

    @Test
    public void onlineTheAppStartsFromTheServerAndTheScreenFinishesOnPause() throws Exception {
        EsData data = startedApp();
        assertEquals("es.tv.huan.escast", data.getAppPackage());
        assertEquals("", data.getUrl());
        assertFalse(data.useDefaultProxy());
        assertEquals("self", data.getOptions().getMap("from").getString("es_refererex1"));
    }

    @Test
    public void offlineTheAppStartsAsAPlainPackage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the start screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        EsData data = startedApp();
        assertEquals("es.tv.huan.escast", data.getAppPackage());
        assertTrue(data.useDefaultProxy());
    }
}
