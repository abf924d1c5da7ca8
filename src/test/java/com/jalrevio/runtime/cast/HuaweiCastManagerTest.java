package com.jalrevio.runtime.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.castpluskit.PlayerClient;
import com.huawei.connection.implement.NearFieldManagerImpl;
import com.huawei.connection.nearby.NearFieldManager;
import com.jalrevio.runtime.dlna.cast.AlertActivity;
import com.jalrevio.runtime.dlna.cast.PinActivity;
import com.jalrevio.runtime.dlna.cast.PlayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The Cast+ sink the main process starts. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiCastManagerTest {

    /** The Cast+ and near-field clients are the process's: each test's Application binds them anew. */
    @BeforeClass
    public static void asANewProcess() {
        PlayerClient.getInstance().deinit();
        NearFieldManager.getInstance().deinit();
    }

    @After
    public void endProcess() {
        asANewProcess();
    }

    /** Cast+ plays full screen: the count of cast screen cells it stores is the one the screen reads. */
    @Test
    public void playStoresOneScreenCell() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.put(app, "device-screen-number", 4);
        app.sendBroadcast(new Intent("castplus.intent.action.play").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SharedPreferencesUtil.getInt(app, "device-screen-number", 4));
    }

    /** What a phone sends over the near-field service; the screen the sink opens for it, if any. */
    private static Intent fromPhone(JSONObject message) throws Exception {
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        NearFieldManagerImpl.onDataReceived("hisight", "mate", "hisight", 0, data, data.length);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (screen != null) {
                return screen;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static Intent allowedWithPin(String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent alert = fromPhone(new JSONObject().put("deviceName", "Mate").put("ip", "127.0.0.1").put("port", 7236));
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("123456", alert.getStringExtra("pincode"));
        app.sendBroadcast(new Intent("castplus.intent.action.allowconnection.once").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pinScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pinScreen.getComponent().getClassName());
        assertEquals("来源设备:Mate", pinScreen.getStringExtra("devicename"));
        return fromPhone(new JSONObject().put("pin", pin));
    }

    /**
     * With a password set, a phone's request shows it as the PIN, once the user allows the phone;
     * a phone that gives another PIN is not connected, one that gives it is (the cast screen opens).
     */
    @Test
    public void aPhoneConnectsOnlyWithThePasswordTheUserSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("castplus.intent.action.setauthmode").setPackage(app.getPackageName())
                .putExtra("needpassword", true).putExtra("password", "123456"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(allowedWithPin("654321"));
        assertEquals(PlayActivity.class.getName(), allowedWithPin("123456").getComponent().getClassName());
    }
}
