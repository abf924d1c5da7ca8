package tv.huan.xiaoyoucast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.hippy.HippyEngine;

import tv.huan.xiaoyoucast.phone.PhoneStandIn;
import tv.huan.xiaoyoucast.server.EsServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command: runs the app in Robolectric, its host. Robolectric creates the Application
 * from the manifest in the process named by {@code -Des.process}; this then fires the launcher
 * intent (or {@code -Des.uri} / {@code -Des.action}), runs the main looper, follows each activity
 * that is started, prints it with its visible texts and writes a PNG of the top window
 * ({@code -Des.png}, default target/start.png). {@code -Des.calls="Module.method([json args]);..."}
 * hands calls to the JS-engine stand-in and prints each promise result and event sent to JS.
 * The server stand-in runs on loopback (HostInstrumentation starts it and points the app's debug
 * API host at it); each request it received is printed at the end.
 * Not a test: surefire runs it only when named ({@code -Dtest=Start}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Start {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("es.log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] process " + ProcessNamePlugin.processName() + ", application "
                + app.getClass().getName());
        EsServerStandIn server = EsServerStandIn.shared();
        System.out.println("[server] " + server.getUrl() + " serving " + server.getDataDir());
        try {
            idle();
            runStartedServices(app);
            HippyEngine.get().setListener(record -> System.out.println("[js] " + record));
            Intent intent = launchIntent(app);
            if (intent != null) {
                open(intent);
            }
            for (String key : System.getProperty("es.keys", "").split(",")) {
                if (!key.trim().isEmpty()) {
                    press(key.trim());
                }
            }
            if (!System.getProperty("es.phone", "").isEmpty()) {
                phone(System.getProperty("es.phone"));
            }
            for (String call : System.getProperty("es.calls", "").split(";")) {
                if (!call.trim().isEmpty()) {
                    call(call.trim());
                }
            }
            Activity top = top();
            if (top != null) {
                writePng(top);
            }
        } finally {
            System.out.print(server.dump());
        }
    }

    private Intent launchIntent(Application app) {
        String uri = System.getProperty("es.uri", "");
        String action = System.getProperty("es.action", "");
        if (System.getProperty("es.launch", "true").equals("false")) {
            return null;
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        }
        if (!action.isEmpty()) {
            intent = new Intent(action).setPackage(app.getPackageName());
        }
        if (intent != null && !uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        return intent;
    }

    /** Starts the activity the intent resolves to, then each one started from it, in turn. */
    private void open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int guard = 0;
        while (intent != null && guard++ < 20) {
            if (intent.getComponent() == null) {
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("[start] no activity for " + intent);
                    return;
                }
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            opened.add(controller);
            idle();
            settle();
            print(controller.get());
            runStartedServices(app);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The host's part of startService: creates each service once and hands it each start. */
    private void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                controller = Robolectric.buildService(type, intent).create();
                services.put(name, controller);
                System.out.println("[service] " + name);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            idle();
        }
    }

    /** The remote control: a key (KeyEvent name without KEYCODE_) pressed on the top activity. */
    private void press(String key) throws Exception {
        Activity top = top();
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        if (top == null || code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("[key] not pressed: " + key);
            return;
        }
        View focused = top.getCurrentFocus();
        System.out.println("[key] " + key + " on " + top.getClass().getName()
                + (focused instanceof TextView ? " (" + ((TextView) focused).getText() + ")" : ""));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            open(next);
        }
        runStartedServices(app);
    }

    /**
     * The phone's part ({@code -Des.phone=step,...}): each step goes to the phone stand-in, and the
     * screen it opens is followed; a {@code key:NAME} step is the TV user's, pressed on the screen.
     */
    private void phone(String steps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneStandIn phone = new PhoneStandIn(app);
        for (String step : steps.replace("${server}", EsServerStandIn.shared().getUrl()).split(",")) {
            if (step.startsWith("key:")) {
                press(step.substring(4));
            } else {
                System.out.println("[phone] " + step + ": " + phone.step(step));
            }
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            Activity last = opened.isEmpty() ? null : opened.get(opened.size() - 1).get();
            System.out.println("[screen] " + (last == null ? "none" : last.getClass().getSimpleName()
                    + (last.isFinishing() ? " (finishing)" : "")));
        }
    }

    /** The activity in front: the last one opened that is still running. */
    private Activity top() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return opened.isEmpty() ? null : opened.get(opened.size() - 1).get();
    }

    private void call(String call) throws Exception {
        int dot = call.indexOf('.');
        int paren = call.indexOf('(');
        if (dot < 0 || paren < dot || !call.endsWith(")")) {
            System.out.println("[call] not Module.method(json): " + call);
            return;
        }
        String module = call.substring(0, dot);
        String method = call.substring(dot + 1, paren);
        String args = call.substring(paren + 1, call.length() - 1).trim();
        if (!args.isEmpty() && !args.startsWith("[")) {
            args = "[" + args + "]";
        }
        System.out.println("[call] " + module + "." + method + " " + args);
        HippyEngine.get().callNative(module, method, args);
        idle();
        settle();
    }

    /**
     * Runs the main looper while the app's background calls reach the server stand-in: until no
     * request has come for a second (at most ten).
     */
    private static void settle() throws Exception {
        EsServerStandIn server = EsServerStandIn.shared();
        int seen = server.getReceived().size();
        for (int quiet = 0, round = 0; quiet < 4 && round < 40; round++) {
            Thread.sleep(250);
            idle();
            int now = server.getReceived().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** Runs the main looper, with its delayed tasks, for the time the app's own timers need. */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 30; i++) {
            looper.idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(Activity activity) {
        System.out.println("[activity] " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("[text] " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void writePng(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("es.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[png] " + png.getAbsolutePath() + " " + width + "x" + height);
    }
}
