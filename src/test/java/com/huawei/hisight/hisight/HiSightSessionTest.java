package com.huawei.hisight.hisight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.Event;
import com.huawei.castpluskit.IEventListener;
import com.huawei.castpluskit.IPlayerSink;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.hisight.hisight.signaling.SignalingCallback;
import com.huawei.hisight.hisight.signaling.controller.SetupController;
import com.huawei.hisight.service.PlayerSinkService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A source phone's projection session, driven through the sink service as its clients drive it. */
@RunWith(RobolectricTestRunner.class)
public class HiSightSessionTest {
    private final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
    private volatile DisplayInfo connecting;
    private IPlayerSink sink;

    @Before
    public void bindSink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerSinkService.class);
        PlayerSinkService service = Robolectric.buildService(PlayerSinkService.class, intent).create().get();
        sink = IPlayerSink.Stub.asInterface(service.onBind(intent));
        sink.registerCallback(new IEventListener.Stub() {
            @Override
            public boolean onEvent(Event event) {
                events.add(event.getEventId());
                return true;
            }

            @Override
            public boolean onDisplayEvent(int type, DisplayInfo displayInfo) {
                connecting = displayInfo;
                events.add(type);
                return true;
            }
        });
    }

    private static ProjectionDevice phone() {
        return new ProjectionDevice("phone-1", "Phone", 4, "127.0.0.1", "127.0.0.1", 7236, "key");
    }

    private int nextEvent() throws InterruptedException {
        Integer event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    @Test
    public void aConnectingSourceIsAnnouncedAndItsDisconnectEndsIt() throws Exception {
        ProjectionDevice phone = phone();
        assertTrue(sink.connectDevice(phone));
        assertEquals(4012, nextEvent());
        assertSame(phone, connecting.getProjectionDevice());

        assertTrue(sink.disconnectDevice("phone-1"));
        assertEquals(4004, nextEvent());
        assertFalse(sink.disconnectDevice("phone-1"));
    }

    @Test
    public void aNegotiatedSetupPausesThenPlaysOnThePhonesRequest() throws Exception {
        try (ServerSocket phoneMedia = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            assertTrue(sink.connectDevice(phone()));
            assertEquals(4012, nextEvent());
            SetupController signaling = SetupController.lastStarted();
            SignalingCallback session = signaling.getCallback();

            assertTrue(session.bindMediaSocket() > 0);
            assertTrue(session.requestPlay());
            assertTrue(session.onSetupNegotiated(signaling.getParams(), phoneMedia.getLocalPort(), -1));
            assertEquals(4003, nextEvent());
            assertEquals(4006, nextEvent());
            // The play the phone asked for during setup, still without a surface.
            assertEquals(4007, nextEvent());
            assertEquals(4005, nextEvent());

            assertTrue(sink.disconnectDevice("phone-1"));
            assertEquals(4004, nextEvent());
        }
    }

    @Test
    public void aRefusedMediaLinkEndsTheSetup() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(sink.connectDevice(phone()));
        assertEquals(4012, nextEvent());
        SetupController signaling = SetupController.lastStarted();
        signaling.getCallback().bindMediaSocket();
        signaling.getCallback().onSetupNegotiated(signaling.getParams(), closedPort, -1);

        assertEquals(4004, nextEvent());
        assertFalse(sink.disconnectDevice("phone-1"));
    }
}
