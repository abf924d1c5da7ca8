/*
 * Opens BrowserProxyActivityHost with an EsData that points at a folder holding an
 * index.android.js file. It checks that the page reaches SHOWN and that the package is announced
 * with ACTION_ES_APP_OPEN. The page loads off the main thread, so the test alternates idling the
 * main looper with short sleeps until the state leaves LOADING.
 */
package com.jalrevio.runtime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsPageHost;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.PageState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The page host of the SDK process opens an app's page as the main process's one does. */
@RunWith(RobolectricTestRunner.class)
public class BrowserProxyActivityHostTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Finishing all apps keeps a running app from leaking into the next test in this sandbox.
     */
    @After
    public void finishApps() {
        EsViewManager.get().finishAllApp();
    }

    @Test
    public void showsThePageOfTheLoadedPackage() throws Exception {
        File dir = tmp.newFolder("es.test.proxy");
        Files.write(new File(dir, "index.android.js").toPath(), "/* app */".getBytes());
        EsData data = new EsData();
        data.setAppPackage("es.test.proxy");
        // A file URL to the folder lets the page host load the bundle from disk.
        data.setUrl("file://" + dir.getAbsolutePath());
        BrowserProxyActivityHost host = Robolectric.buildActivity(BrowserProxyActivityHost.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserProxyActivityHost.class)
                        .putExtra("data", data)).setup().get();
        EsPageHost page = EsViewManager.get().findPageWithObject(host);
        // At most 500 rounds of 20 ms, about ten seconds, bound the wait; a page still loading
        // after that fails the SHOWN assertion.
        for (int i = 0; i < 500 && page.getPageState() == PageState.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(PageState.SHOWN, page.getPageState());
        boolean announced = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            announced |= "ACTION_ES_APP_OPEN".equals(intent.getAction())
                    && "es.test.proxy".equals(intent.getStringExtra("pkg"));
        }
        assertTrue(announced);
    }
}
