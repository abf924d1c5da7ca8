package com.jalrevio.runtime.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * :dradelor_process starts the DLNA/AirPlay receiver; here its native engines are missing, so it
 * stays off and the app goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaStartTest {

    @BeforeClass
    public static void startInDradeLorProcess() {
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    private static String call(String method, String jsonArgs) {
        HippyEngine.get().clearRecords();
        HippyEngine.get().callNative("DlnaModule", method, jsonArgs);
        shadowOf(Looper.getMainLooper()).idle();
        return HippyEngine.get().getRecords().toString();
    }

    @Test
    public void startTriesTheReceiverWhichStaysOffWithoutItsEngines() {
        assertNotNull(DlnaInitHelper.getInstance().getController());
        assertFalse(DlnaInitHelper.getInstance().isInit());
    }

    /** The IP filter of a receiver that isn't running is left alone (its engine isn't loaded). */
    @Test
    public void dlnaModuleAnswersJs() {
        assertEquals("[resolve DlnaModule.getEsInfo {\"version\":1,\"channel\":\"cast\"}]", call("getEsInfo", "[]"));
        assertEquals("[]", call("setIpWhiteListModel", "[true]"));
        assertEquals("[]", call("addIpToWhiteList", "[\"192.0.2.7\"]"));
    }
}
