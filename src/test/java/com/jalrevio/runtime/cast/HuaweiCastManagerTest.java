package com.jalrevio.runtime.cast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Cast+ sink the main process starts. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiCastManagerTest {

    /** Cast+ plays full screen: the count of cast screen cells it stores is the one the screen reads. */
    @Test
    public void playStoresOneScreenCell() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.put(app, "device-screen-number", 4);
        app.sendBroadcast(new Intent("castplus.intent.action.play").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SharedPreferencesUtil.getInt(app, "device-screen-number", 4));
    }
}
