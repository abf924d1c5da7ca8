/*
 * Drives a phone's projection session through the bound IPlayerSink service. The phone's connect
 * request arrives as near-field data, and the user's choice decides whether the phone connects.
 * Both listener methods put ids into one blocking queue, and nextEvent reads them in the order the
 * service emits them, waiting up to five seconds for each. Before every test the sink is rebound
 * after deinit, the listener is registered and the sink is made discoverable. Later tests take the
 * signaling controller started most recently and go on to negotiate media, play and hang up.
 */
package com.huawei.hisight.hisight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.castpluskit.ConnectRequestChoice;
import com.huawei.castpluskit.DeviceInfo;
import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.Event;
import com.huawei.castpluskit.IEventListener;
import com.huawei.castpluskit.IPlayerSink;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.connection.implement.NearFieldManagerImpl;
import com.huawei.connection.nearby.NearFieldManager;
import com.huawei.hisight.hisight.media.MediaManager;
import com.huawei.hisight.hisight.signaling.SignalingCallback;
import com.huawei.hisight.hisight.signaling.controller.SetupController;
import com.huawei.hisight.service.PlayerSinkService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A source phone's projection session, driven through the sink service as its clients drive it; the
 * phone asks to connect over the near-field service (whose natives are no-ops here).
 */
@RunWith(RobolectricTestRunner.class)
public class HiSightSessionTest {
    /**
     * Event ids from onEvent and display types from onDisplayEvent share this queue, and it blocks
     * so the test can wait for calls made on other threads.
     */
    private final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
    /**
     * Written by the listener's thread and read by the test thread, so volatile makes the latest
     * DisplayInfo visible.
     */
    private volatile DisplayInfo connecting;
    private IPlayerSink sink;

    @Before
    public void bindSink() throws Exception {
        // The app's own sink settles first; then this one listens for phones, on a fresh bind.
        shadowOf(Looper.getMainLooper()).idle();
        // Dropping any near-field state an earlier test left lets this bind start fresh.
        NearFieldManager.getInstance().deinit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerSinkService.class);
        PlayerSinkService service = Robolectric.buildService(PlayerSinkService.class, intent).create().get();
        sink = IPlayerSink.Stub.asInterface(service.onBind(intent));
        // The listener is registered before the sink becomes discoverable, so the events caused by
        // requests fed in later reach the queue.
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
        sink.setDiscoverable(true, new DeviceInfo("TV", 0x2e, 0x20, "", "", 3));
        // Running the main looper's posted work lets setDiscoverable settle before any test sends
        // data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ProjectionDevice phone() {
        // Uses the same id, address, port and key as the request in allowedPhone, so the first
        // test targets the phone before it has been allowed.
        return new ProjectionDevice("phone-1", "Phone", 4, "127.0.0.1", "127.0.0.1", 7236, "key");
    }

    /** The phone asks to connect and the user allows it once: the sink connects it. */
    private ProjectionDevice allowedPhone() throws Exception {
        byte[] request = new JSONObject().put("deviceName", "Phone").put("ip", "127.0.0.1").put("port", 7236)
                .put("sessionKey", "key").toString().getBytes(StandardCharsets.UTF_8);
        // Delivers the request as data arriving from peer "phone-1", with the length covering the
        // whole payload.
        NearFieldManagerImpl.onDataReceived("hisight", "phone-1", "hisight", 0, request, request.length);
        shadowOf(Looper.getMainLooper()).idle();
        // The request must produce 4014 first. Then connecting holds the DisplayInfo last passed
        // to onDisplayEvent, and the requesting device is taken from it.
        assertEquals(4014, nextEvent());
        ProjectionDevice phone = connecting.getProjectionDevice();
        // The choice value 1 for this device must be accepted, and 4012 must follow before the
        // phone counts as connected.
        assertTrue(sink.setConnectRequestChooseResult(new ConnectRequestChoice(1, phone)));
        assertEquals(4012, nextEvent());
        return phone;
    }

    private int nextEvent() throws InterruptedException {
        // poll returns null on timeout, and the assertion turns that silence into a failure
        // instead of a hang.
        Integer event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    @Test
    public void aSourceConnectsOnlyOnceTheUserAllowsItsRequest() throws Exception {
        // connectDevice refuses a phone that has not yet asked and been allowed.
        assertFalse(sink.connectDevice(phone()));
        ProjectionDevice phone = allowedPhone();
        assertEquals("Phone", phone.getDeviceName());
        // Same instance: no later display event has replaced the device the user allowed.
        assertSame(phone, connecting.getProjectionDevice());

        // Disconnecting the connected phone succeeds and emits 4004. A second disconnect of that
        // id finds nothing and returns false.
        assertTrue(sink.disconnectDevice("phone-1"));
        assertEquals(4004, nextEvent());
        assertFalse(sink.disconnectDevice("phone-1"));
    }

    /** The session plays until the phone hangs up (closes its media link); the next phone connects. */
    @Test
    public void aNegotiatedSetupPlaysOnThePhonesRequestUntilItHangsUp() throws Exception {
        // A loopback listener on a free port with a backlog of one receives the sink's media
        // connection, and try-with-resources closes it at the end.
        try (ServerSocket phoneMedia = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            allowedPhone();
            // The controller started by the connection just allowed; its callback is the session
            // that the calls below drive.
            SetupController signaling = SetupController.lastStarted();
            SignalingCallback session = signaling.getCallback();

            // The media socket must bind to a positive port before negotiation, and requestPlay is
            // made before setup completes.
            assertTrue(session.bindMediaSocket() > 0);
            assertTrue(session.requestPlay());
            // The negotiated port is the listener's, so the sink opens its media link to it.
            assertTrue(session.onSetupNegotiated(signaling.getParams(), phoneMedia.getLocalPort(), -1));
            // The four ids must come in exactly this order: 4003, 4006, 4007, then 4005.
            assertEquals(4003, nextEvent());
            assertEquals(4006, nextEvent());
            // The play the phone asked for during setup, still without a surface.
            assertEquals(4007, nextEvent());
            assertEquals(4005, nextEvent());

            // accept waits up to five seconds for the sink's connection. Closing that connection
            // at once is the hang-up that yields 4004.
            phoneMedia.setSoTimeout(5000);
            phoneMedia.accept().close();
            assertEquals(4004, nextEvent());
            // A second request that goes through shows the sink takes new phones after a session
            // ends.
            allowedPhone();
        }
    }

    /** Media ports on an address this TV no longer has (its interface went): no port, not a hang. */
    @Test
    public void aLocalAddressThatCannotBeBoundGivesNoMediaPort() {
        MediaManager media = new MediaManager(RuntimeEnvironment.getApplication(), 0, null, null);
        // An address no local interface has cannot be bound, so bindSockets returns -1 at once
        // instead of waiting.
        assertEquals(-1, media.bindSockets("192.0.2.1"));
    }

    @Test
    public void aRefusedMediaLinkEndsTheSetup() throws Exception {
        // The socket is bound and then closed, leaving a port number with nothing listening on it,
        // so the media connection will be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        allowedPhone();
        SetupController signaling = SetupController.lastStarted();
        signaling.getCallback().bindMediaSocket();
        // The refusal is not read from a return value; it shows up as the 4004 below.
        signaling.getCallback().onSetupNegotiated(signaling.getParams(), closedPort, -1);

        assertEquals(4004, nextEvent());
        // The refused link has already ended the session, so there is no connected phone left to
        // disconnect.
        assertFalse(sink.disconnectDevice("phone-1"));
    }
}
