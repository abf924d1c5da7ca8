package com.jalrevio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngine;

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
import java.util.List;

/**
 * The Application started as tv.huan.xiaoyoucast:dradelor_process, where the ES apps run. This class
 * gets a Robolectric sandbox of its own (see MainProcessStartTest), so the foreground tracker, which
 * is set up once per sandbox, counts this process's activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.huan.xiaoyoucast.dradelorprocess")
public class DradeLorProcessStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String ESCAST = "es.tv.huan.escast";

    static final String[] MODULES = {"AppUtilsModule", "UcDeviceModule", "ESVerifyModule", "ESDeviceInfoModule",
            "HLogModule", "ApkUpdateModule", "DownloadApkModule", "InstallApkModule", "ESIJKAudioPlayerModule2",
            "AppFinishModule", "ESFileBrowseModule"};

    /** Runs before Robolectric creates the first test's Application, so it starts in that process. */
    @BeforeClass
    public static void startInDradeLorProcess() {
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    @Test
    public void theCastAppStaysOpenInFrontAndClosesWhenTheUserLeavesIt() throws Exception {
        EsData data = BrowserStandardActivityTest.data(tmp, ESCAST, true, 0);
        EsViewManager.get().start(data);
        ActivityController<BrowserStandardActivity> page = BrowserStandardActivityTest.open(data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(page.get().isFinishing());
        assertEquals(ESCAST, EsViewManager.get().getRunningApps().get(0).getAppPackage());

        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.get().isFinishing());
        assertTrue(EsViewManager.get().getRunningApps().isEmpty());
    }

    /** Each module is found through the engine; a method it lacks is refused by name. */
    @Test
    public void startRegistersTheModules() {
        for (String module : MODULES) {
            HippyEngine.get().clearRecords();
            HippyEngine.get().callNative(module, "noSuchMethod", "[]");
            List<HippyEngine.Record> records = HippyEngine.get().getRecords();
            assertEquals("error " + module + ".noSuchMethod \"java.lang.IllegalArgumentException: no method "
                    + module + ".noSuchMethod\"", records.get(0).toString());
        }
    }
}
