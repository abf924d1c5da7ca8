/*
 * Robolectric test of AppFinishModule's finishAppExclude, called the way JS calls it through
 * HippyEngine, in the process named by the class-wide property. Two apps are started through
 * EsKitManager. The call is then made once with an empty list and once with a list naming one app,
 * and the running list from EsViewManager is compared after each call.
 */
package com.jalrevio.runtime.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;

import escore.EsKitManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFinishModuleTest {

    @BeforeClass
    public static void startInDradeLorProcess() {
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    /** Apps started past the consent gate; an empty list finishes none, a list keeps only those named. */
    @Test
    public void finishAppExcludeFinishesTheAppsNotListed() {
        // Only es.test.keep gets this flag; both packages are started after it.
        RuntimeStore.setPpShow("es.test.keep", true);
        for (String pkg : new String[]{"es.test.keep", "es.test.other"}) {
            EsData data = new EsData();
            data.setAppPackage(pkg);
            EsKitManager.get().start(data);
        }
        // Idling the main looper runs the posted starts, so both apps are in the running list
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("es.test.keep", "es.test.other"), running());

        // The argument string is a JSON array of the call's arguments, here a single empty list.
        // The assertion shows that nothing is finished in that case.
        HippyEngine.get().callNative("AppFinishModule", "finishAppExclude", "[[]]");
        assertEquals(Arrays.asList("es.test.keep", "es.test.other"), running());

        // With one name given, every running app not named is finished, and only es.test.keep
        // remains.
        HippyEngine.get().callNative("AppFinishModule", "finishAppExclude", "[[\"es.test.keep\"]]");
        assertEquals(Arrays.asList("es.test.keep"), running());
    }

    /**
     * Package names in the order EsViewManager lists its running apps, which the assertions expect
     * to be start order.
     */
    private static List<String> running() {
        List<String> packages = new ArrayList<>();
        for (EsData data : EsViewManager.get().getRunningApps()) {
            packages.add(data.getAppPackage());
        }
        return packages;
    }
}
