package xcrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talterio.toolkit.utils.SPUtils;
import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.ui.BrowserStandardActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import tv.huan.xiaoyoucast.HostInstrumentation;

/** Crash capture as the app's start sets it going, in :dradelor_process where the ES apps run. */
@RunWith(RobolectricTestRunner.class)
public class XCrashHelperTest {

    /** The log of a Java crash, named as xCrash names it. */
    private static final String JAVA_TOMBSTONE = "tombstone_00001765900000000000_1.0__tv.huan.xiaoyoucast.java.xcrash";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startInDradeLorProcess() {
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    private static Throwable crashOnAWorkerThread(String message) throws InterruptedException {
        RuntimeException crash = new RuntimeException(message);
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join();
        return crash;
    }

    private static String call(String method) {
        HippyEngine.get().clearRecords();
        HippyEngine.get().callNative("ESCrashModule", method, "[]");
        List<HippyEngine.Record> records = HippyEngine.get().getRecords();
        return records.isEmpty() ? "" : records.get(records.size() - 1).toString();
    }

    /**
     * A crash on a worker thread is written to a tombstone and handed on to the host, and
     * ESCrashModule reports the ES app that was in front until JS clears it.
     */
    @Test
    public void aWorkerThreadCrashIsWrittenHandedOnAndReported() throws Exception {
        File dir = tmp.newFolder("es.test.crashing");
        Files.write(new File(dir, "index.android.js").toPath(), "/* app */".getBytes());
        EsData data = new EsData();
        data.setAppPackage("es.test.crashing");
        data.setEsVersion("1.2.3");
        data.setUrl("file://" + dir.getAbsolutePath());
        Robolectric.buildActivity(BrowserStandardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BrowserStandardActivity.class).putExtra("data", data)).setup();
        call("clearCrashInfo");

        Throwable crash = crashOnAWorkerThread("worker crash");
        assertTrue(HostInstrumentation.CRASHES.contains(crash));
        File[] tombstones = TombstoneManager.getAllTombstones();
        String last = new String(Files.readAllBytes(tombstones[tombstones.length - 1].toPath()));
        assertTrue(last, last.contains("Crash type: 'java'") && last.contains("worker crash"));
        assertEquals("resolve ESCrashModule.getCrashInfo {\"packageName\":\"es.test.crashing\",\"versionName\":\"1.2.3\"}",
                call("getCrashInfo"));

        call("clearCrashInfo");
        assertEquals("resolve ESCrashModule.getCrashInfo {\"packageName\":\"\",\"versionName\":\"\"}", call("getCrashInfo"));
    }

    /**
     * xCrash hands a Java crash on and leaves the process to end, so only the first crash in this
     * JVM goes through it; later crashes reach the app's callback as xCrash would deliver them.
     */
    @Test
    public void aSecondCrashWithinHalfAMinuteWipesTheAppDataWhenAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XCrashHelper.getInstance().setClearAppDataWhenCrash(true);
        try {
            File marker = new File(context.getFilesDir(), "marker");
            Files.write(marker.toPath(), new byte[]{1});
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));

            XCrashHelper.getInstance().onCrash(JAVA_TOMBSTONE, "first crash");
            assertTrue("one crash keeps the data", marker.exists());
            XCrashHelper.getInstance().onCrash(JAVA_TOMBSTONE, "second crash");
            assertFalse("a second crash within 30 s wipes the data", marker.exists());
        } finally {
            XCrashHelper.getInstance().setClearAppDataWhenCrash(false);
        }
    }

    /** The clock restarts at boot, so a crash time stored before a reboot lies ahead of it: no wipe. */
    @Test
    public void aCrashTimeFromBeforeARebootDoesNotWipeTheAppData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XCrashHelper.getInstance().setClearAppDataWhenCrash(true);
        try {
            File marker = new File(context.getFilesDir(), "marker");
            Files.write(marker.toPath(), new byte[]{1});
            SPUtils.getInstance("es_app").put("es_last_crash_time", SystemClock.elapsedRealtime() + 60_000, true);

            XCrashHelper.getInstance().onCrash(JAVA_TOMBSTONE, "first crash after a reboot");
            assertTrue("a crash time from before the reboot keeps the data", marker.exists());
        } finally {
            XCrashHelper.getInstance().setClearAppDataWhenCrash(false);
        }
    }
}
