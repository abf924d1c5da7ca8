package tv.huan.xiaoyoucast;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part of bindService: Robolectric answers every bind with a null binder, where
 * Android creates the app's own bound service and hands over what its onBind returns. This does
 * the same for services declared in the app's manifest (robolectric.properties names it).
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

    @Implementation
    protected void callApplicationOnCreate(Application app) {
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
     * config, DoH resolvers, update server).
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
    }

    @ForType(Instrumentation.class)
    interface OnCreateReflector {
        @Direct
        void callApplicationOnCreate(Application app);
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
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service service = Robolectric.buildService(type, intent).create().get();
            IBinder binder = service.onBind(intent);
            return new ServiceConnectionDataWrapper(
                    new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), binder);
        } catch (ClassNotFoundException e) {
            return data;
        }
    }
}
