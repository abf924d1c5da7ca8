/*
 * Runs the cast app's page in the :dradelor_process process and checks that it stays open while in
 * front and finishes once the user leaves it. The process name is set as a system property before
 * the class's tests and cleared after them. The app is started through the view manager before its
 * page host opens. At each stage the main looper is advanced two seconds so that posted work can
 * run before the checks.
 */
package com.jalrevio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.ui.BrowserStandardActivity;
import dradelor.sdk.core.ui.BrowserStandardActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * An ES app in tv.huan.xiaoyoucast:dradelor_process, where the manifest runs its page. This class
 * gets a Robolectric sandbox of its own (see MainProcessStartTest), so the foreground tracker, which
 * is set up once per sandbox with the first Application, counts this test's activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.huan.xiaoyoucast.dradelorprocess")
public class DradeLorProcessForegroundTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String ESCAST = "es.tv.huan.escast";

    @BeforeClass
    public static void startInDradeLorProcess() {
        // Set before Robolectric creates the first test's Application, so the Application starts
        // as that process.
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        // Cleared so that later test classes start as the main process.
        System.clearProperty("es.process");
    }

    @Test
    public void theCastAppStaysOpenInFrontAndClosesWhenTheUserLeavesIt() throws Exception {
        EsData data = BrowserStandardActivityTest.data(tmp, ESCAST, true, 0);
        EsViewManager.get().start(data);
        ActivityController<BrowserStandardActivity> page = BrowserStandardActivityTest.open(data);
        // Two seconds of looper time lets delayed work on the main looper run, so a page that
        // finished too early would show here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(page.get().isFinishing());
        assertEquals(ESCAST, EsViewManager.get().getRunningApps().get(0).getAppPackage());

        // Pausing and stopping takes the page out of the foreground, which must finish it and
        // empty the running-app list.
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.get().isFinishing());
        assertTrue(EsViewManager.get().getRunningApps().isEmpty());
    }
}
