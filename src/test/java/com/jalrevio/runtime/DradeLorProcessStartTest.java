package com.jalrevio.runtime;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.hippy.HippyEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Application started as tv.huan.xiaoyoucast:dradelor_process registers the modules JS apps call. */
@RunWith(RobolectricTestRunner.class)
public class DradeLorProcessStartTest {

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
