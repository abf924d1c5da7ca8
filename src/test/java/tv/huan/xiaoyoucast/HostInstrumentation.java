package tv.huan.xiaoyoucast;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part of bindService: Robolectric answers every bind with a null binder, where
 * Android creates the app's own bound service and hands over what its onBind returns. This does
 * the same for services declared in the app's manifest (robolectric.properties names it). Each
 * service is created once, whether bound or started; the starts wait for the start command to
 * hand them over (Robolectric lists binds among its started services, Android doesn't).
 * Before the Application's onCreate it also starts the server stand-in on loopback and points the
 * app's server settings at it (the debug hosts in prefs dradelor_debug, as the app's
 * ACTION_CHANGE_API_HOST broadcast and relaunch leave them, and system properties), so that no run
 * or test calls a host the code names. Like Android's runtime, it puts a last handler of uncaught
 * exceptions in place before the app's: it keeps the crash (CRASHES) and prints it where Android
 * ends the process, or hands it on to the handler of another sandbox's app that was there before.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    /** The crashes the app handed on to the host, in this sandbox. */
    public static final List<Throwable> CRASHES = new CopyOnWriteArrayList<>();
    private static boolean crashHandlerSet;

    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Deque<Intent> started = new ArrayDeque<>();
    private int printed;

    public static HostInstrumentation get() {
        return Shadow.extract(ShadowInstrumentation.getInstrumentation());
    }

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        if (Boolean.getBoolean("es.log")) {
            ShadowLog.stream = System.out;
        }
        // A TV has no touch screen: out of touch mode, views take focus as on the device.
        setInTouchMode(false);
        if (!crashHandlerSet) {
            crashHandlerSet = true;
            Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                CRASHES.add(e);
                if (before != null) {
                    before.uncaughtException(thread, e);
                } else {
                    System.err.println("[crash] FATAL EXCEPTION: " + thread.getName());
                    e.printStackTrace();
                }
            });
        }
        if (Boolean.getBoolean("es.offline")) {
            // No network, as Android reports it, for the whole run; the server stand-in on loopback
            // stays reachable.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        try {
            pointAtServer(app, EsServerStandIn.shared());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reflector(OnCreateReflector.class, realObject).callApplicationOnCreate(app);
    }

    /**
     * The app's own settings for its servers, each set to the stand-in: the debug API and track
     * hosts, and the settings read where the code builds a fixed address (backup host, seed domain
     * config, DoH resolvers, update server, player SDK licence server).
     */
    static void pointAtServer(Application app, EsServerStandIn server) throws IOException {
        app.getSharedPreferences("dradelor_debug", Context.MODE_PRIVATE).edit()
                .putString("d_api", server.getUrl())
                .putString("d_track", server.getUrl())
                .commit();
        System.setProperty("dradelor.sdk.backup_host", server.getUrl());
        System.setProperty("dradelor.sdk.network_config", server.getConfig());
        System.setProperty("dradelor.sdk.doh", server.getUrl() + "/dns-query");
        System.setProperty("tv.huan.app_update.server", server.getUrl());
        System.setProperty("dradelor.sdk.checkip", server.getUrl() + "/checkip");
        System.setProperty("com.MelvaLor.Apollo.auth_host", server.getUrl());
    }

    @ForType(Instrumentation.class)
    interface OnCreateReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }

    @Override
    protected ComponentName startService(Intent intent) {
        synchronized (started) {
            started.add(new Intent(intent));
        }
        return super.startService(intent);
    }

    /** The next intent the app started a service with (not a bind), or null. */
    Intent nextStarted() {
        synchronized (started) {
            return started.poll();
        }
    }

    /** The app's service the intent names, created on first use; null when none is declared. */
    synchronized ServiceController<? extends Service> service(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return null;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    /** The names of the services created since the last call. */
    synchronized List<String> newServices() {
        List<String> names = new ArrayList<>(services.keySet());
        List<String> fresh = new ArrayList<>(names.subList(printed, names.size()));
        printed = names.size();
        return fresh;
    }

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        ServiceConnectionDataWrapper data = super.getServiceConnectionDataWrapper(intent);
        if (data != null && data.binderForBindService != null) {
            return data;
        }
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return data;
        }
        IBinder binder = service(intent).get().onBind(intent);
        return new ServiceConnectionDataWrapper(
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), binder);
    }
}
