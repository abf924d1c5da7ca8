package com.jalrevio.runtime;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.hippy.HippyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Application started as the main process registers none of the modules. The registry is
 * static: this class gets a Robolectric sandbox of its own (sandboxes are keyed by the instrumented
 * packages; the name here holds no class), so no registration made by a start in
 * :dradelor_process in another test class is seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.huan.xiaoyoucast.mainprocess")
public class MainProcessStartTest {

    @Test
    public void startRegistersNoModules() {
        for (String module : DradeLorProcessStartTest.MODULES) {
            HippyEngine.get().clearRecords();
            HippyEngine.get().callNative(module, "getLicense", "[]");
            assertEquals("error " + module + ".getLicense \"java.lang.IllegalArgumentException: no module "
                    + module + "\"", HippyEngine.get().getRecords().get(0).toString());
        }
    }
}
