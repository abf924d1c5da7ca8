/*
 * Checks the watchdog loop the Application runs for the cast app. Once the cast app's page opens,
 * an ACTION_ES_APP_OPEN broadcast goes out every four seconds, and IxvaTraService is started again
 * when the main process is missing from the running processes, until the app finishes. Each test
 * opens an app through the view manager and its page host. It then advances the main looper and
 * counts broadcasts and started services on the shadow Application. All apps are finished after
 * each test so that no loop carries over.
 */
package com.jalrevio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalrevio.runtime.service.IxvaTraService;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.ui.BrowserStandardActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/** The watchdog the Application runs while the cast app is open: EsAppLifeCallback of its page host. */
@RunWith(RobolectricTestRunner.class)
public class EsAppWatchdogTest {

    private static final String ESCAST = "es.tv.huan.escast";

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void finishApps() {
        EsViewManager.get().finishAllApp();
    }

    /**
     * Counts every matching broadcast recorded so far, so the count only grows during a test.
     */
    private int openBroadcasts(String pkg) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_ES_APP_OPEN".equals(intent.getAction()) && pkg.equals(intent.getStringExtra("pkg"))) {
                count++;
            }
        }
        return count;
    }

    /** Whether the app has started IxvaTraService since the last look. */
    private boolean serviceRestarted() {
        boolean restarted = false;
        Intent intent;
        // Draining the started-service queue means each call reports only the starts made since
        // the previous call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            restarted |= IxvaTraService.class.getName().equals(intent.getComponent().getClassName());
        }
        return restarted;
    }

    /** The app opens: it starts and its page host loads its package. */
    private void open(String pkg) throws Exception {
        EsData data = BrowserStandardActivityTest.data(tmp, pkg, true, 0);
        EsViewManager.get().start(data);
        BrowserStandardActivityTest.open(data);
        // The loop's first run is posted to the main looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCastAppIsAnnouncedEveryFourSecondsAndTheServiceRestartedUntilItCloses() throws Exception {
        // Discards any services started before the app opens.
        serviceRestarted();
        open(ESCAST);
        // The page host's own announcement, then the watchdog's.
        assertEquals(2, openBroadcasts(ESCAST));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, openBroadcasts(ESCAST));
        // The main process is alive: no restart.
        assertFalse(serviceRestarted());

        // With only :dradelor_process listed, the main process looks gone, so the next run of the
        // loop must start the service.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":dradelor_process", 2, null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(other));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(4, openBroadcasts(ESCAST));
        assertTrue(serviceRestarted());

        // After the app finishes, twelve seconds covers three loop periods; no new broadcast shows
        // the loop has stopped.
        EsViewManager.get().finish(ESCAST);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(4, openBroadcasts(ESCAST));
    }

    @Test
    public void anotherAppStartsNoWatchdog() throws Exception {
        serviceRestarted();
        open("es.test.other");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With no processes listed the main process looks gone, yet no service is started because
        // no watchdog runs for this package.
        shadowOf(am).setProcesses(Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        // Only the page host's own announcement.
        assertEquals(1, openBroadcasts("es.test.other"));
        assertFalse(serviceRestarted());
    }
}
