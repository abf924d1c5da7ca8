package com.jalrevio.runtime.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.jalrevio.runtime.utils.RuntimeStore;
import com.tencent.mtt.hippy.HippyEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The modules the Application registers in :dradelor_process, called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeModulesTest {

    @BeforeClass
    public static void startInDradeLorProcess() {
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    /** The last thing the call told JS, e.g. "resolve Module.method {json}". */
    private static String call(String module, String method, String jsonArgs) {
        HippyEngine.get().clearRecords();
        HippyEngine.get().callNative(module, method, jsonArgs);
        shadowOf(Looper.getMainLooper()).idle();
        List<HippyEngine.Record> records = HippyEngine.get().getRecords();
        return records.isEmpty() ? "" : records.get(records.size() - 1).toString();
    }

    /** Only a licence that was stored comes back; a package with none gets "". */
    @Test
    public void getLicenseGivesTheStoredLicence() {
        RuntimeStore.setAppLicense("es.test.licensed", "L-123");
        assertEquals("resolve ESVerifyModule.getLicense {\"license\":\"L-123\"}",
                call("ESVerifyModule", "getLicense", "[\"es.test.licensed\"]"));
        assertEquals("resolve ESVerifyModule.getLicense {\"license\":\"\"}",
                call("ESVerifyModule", "getLicense", "[\"es.test.unlicensed\"]"));
    }

    /** Refusing the policy clears the consent (an empty key keeps it) and starts the app again. */
    @Test
    public void disagreePolicyAndRestartClearsConsentAndRelaunches() {
        RuntimeStore.setPpShow("es.test.app", true);
        call("AppUtilsModule", "disagreePolicy", "[\"\"]");
        assertTrue(RuntimeStore.isPpShown());

        call("AppUtilsModule", "disagreePolicyAndRestart", "[\"es.test.app\"]");
        assertFalse(RuntimeStore.isPpShown());
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.jalrevio.runtime.activity.LauncherActivity", relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void getActivityRectGivesTheTopActivitysArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals("resolve UcDeviceModule.getActivityRect {\"left\":0,\"top\":0,\"right\":"
                        + metrics.widthPixels + ",\"bottom\":" + metrics.heightPixels + "}",
                call("UcDeviceModule", "getActivityRect", "[]"));
    }

    @Test
    public void getGPUInfoGivesADescription() {
        String answer = call("UcDeviceModule", "getGPUInfo", "[]");
        assertTrue(answer, answer.matches("resolve UcDeviceModule\\.getGPUInfo \"\\w.*\""));
    }
}
