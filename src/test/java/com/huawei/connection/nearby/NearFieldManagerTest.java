package com.huawei.connection.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.castpluskit.DeviceInfo;
import com.huawei.castpluskit.IPlayerSink;
import com.huawei.connection.implement.NearFieldManagerImpl;
import com.huawei.hisight.service.PlayerSinkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearFieldManagerTest {

    /**
     * A discoverable Cast+ sink hands its name to the near-field engine through NearFieldManager
     * and the service it binds.
     */
    @Test
    public void aDiscoverableSinkGivesItsNameToTheNearFieldEngine() throws Exception {
        // A fresh bind, as from a new process: earlier tests' binds die with their looper.
        NearFieldManager.getInstance().deinit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerSinkService.class);
        PlayerSinkService service = Robolectric.buildService(PlayerSinkService.class, intent).create().get();
        IPlayerSink sink = IPlayerSink.Stub.asInterface(service.onBind(intent));

        sink.setDiscoverable(true, new DeviceInfo("Living room", 0x2e, 0x20, "", "", 3));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Living room", NearFieldManagerImpl.getInstance().getDeviceName());
    }
}
