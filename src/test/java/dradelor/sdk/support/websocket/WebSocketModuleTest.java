/*
 * Drives WebSocketModule through HippyEngine.callNative against an AndroidAsync echo server on a
 * loopback port. Results are read back from the engine's records: "resolve" records carry promise
 * answers and "WebSocketEvents" records carry socket events. In service mode the test must create
 * the started EsWebSocketService itself. The tests then check echo and pong with an activity in
 * front, that a background message launches the app and holds the event until an activity exists,
 * and that a DRADELOR-side disconnect reaches JS in local mode. The await helper idles the main
 * looper between polls, because answers come back from other threads.
 */
package dradelor.sdk.support.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalrevio.runtime.utils.ForegroundTracker;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.support.websocket.handle.BridgeMessage;
import dradelor.sdk.support.websocket.handle.MessageBus;

import java.net.InetAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * WebSocketModule in service mode, against an echo server on loopback. The app registers it in
 * :dradelor_process, where the app counts as in front by the main process's activities; the test
 * registers it in the main process, whose activity it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketModuleTest {

    /**
     * Owns the echo server's event loop; tearDown stops it.
     */
    private final AsyncServer loop = new AsyncServer();
    private AsyncServerSocket listening;
    private ServiceController<EsWebSocketService> service;
    private String url;

    @Before
    public void setUp() {
        AsyncHttpServer server = new AsyncHttpServer();
        // Each text frame is sent straight back, and each ping is answered with a pong.
        server.websocket("/echo", (socket, request) -> {
            socket.setStringCallback(socket::send);
            socket.setPingCallback(socket::pong);
        });
        listening = loop.listen(InetAddress.getLoopbackAddress(), 0, server.getListenCallback());
        url = "ws://127.0.0.1:" + listening.getLocalPort() + "/echo";
        // Registering the module lets callNative route "WebSocketModule" calls to it; clearing
        // records drops anything an earlier test left in the engine.
        EsComponentManager.get().registerModules(WebSocketModule.class);
        HippyEngine.get().clearRecords();
        // Robolectric makes a new Application for each test, while the tracker joins only the
        // first one of the process: it is joined to this one too (counts stay balanced).
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());
    }

    @After
    public void tearDown() {
        // The module is destroyed, then the service if one was created, and the event loop is
        // stopped last.
        EsComponentManager.get().getModule("WebSocketModule").destroy();
        if (service != null) {
            service.destroy();
        }
        loop.stop();
    }

    @Test
    public void aSocketOfTheKeptAliveServiceTalksToTheServer() throws Exception {
        // Having an activity set up makes the app count as in front, so messages are delivered at
        // once.
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        int id = connectInServiceMode();

        // Arguments are a JSON array holding one object with the socket id and the text; the echo
        // comes back as an onMessage event.
        HippyEngine.get().callNative("WebSocketModule", "send", "[{\"id\":" + id + ",\"data\":\"hello\"}]");
        assertEquals("hello", socketEvent("onMessage").getString("data"));
        HippyEngine.get().callNative("WebSocketModule", "sendPing", "[{\"id\":" + id + "}]");
        // The ping must produce a second onMessage, and socketEvent returns the newest one, so its
        // data is "pong".
        await(() -> countSocketEvents("onMessage") == 2);
        assertEquals("pong", socketEvent("onMessage").getString("data"));
        HippyEngine.get().callNative("WebSocketModule", "isConnected", "[{\"id\":" + id + "}]");
        assertEquals("true", record("resolve", "WebSocketModule.isConnected"));

        HippyEngine.get().callNative("WebSocketModule", "disconnect", "[{\"id\":" + id + "}]");
        // Close code 1000 is the WebSocket standard's normal closure.
        assertEquals(1000, socketEvent("disconnect").getJSONObject("data").getInt("code"));
        // The activity is taken down so the foreground tracker's counts end balanced for the next
        // test.
        front.pause().stop().destroy();
    }

    @Test
    public void aMessageInTheBackgroundBringsTheAppUpAndWaitsForIt() throws Exception {
        // No activity is set up here, so the app counts as in the background.
        int id = connectInServiceMode();

        HippyEngine.get().callNative("WebSocketModule", "send", "[{\"id\":" + id + ",\"data\":\"wake\"}]");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = null;
        // Polls up to 200 times, 20 ms apart (about four seconds), for a started activity.
        for (int i = 0; i < 200 && launch == null; i++) {
            launch = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the app was not brought up", launch);
        // The launched component must be the one from the package's launch intent.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                launch.getComponent());
        // While no activity is up, the echoed message is held back rather than sent to JS.
        assertEquals(0, countSocketEvents("onMessage"));

        // Setting up an activity releases the held "wake" message.
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("wake", socketEvent("onMessage").getString("data"));
        front.pause().stop().destroy();
    }

    /** In local mode a disconnect that the DRADELOR side tells reaches JS with its reason. */
    @Test
    public void aDisconnectFromTheDradeLorSideReachesJs() throws Exception {
        // "[false]" selects local mode, so no service is started.
        HippyEngine.get().callNative("WebSocketModule", "initHandler", "[false]");
        HippyEngine.get().callNative("WebSocketModule", "connect", "[{\"url\":\"" + url + "\"}]");
        BridgeMessage.MessageBean bean = new BridgeMessage.MessageBean();
        bean.setSocketId(5);
        bean.setMessage("closed by server");
        // Posts a DISCONNECT as if from the DRADELOR side for socket 5; the expected event carries
        // id 5, code 1000 and this reason.
        MessageBus.get().post(new BridgeMessage(BridgeMessage.Source.DRADELOR, BridgeMessage.What.DISCONNECT, bean));

        JSONObject event = socketEvent("disconnect");
        assertEquals(5, event.getInt("id"));
        assertEquals(1000, event.getJSONObject("data").getInt("code"));
        assertEquals("closed by server", event.getJSONObject("data").getString("reason"));
    }

    /** Service mode starts the service, which the host then creates; connect answers the socket's id. */
    private int connectInServiceMode() throws Exception {
        // "[true]" selects service mode, which starts EsWebSocketService.
        HippyEngine.get().callNative("WebSocketModule", "initHandler", "[true]");
        Intent started;
        // Skips any other started services, and fails if the queue runs out before the web socket
        // service turns up.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the service was not started", started);
        } while (!started.getComponent().getClassName().equals(EsWebSocketService.class.getName()));
        // Robolectric does not create a started service by itself, so it is built from the exact
        // intent the module sent.
        service = Robolectric.buildService(EsWebSocketService.class, started).create();
        HippyEngine.get().callNative("WebSocketModule", "connect", "[{\"url\":\"" + url + "\"}]");
        // Waits for connect's promise; its JSON carries code 0 and the new socket's id.
        await(() -> record("resolve", "WebSocketModule.connect") != null);
        JSONObject answer = new JSONObject(record("resolve", "WebSocketModule.connect"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("connect", socketEvent("connect").getString("type"));
        return answer.getInt("id");
    }

    /** The last WebSocketEvents event of the type, waited for. */
    private static JSONObject socketEvent(String type) throws Exception {
        // Waits for at least one event of the type. The loop keeps overwriting last, so the newest
        // matching event wins: after an echo and a ping, "onMessage" gives the pong.
        await(() -> countSocketEvents(type) > 0);
        JSONObject last = null;
        for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
            if (record.name.equals("WebSocketEvents") && new JSONObject(record.json).getString("type").equals(type)) {
                last = new JSONObject(record.json);
            }
        }
        return last;
    }

    /**
     * Uses the same filter as socketEvent, but counts the matches instead of keeping one.
     */
    private static int countSocketEvents(String type) throws Exception {
        int count = 0;
        for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
            if (record.name.equals("WebSocketEvents") && new JSONObject(record.json).getString("type").equals(type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the json of the newest record matching both kind and name, or null if none matches
     * yet.
     */
    private static String record(String kind, String name) {
        String json = null;
        for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
            if (record.kind.equals(kind) && record.name.equals(name)) {
                json = record.json;
            }
        }
        return json;
    }

    private interface Check {
        boolean done() throws Exception;
    }

    /**
     * Tries up to 250 rounds, 20 ms apart (about five seconds). Each round idles the main looper
     * first, so callbacks posted from other threads run before the check.
     */
    private static void await(Check check) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
