/*
 * Plays the cast plugin's side against BridgeService: messages go in through the Messenger that
 * onBind returns, with replyTo set to a main-looper handler that keeps copies of whatever the
 * service sends back, while JS calls and events pass through HippyEngine, whose records the helper
 * last searches. Every send idles the main looper so replies are in place before the assertions.
 * setUp first fires the static death recipient to drop state left by an earlier test, then
 * registers WebSocketModule and binds a fresh service whose intent carries the exit message.
 */
package dradelor.sdk.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.support.websocket.WebSocketModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * BridgeService as the cast plugin uses it: the plugin binds it (with its exit message), talks to
 * it by Messenger, and JS reaches both through WebSocketModule (which the test registers: the app
 * does not).
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {

    /**
     * The exit message given in the bind intent; a later showAuth update patches its fields while
     * name stays as given here.
     */
    private static final String EXIT = "{\"actionType\":\"showAuth\",\"id\":3,\"name\":\"tv\"}";

    private final List<Message> toPlugin = new ArrayList<>();
    /**
     * The copy is needed because Looper recycles a Message once the handler returns; the Bundle is
     * copied with it.
     */
    private final Messenger plugin = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        Message copy = Message.obtain(null, msg.what);
        copy.setData(new Bundle(msg.getData()));
        toPlugin.add(copy);
        return true;
    }));
    private ServiceController<BridgeService> controller;
    private Messenger service;

    @Before
    public void setUp() throws Exception {
        // The plugin process of an earlier test is gone, as binder death tells it.
        Field death = BridgeService.class.getDeclaredField("deathRecipient");
        death.setAccessible(true);
        ((IBinder.DeathRecipient) death.get(null)).binderDied();
        idle();
        EsComponentManager.get().registerModules(WebSocketModule.class);
        HippyEngine.get().clearRecords();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeService.class).putExtra("data", EXIT);
        // buildService(...).create() runs only onCreate; onBind is called directly so the same
        // intent with its extra reaches it.
        controller = Robolectric.buildService(BridgeService.class, intent).create();
        service = new Messenger(controller.get().onBind(intent));
    }

    @After
    public void tearDown() {
        // Destroying the service and the module keeps their state out of the next test, since the
        // module is held by the shared EsComponentManager.
        controller.destroy();
        EsComponentManager.get().getModule("WebSocketModule").destroy();
    }

    @Test
    public void configGoesToThePluginOnceItIsReadyAndItsStateAndMessagesReachJs() throws Exception {
        // The config is a JSON string inside the argument array, with lastSeq 5 beside it.
        HippyEngine.get().callNative("WebSocketModule", "start",
                "[{\"config\":\"{\\\"url\\\":\\\"ws://127.0.0.1:1/\\\"}\",\"lastSeq\":5}]");
        // start resolves accepted at once, yet nothing goes to the plugin before the plugin
        // reports in.
        assertTrue(new JSONObject(last("resolve", "WebSocketModule.start")).getBoolean("accepted"));
        assertTrue(toPlugin.isEmpty());

        // After a snapshot with what 503, the service sends the stored start as what 510 with the
        // config string and lastSeq, and also a what 513 message.
        fromPlugin(503, "snapshot", "{\"state\":\"open\",\"socketId\":4}");
        Message start = sent(510);
        assertEquals("{\"url\":\"ws://127.0.0.1:1/\"}", start.getData().getString("config"));
        assertEquals(5L, start.getData().getLong("lastSeq"));
        assertNotNull(sent(513));
        // JS then gets a ws_state event carrying the plugin's state and pluginReady true.
        JSONObject state = new JSONObject(last("event", "ws_state"));
        assertEquals("open", state.getString("state"));
        assertTrue(state.getBoolean("pluginReady"));

        Bundle data = new Bundle();
        data.putLong("seq", 6);
        data.putString("payload", "hi");
        data.putBoolean("replay", true);
        // A what 504 message carries one socket message; its seq, payload and replay reach JS
        // unchanged as a ws_message event.
        send(504, data);
        JSONObject message = new JSONObject(last("event", "ws_message"));
        assertEquals(6, message.getLong("seq"));
        assertEquals("hi", message.getString("payload"));
        assertTrue(message.getBoolean("replay"));
    }

    @Test
    public void losingThePluginReportsItUnavailableFromItsLastState() throws Exception {
        // Config "{}" plus a snapshot with lastSeq 9 give the service a last state to report from.
        HippyEngine.get().callNative("WebSocketModule", "start", "[{\"config\":\"{}\"}]");
        fromPlugin(503, "snapshot", "{\"state\":\"open\",\"lastSeq\":9}");

        Field death = BridgeService.class.getDeclaredField("deathRecipient");
        death.setAccessible(true);
        ((IBinder.DeathRecipient) death.get(null)).binderDied();
        idle();

        // After binder death, ws_state says unavailable, with reason plugin_lost and from holding
        // the last state, open.
        JSONObject state = new JSONObject(last("event", "ws_state"));
        assertEquals("unavailable", state.getString("state"));
        assertEquals("plugin_lost", state.getString("reason"));
        assertEquals("open", state.getString("from"));
        // getSnapshot afterwards still keeps lastSeq 9 from the last snapshot but reports the
        // plugin not ready.
        HippyEngine.get().callNative("WebSocketModule", "getSnapshot", null);
        JSONObject snapshot = new JSONObject(last("resolve", "WebSocketModule.getSnapshot"));
        assertFalse(snapshot.getBoolean("pluginReady"));
        assertEquals(9, snapshot.getLong("lastSeq"));
    }

    @Test
    public void aShowAuthUpdatePatchesTheExitMessageWhichJsTakesOnce() throws Exception {
        // A what 200 message delivers a showAuth update under the params key.
        fromPlugin(200, "params", "{\"actionType\":\"showAuth\",\"id\":7,\"ip\":\"192.168.1.20\",\"type\":2}");
        // The plugin's text goes to JS as it came.
        assertEquals(7, new JSONObject((String) new JSONTokener(last("event", "ACTION_DLNA")).nextValue()).getInt("id"));

        HippyEngine.get().callNative("WebSocketModule", "getExitMessage", null);
        // The resolve record holds data as a JSON string, so it is parsed twice: id, ip and type
        // come from the update and name from the bind intent.
        JSONObject exit = new JSONObject(new JSONObject(last("resolve", "WebSocketModule.getExitMessage")).getString("data"));
        assertEquals(7, exit.getInt("id"));
        assertEquals("192.168.1.20", exit.getString("ip"));
        assertEquals(2, exit.getInt("type"));
        assertEquals("tv", exit.getString("name"));

        // Records are cleared so last can only find the second call's resolve, whose data is null
        // because the message is handed out once.
        HippyEngine.get().clearRecords();
        HippyEngine.get().callNative("WebSocketModule", "getExitMessage", null);
        assertTrue(new JSONObject(last("resolve", "WebSocketModule.getExitMessage")).isNull("data"));
    }

    @Test
    public void aClosedEsAppIsToldToThePluginOnceAfterTheServiceWasRecreated() {
        // The earlier instance is destroyed; its receivers must not answer any more.
        controller.destroy();
        // This intent carries no exit message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeService.class);
        controller = Robolectric.buildService(BridgeService.class, intent).create();
        service = new Messenger(controller.get().onBind(intent));
        // The plugin speaks first with a what 300 message and state idle, so the new instance has
        // its replyTo.
        fromPlugin(300, "params", "{\"state\":\"idle\"}");

        // The app-close broadcast goes through LocalBroadcastManager; idle delivers it on the main
        // looper.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("dradelor.sdk.ACTION_APP_CLOSE").putExtra("pkg", "es.demo.app"));
        idle();

        // Exactly one what 101 message naming the package shows that the destroyed instance's
        // receiver sent no second notice.
        int exits = 0;
        for (Message message : toPlugin) {
            if (message.what == 101) {
                exits++;
                assertEquals("es.demo.app", message.getData().getString("pkg"));
            }
        }
        assertEquals(1, exits);
    }

    @Test
    public void aLocalSocketCommandBeforeThePluginBindsIsDropped() {
        // initHandler with false and then connect, before any plugin message: connect leaves no
        // error record and nothing reaches the plugin.
        HippyEngine.get().callNative("WebSocketModule", "initHandler", "[false]");
        HippyEngine.get().callNative("WebSocketModule", "connect", "[{\"url\":\"ws://127.0.0.1:1/\"}]");
        idle();
        assertEquals(null, last("error", "WebSocketModule.connect"));
        assertTrue(toPlugin.isEmpty());
    }

    /**
     * Sends one string value in the Bundle of a message with that what.
     */
    private void fromPlugin(int what, String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        send(what, data);
    }

    private void send(int what, Bundle data) {
        Message message = Message.obtain(null, what);
        message.setData(data);
        // replyTo gives the service the plugin Messenger to answer on.
        message.replyTo = plugin;
        try {
            service.send(message);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * Returns the first message with that what sent to the plugin, or fails listing everything
     * that was sent.
     */
    private Message sent(int what) {
        for (Message message : toPlugin) {
            if (message.what == what) {
                return message;
            }
        }
        throw new AssertionError("nothing sent to the plugin with what " + what + ": " + toPlugin);
    }

    /**
     * Scans every record and keeps the last match, so a later call of the same name wins; null if
     * nothing matches.
     */
    private static String last(String kind, String name) {
        String json = null;
        for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
            if (record.kind.equals(kind) && record.name.equals(name)) {
                json = record.json;
            }
        }
        return json;
    }

    /**
     * Runs the tasks queued on the paused main looper, where handler messages and local broadcasts
     * are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
