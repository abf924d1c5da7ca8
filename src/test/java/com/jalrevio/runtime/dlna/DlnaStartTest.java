package com.jalrevio.runtime.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * :dradelor_process starts the DLNA/AirPlay receiver, here on its native engines' stand-in (their
 * natives are no-ops: robolectric.properties instruments com.ex).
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
    public void startRunsTheReceiver() {
        assertTrue(DlnaInitHelper.getInstance().isInit());
    }

    /** The IP filter goes to the receiver's engines; nothing is answered to JS. */
    @Test
    public void dlnaModuleAnswersJs() {
        assertEquals("[resolve DlnaModule.getEsInfo {\"version\":1,\"channel\":\"cast\"}]", call("getEsInfo", "[]"));
        assertEquals("[]", call("setIpWhiteListModel", "[true]"));
        assertEquals("[]", call("addIpToWhiteList", "[\"192.0.2.7\"]"));
    }
}
