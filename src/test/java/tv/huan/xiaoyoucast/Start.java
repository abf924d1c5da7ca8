package tv.huan.xiaoyoucast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mtt.hippy.HippyEngine;

import tv.huan.xiaoyoucast.phone.PhoneStandIn;
import tv.huan.xiaoyoucast.server.EsServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The start command: runs the app in Robolectric, its host. Robolectric creates the Application
 * from the manifest in the process named by {@code -Des.process}; this then fires the launcher
 * intent (or {@code -Des.uri} / {@code -Des.action}, or starts the exported entry
 * {@code -Des.component} with {@code -Des.extras}), runs the main looper, follows each activity
 * that is started, prints it with its visible texts, and writes a PNG of the screen
 * ({@code -Des.png}, default target/start.png). It does Android's part with activities: the one
 * covered stops, a finished one is destroyed and the one below resumes. {@code -Des.keys} go
 * through the front window as a remote's do ({@code -Des.keys.after} after the calls);
 * {@code -Des.views} places components and
 * {@code -Des.calls="Module.method([json args]);..."} hands calls to the JS-engine stand-in, which
 * prints each promise result and event sent to JS. The server stand-in runs on loopback
 * (HostInstrumentation starts it and points the app's server settings at it); each request it
 * received is printed at the end.
 * Not a test: surefire runs it only when named ({@code -Dtest=Start}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Start {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /** Opened activities that are stopped (covered by another). */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private int startId;
    /** The last dialog printed. */
    private View shownDialog;
    private int toastsShown;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] process " + ProcessNamePlugin.processName() + ", application "
                + app.getClass().getName());
        EsServerStandIn server = EsServerStandIn.shared();
        System.out.println("[server] " + server.getUrl() + " serving " + server.getDataDir());
        try {
            idle();
            follow();
            HippyEngine.get().setListener(record -> System.out.println("[js] " + record));
            Intent intent = launchIntent(app);
            if (intent != null) {
                open(intent);
            }
            pressKeys("es.keys");
            for (String view : System.getProperty("es.views", "").split(";")) {
                if (!view.trim().isEmpty()) {
                    place(view.trim());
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
            pressKeys("es.keys.after");
            writePng();
        } finally {
            System.out.print(server.dump());
        }
    }

    private Intent launchIntent(Application app) throws Exception {
        String uri = System.getProperty("es.uri", "");
        String action = System.getProperty("es.action", "");
        String component = System.getProperty("es.component", "");
        if (!component.isEmpty()) {
            return entry(app, component, uri);
        }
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

    /**
     * An entry of the manifest started by class name, as another app starts it: only an exported
     * one. A service is started (and run); for an activity its intent is returned.
     */
    private Intent entry(Application app, String className, String uri) throws Exception {
        ComponentName name = new ComponentName(app.getPackageName(), className);
        Intent intent = new Intent().setComponent(name);
        if (!uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        String extras = System.getProperty("es.extras", "");
        if (!extras.isEmpty()) {
            JSONObject json = new JSONObject(serverIn(extras));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Number) {
                    intent.putExtra(key, ((Number) value).longValue());
                } else if (value instanceof JSONObject && ((JSONObject) value).has("class")) {
                    // an object another app hands over serialized, e.g. an EsData
                    Class<?> type = Class.forName((String) ((JSONObject) value).remove("class"));
                    intent.putExtra(key, (Serializable) new Gson().fromJson(value.toString(), type));
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        }
        PackageManager pm = app.getPackageManager();
        boolean service;
        ComponentInfo info;
        try {
            service = Service.class.isAssignableFrom(Class.forName(className));
            info = service ? pm.getServiceInfo(name, 0) : pm.getActivityInfo(name, 0);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            System.out.println("[start] not in the manifest: " + className);
            return null;
        }
        if (!info.exported) {
            System.out.println("[start] not exported, no other app can start it: " + className);
            return null;
        }
        if (!service) {
            return intent;
        }
        app.startService(intent);
        follow();
        return null;
    }

    /** Starts the activity the intent resolves to, then each one started from it, in turn. */
    private void open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        ActivityController<? extends Activity> below = front();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        opened.add(controller);
        if (below != null) {
            below.windowFocusChanged(false).stop();
            stopped.add(below);
        }
        idle();
        settle();
        print(controller.get());
        follow();
    }

    /**
     * Android's part after the app did something: each activity it started opens (in turn), each
     * finished one is destroyed, the one below it resumes, and each service started runs.
     */
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int guard = 0; guard < 20; guard++) {
            runStartedServices();
            boolean changed = false;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    finish(controller);
                    changed = true;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else if (!changed) {
                return;
            }
        }
    }

    private void finish(ActivityController<? extends Activity> controller) {
        boolean wasFront = !stopped.contains(controller);
        if (wasFront) {
            controller.pause();
        }
        ActivityController<? extends Activity> below = front();
        if (wasFront && below != null && stopped.remove(below)) {
            below.restart().resume().windowFocusChanged(true);
            System.out.println("[activity] back to " + below.get().getClass().getName());
        }
        if (wasFront) {
            controller.stop();
        }
        controller.destroy();
        stopped.remove(controller);
        System.out.println("[activity] finished " + controller.get().getClass().getName());
        idle();
    }

    /** The host's part of startService: creates each service once and hands it each start. */
    private void runStartedServices() {
        HostInstrumentation host = HostInstrumentation.get();
        Intent intent;
        while ((intent = host.nextStarted()) != null) {
            ServiceController<? extends Service> service = host.service(intent);
            if (service != null) {
                service.withIntent(intent).startCommand(0, ++startId);
                idle();
            }
        }
        for (String name : host.newServices()) {
            System.out.println("[service] " + name);
        }
    }

    private void pressKeys(String option) throws Exception {
        for (String key : System.getProperty(option, "").split(",")) {
            if (!key.trim().isEmpty()) {
                press(key.trim());
            }
        }
    }

    /** The remote control: a key (KeyEvent name without KEYCODE_) sent to the front window. */
    private void press(String key) throws Exception {
        View window = frontWindow();
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        if (window == null || code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("[key] not pressed: " + key);
            return;
        }
        if (!window.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(window.getViewRootImpl())).callWindowFocusChanged(true);
        }
        System.out.println("[key] " + key + " on " + describe(window));
        long now = SystemClock.uptimeMillis();
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
        idle();
        follow();
        printNewToastAndDialog();
        window = frontWindow();
        if (window != null) {
            System.out.println("[focus] " + describe(window));
        }
    }

    /** The window in front that takes keys: the top activity's or a dialog's over it. */
    private static View frontWindow() throws Exception {
        List<Object> windows = windows(true);
        return windows.isEmpty() ? null : rootField(windows.get(0), "impl", ViewRootImpl.class).getView();
    }

    /**
     * The visible windows of the started activities, front first, as Robolectric's UiAutomation
     * orders them (by window type, then the order they were added); only those that take keys, if
     * asked.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> windows(boolean takingKeys) throws Exception {
        Method roots = ShadowUiAutomation.class.getDeclaredMethod("getViewRoots");
        roots.setAccessible(true);
        Field visible = ShadowUiAutomation.class.getDeclaredField("IS_VISIBLE");
        Field focusable = ShadowUiAutomation.class.getDeclaredField("IS_FOCUSABLE");
        visible.setAccessible(true);
        focusable.setAccessible(true);
        Predicate<Object> shown = (Predicate<Object>) visible.get(null);
        if (takingKeys) {
            shown = shown.and((Predicate<Object>) focusable.get(null));
        }
        List<Object> list = new ArrayList<>();
        for (Object root : (List<Object>) roots.invoke(null)) {
            if (shown.test(root)) {
                list.add(root);
            }
        }
        return list;
    }

    private static <T> T rootField(Object root, String name, Class<T> type) throws Exception {
        Field field = root.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(root));
    }

    /**
     * A phone's part, step by step, through the phone stand-in ("key:NAME" presses a remote key on
     * the TV); after each step the screens it opened are followed, and the one in front printed.
     */
    private void phone(String steps) throws Exception {
        PhoneStandIn phone = new PhoneStandIn(RuntimeEnvironment.getApplication());
        for (String step : serverIn(steps).split(",")) {
            if (step.startsWith("key:")) {
                press(step.substring(4));
            } else {
                System.out.println("[phone] " + step + ": " + phone.step(step));
            }
            settle();
            follow();
            ActivityController<? extends Activity> front = front();
            System.out.println("[screen] " + (front == null ? "none" : front.get().getClass().getSimpleName()));
        }
    }

    /** A window and the view focused in it, e.g. "dialog over .../BrowserStandardActivity: CornerButton (马上升级)". */
    private static String describe(View window) {
        View focused = window.findFocus();
        List<String> texts = new ArrayList<>();
        if (focused != null) {
            collectTexts(focused, texts);
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        return (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "" : "dialog over ") + params.getTitle()
                + ": " + (focused == null ? "nothing focused" : focused.getClass().getSimpleName()
                + (texts.isEmpty() ? "" : " (" + texts.get(0) + ")"));
    }

    /** Prints a toast shown since, and a dialog that has come to the front, with its visible texts. */
    private void printNewToastAndDialog() throws Exception {
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        View window = frontWindow();
        if (window == null || window == shownDialog
                || ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            return;
        }
        shownDialog = window;
        System.out.println("[dialog] over " + ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle());
        printTexts(window);
    }

    /** The opened activity in front: the last one that is neither finishing nor destroyed. */
    private ActivityController<? extends Activity> front() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            if (!controller.get().isFinishing() && !controller.get().isDestroyed()) {
                return controller;
            }
        }
        return null;
    }

    /**
     * A component placed in the front activity as JS would render it: "Name({json props})". Its
     * views are numbered in order; "view#N.function([args])" in es.calls calls its functions.
     */
    private void place(String spec) throws Exception {
        int paren = spec.indexOf('(');
        String name = paren < 0 ? spec : spec.substring(0, paren);
        String props = paren < 0 || !spec.endsWith(")") ? "" : serverIn(spec.substring(paren + 1, spec.length() - 1).trim());
        ActivityController<? extends Activity> front = front();
        if (front == null) {
            System.out.println("[view] no activity to place " + name + " in");
            return;
        }
        Activity activity = front.get();
        int id = HippyEngine.get().createView(activity, name, props);
        if (id < 0) {
            System.out.println("[view] no component " + name);
            return;
        }
        JSONObject json = props.isEmpty() ? new JSONObject() : new JSONObject(props);
        View view = HippyEngine.get().getView(id);
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(json.optInt("width", ViewGroup.LayoutParams.MATCH_PARENT),
                json.optInt("height", ViewGroup.LayoutParams.MATCH_PARENT));
        params.leftMargin = json.optInt("x");
        params.topMargin = json.optInt("y");
        content.addView(view, params);
        System.out.println("[view] view#" + id + " " + name + " " + view.getClass().getName() + " in " + activity.getClass().getName());
        idle();
        settle();
    }

    /** "Module.method([json args])", or "view#N.function([json args])" on a placed component. */
    private void call(String call) throws Exception {
        int dot = call.indexOf('.');
        int paren = call.indexOf('(');
        if (dot < 0 || paren < dot || !call.endsWith(")")) {
            System.out.println("[call] not Module.method(json): " + call);
            return;
        }
        String module = call.substring(0, dot);
        String method = call.substring(dot + 1, paren);
        String args = serverIn(call.substring(paren + 1, call.length() - 1).trim());
        if (!args.isEmpty() && !args.startsWith("[")) {
            args = "[" + args + "]";
        }
        System.out.println("[call] " + module + "." + method + " " + args);
        if (module.startsWith("view#")) {
            HippyEngine.get().callUIFunction(Integer.parseInt(module.substring(5)), method, args);
        } else {
            HippyEngine.get().callNative(module, method, args);
        }
        idle();
        settle();
        follow();
        printNewToastAndDialog();
    }

    /** "${server}" in a call's or option's JSON is the server stand-in's address, as in its data files. */
    private static String serverIn(String json) throws Exception {
        return json.replace("${server}", EsServerStandIn.shared().getUrl());
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one, while the app is at work: until
     * for a second no request has reached the server stand-in and the app's other threads have used
     * less than a tenth of the time (at most ten seconds). A screen the app is on its way to (a
     * request still to be made, classes still loading) is up before keys are pressed.
     */
    private static void settle() throws Exception {
        EsServerStandIn server = EsServerStandIn.shared();
        int seen = server.getReceived().size();
        long cpu = otherThreadsCpuNanos();
        for (int quiet = 0, round = 0; quiet < 4 && round < 40; round++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            int now = server.getReceived().size();
            long used = otherThreadsCpuNanos();
            quiet = now == seen && used - cpu < 25_000_000L ? quiet + 1 : 0;
            seen = now;
            cpu = used;
        }
    }

    private static long otherThreadsCpuNanos() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long sum = 0;
        for (long id : threads.getAllThreadIds()) {
            if (id != Thread.currentThread().getId()) {
                sum += Math.max(0, threads.getThreadCpuTime(id));
            }
        }
        return sum;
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
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View window) {
        List<String> texts = new ArrayList<>();
        collectTexts(window, texts);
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

    /**
     * The screen as the user sees it: each visible window drawn where it stands, from the back,
     * dialogs and popups over the activity's (dimming what is behind as they ask).
     */
    private static void writePng() throws Exception {
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<Object> windows = windows(false);
        for (int i = windows.size() - 1; i >= 0; i--) {
            Object root = windows.get(i);
            WindowManager.LayoutParams params = rootField(root, "params", WindowManager.LayoutParams.class);
            Point at = rootField(root, "locationOnScreen", Point.class);
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(at.x, at.y);
            rootField(root, "impl", ViewRootImpl.class).getView().draw(canvas);
            canvas.restore();
        }
        File png = new File(System.getProperty("es.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[png] " + png.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ", " + windows.size() + " window(s)");
    }
}
